/*
 * A focusable cell button that keeps a three-valued visual state and fires an action when a press
 * is released. Key FIRE, mouse down and onPress move it to state 1 through showPressed, and the
 * matching release goes through showNormal, which returns to state 0 and then calls refreshAction
 * to notify listeners. A button built from a MenuItem sends that item in its event and, if no
 * listener consumes the event, the host screen runs it as a command. While the state is 1, getBox
 * returns a lazily created press box, so createRenderer reads its paint from that box.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * State 0 shows the normal image, 1 (pressed) the pressed image and 2 the default image. Release,
 * cancel and disable all set state 0.
 */
public class ActionButton extends Cell
{
  private ListenerList listeners;
  private int state;
  private Bitmap normalImage;
  private Bitmap pressedImage;
  private MenuItem label;
  /**
   * Created on first use by getPressAction or replaced by setPressAction; getBox returns it only
   * while the state is 1.
   */
  private Box pressAction;

  public ActionButton()
  {
    this("");
  }

  public ActionButton(String text)
  {
    this(text, null);
  }

  public ActionButton(MenuItem item)
  {
    this(item.getText(), item.getIcon());
    // The label is assigned after the delegated constructor runs, so refreshAction sends events
    // carrying this item rather than the button.
    setItem(item);
    label = item;
  }

  public ActionButton(Bitmap image)
  {
    this("", image);
  }

  public ActionButton(String text, Bitmap image)
  {
    super(text);
    listeners = new ListenerList();
    // Starting in state 2 makes getCurrentImage return the default image until the first press,
    // cancel or disable.
    state = 2;
    setName("Button");
    setFocusable(true);
    setImage(image);
    // Normal and pressed images start out as the same bitmap, so the pressed look only differs
    // after setPressedImage.
    normalImage = image;
    pressedImage = image;
  }

  void disable()
  {
    super.disable();
    state = 0;
  }

  void enable()
  {
    super.enable();
    // Enabling returns to state 2, the default image, not to the normal state 0 that disable sets.
    state = 2;
  }

  public int getState()
  {
    return state;
  }

  public Bitmap getNormalImage()
  {
    return normalImage;
  }

  public Bitmap getPressedImage()
  {
    return pressedImage;
  }

  public void setPressedImage(Bitmap image)
  {
    pressedImage = image;
    setChanged(true);
    updateDisplay();
    repaint();
  }

  void updateDisplay()
  {
    super.updateDisplay();

    // The host is invalidated only when at least one of the two images has finished loading.
    if((normalImage != null && normalImage.isLoaded())  || (pressedImage != null && pressedImage.isLoaded())) {
      Screen parent = getHost();

      if (parent != null) parent.invalidate(this);
    }
  }

  public void addListener(ActionListener listener)
  { 
    listeners.addListener(listener);
  }

  public Bitmap getCurrentImage()
  {
    Bitmap image = null;

    // For example, state 1 with a null pressed image falls back to the default image; a state
    // outside 0 to 2 gives null.
    switch (getState()) {
    case 0:
      image = getNormalImage();
      if (image == null) {
	image = getDefaultImage();
      }
      break;

    case 1:
      image = getPressedImage();
      if (image == null) {
	image = getDefaultImage();
      } 
      break;

    case 2:
      image = getDefaultImage();
      break;

    default:
      break;
    }

    return image;
  }

  void refreshAction()
  {
    super.refreshAction();
    if (label != null) {
      ActionEvent  event = new ActionEvent(label);
      listeners.fireEvent(event);
      // A consumed event stops the host from also running the item as a command.
      if (!event.isConsumed()) {
	Screen host = getHost();
	if (host != null) {
	  host.runButtonCommand(label);
	}
      }
    } else {
      // Without a MenuItem the event's source is the button itself.
      listeners.fireEvent(new ActionEvent(this));
    }
  }

  void showPressed()
  {
    // A button that is not attached ignores the press and keeps its state.
    if (isAttached()) {
      state = 1;
      repaint();
    }
  }

  void showNormal()
  {
    if (isAttached()) {
      state = 0;
      repaint();      
      // The repaint is requested before listeners run, so the released look is queued even if a
      // listener changes the screen.
      refreshAction();
    }
  }

  public void onKeyDown(int keyCode)
  {
    int action = App.getInstance().getKeyAction(keyCode);

    if (action == Canvas.FIRE) {
      showPressed();
    }
  }

  public void onKeyUp(int keyCode)
  { 
    int action = App.getInstance().getKeyAction(keyCode);

    if (action == Canvas.FIRE) {
      showNormal();
    }
  }

  public void onFocusLost(int keyCode)
  {
  }

  protected void onPress()
  {
    // Runs a full press and release in one call, so the action fires once if the button is
    // attached.
    showPressed();
    showNormal();
  }

  protected boolean isFocusable()
  {
    return true;
  }

  public void onScroll(int[] dx, int[] dy)
  {
    refresh();
  }

  public void onScrollEnd(int[] dx, int[] dy)
  { 
    refresh();
  }

  public void onMouseDown(int x, int y)
  {
    // Hover is cleared before pressing so the hover look does not stay on the pressed button.
    clearHover();
    setHover(false);
    showPressed();
  }

  public void onMouseUp(int x, int y)
  { 
    showNormal();
  }

  protected void onCancel()
  {
    // Unlike showNormal, a cancel resets the state without calling refreshAction, so a cancelled
    // press fires no action.
    if (isAttached()) {
      state = 0;
      repaint();
    }
  }

  public void paint(Graphics2 canvas)
  {
    AppContext.getInstance().getPainter().paint(canvas, this);
  }

  protected Dimension createView()
  {
    return AppContext.getInstance().getPainter().measure(this);
  }

  protected Paint createRenderer()
  {
    return getBox().getPaint();
  }

  public Box getPressAction()
  {
    if (pressAction == null) {
      // Looked up by this button's type name with the "press" key; a LayerPainter for this button
      // is attached if the box has no handler.
      pressAction = AppContext.getInstance().getBox(getTypeName(), "press");
      pressAction.setTarget(this);
      if (pressAction.getHandler() == null) {
	pressAction.setHandler(new LayerPainter(this));
      }
    }
    return pressAction;
  }

  public void setPressAction(Box action)
  {
    if (pressAction != null) {
      // The old box is unbound from this button before the new one replaces it; the new box must
      // not be null, since setTarget is called on it.
      pressAction.unbind(this);
    }
    pressAction = action;
    pressAction.setTarget(this);
    if (pressAction.getHandler() == null) {
      pressAction.setHandler(new LayerPainter(this));
    }
    setChanged(true);
    updateDisplay();
  }

  protected void setLabelText(String label)
  {
    if (pressAction != null) {
      // Only an existing press box is swapped for the one found under the new label; a missing one
      // is still created lazily later.
      setPressAction(swapBox(pressAction, AppContext.getInstance().getBox(label, "press")));
    }
    super.setLabelText(label);
  }

  public Box getBox()
  {
    if (state == 1) {
      return getPressAction();
    }
    return super.getBox();
  }

  public MenuItem getLabel()
  {
    return label;
  }

  public boolean checkNotSupported()
  {
    throw new RuntimeException();
  }
}
