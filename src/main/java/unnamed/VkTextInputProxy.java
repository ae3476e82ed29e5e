package unnamed;

/**
 * Mirrors its text and cursor into the delegate input.
 */
class VkTextInputProxy extends TextInput {
	private final TextInput delegate;
	private final VirtualKeyboard owner;

	VkTextInputProxy(VirtualKeyboard owner, TextInput delegate) {
		this.owner=owner;
		this.delegate=delegate;
	}

	public boolean isFocusable() {
		return true;
	}

	public String getTypeName() {
		return "VKBTextInput";
	}

	/**
	 * After each refresh, this input's text and cursor are copied into the delegate.
	 */
	public void refreshState() {
		super.refreshState();
		delegate.setText(getText());
		delegate.setCursorPosition(getCursorPosition());
	}
	
	public void setCursorPosition(int position) {
		super.setCursorPosition(position);
		// The delegate is null until this constructor assigns it. The cursor is copied only while
		// it lies within the delegate's text or at its end.
		if (delegate!=null&&delegate.getText().length()>=position) delegate.setCursorPosition(position);
	}

	public void setText(String text) {
		super.setText(text);
		if (delegate!=null) delegate.setText(text);
	}
}
