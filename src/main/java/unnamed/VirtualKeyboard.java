/*
 * Keeps the typed text in two parts: committed, a buffer that starts as the edited input's text,
 * and a pending character given by pendingKey and tapIndex. onKey is the one state machine for all
 * key kinds. It changes these fields, the shift state and the page, then posts a SyncTask through
 * callSerially. Each multi-tap also starts a thread whose ReloadTask later commits through
 * findDueKey and handleAction, and the static helpers give those tasks access to the private
 * state. finish writes either committed or the saved original back to the edited input.
 */
package unnamed;

/**
 * The on-screen keyboard that edits a TextInput on a touch screen. Its field, a
 * VkTextInputProxy, mirrors what is typed into the edited input; below it a panel of keys
 * (ButtonHost, each with an EventForwarder) types by multi-tap: taps on one key within a second
 * step through its characters, the character stays pending until another key is used or the
 * second passes (a ReloadTask then commits it). After each key a SyncTask puts the text in the
 * field and relabels the keys. A tooltip shows the key held down. OK keeps the text, Cancel
 * restores the old one; both return to the previous screen.
 */
public class VirtualKeyboard extends Screen implements ActionListener, Runnable {
    /**
     * Milliseconds within which a second tap on the same key steps to its next character instead
     * of committing.
     */
    static final long TIMEOUT = 1000;

    /**
     * Character keys of each page; positions 0-8 form the top three rows, 9 and 10 sit between
     * the function keys.
     */
    private static final String[][] PAGES = {
        {".,?!'1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0",
            "@-_/:#"},
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "+-*=()%&"}
    };
    /** Kind of each of the 15 keys, row by row, three to a row. */
    private static final int[] KINDS = {ButtonHost.CHARS, ButtonHost.CHARS, ButtonHost.CHARS,
            ButtonHost.CHARS, ButtonHost.CHARS, ButtonHost.CHARS, ButtonHost.CHARS, ButtonHost.CHARS,
            ButtonHost.CHARS, ButtonHost.SHIFT, ButtonHost.CHARS, ButtonHost.DELETE, ButtonHost.PAGE,
            ButtonHost.CHARS, ButtonHost.DONE};

    private final TextInput target;
    private final String original;
    private final VkTextInputProxy input;
    private final Container keyPanel;
    private final TooltipHost tipLayer;
    private final TooltipHandler tooltip;
    private final ButtonHost[] buttons = new ButtonHost[KINDS.length];
    /**
     * Text without the pending character; it starts as the original text, and every commit
     * replaces it with the shifted full text.
     */
    private final StringBuffer committed;
    private final MenuItem okItem;
    private final MenuItem cancelItem;
    /**
     * The key whose character is typed but not yet committed, or null; tapIndex picks that
     * character from the key's string, and lastTap is when it was last tapped.
     */
    private ButtonHost pendingKey;
    private int tapIndex;
    private long lastTap;
    /** 0 lower case, 1 the next letter upper case, 2 all upper case. */
    private int shift;
    private int page;
    /**
     * transition is the default used when startTransition gets null; running is the one being
     * painted, cleared only by finishTransition.
     */
    private ViewTransition transition;
    private ViewTransition running;
    /**
     * Screen shown again by finish; when it is null, finish leaves the screen in place.
     */
    private Screen previous;

    public VirtualKeyboard(TextInput target) {
        this.target = target;
        original = target.getText();
        committed = new StringBuffer(original);
        String title = target.getHint();
        setTitle(title != null && title.length() > 0 ? title : Resources.getString("vk_title"));
        setLayout(new Layout());

        input = new VkTextInputProxy(this, target);
        input.setText(original);
        keyPanel = new Container(new LayoutManager(0));
        tipLayer = new TooltipHost();
        tooltip = new TooltipHandler(tipLayer);
        tipLayer.setOverlay(tooltip);
        int c = 0;
        for (int i = 0; i < KINDS.length; i++) {
            // Character keys take the page-0 strings in order, counted by c, and function keys get
            // an empty string; each page needs at least as many strings as there are CHARS keys
            // (11), or relabel indexes past its end.
            String k = KINDS[i] == ButtonHost.CHARS ? PAGES[0][c++] : "";
            buttons[i] = new ButtonHost(KINDS[i], k);
            buttons[i].addListener(new EventForwarder(this, buttons[i]));
            keyPanel.addChild(buttons[i]);
        }
        add("North", input);
        add("Center", keyPanel);

        okItem = new MenuItem(Resources.getString("ok"), 1);
        cancelItem = new MenuItem(Resources.getString("cancel"), 2);
        addCommand(okItem);
        addCommand(cancelItem);
        setBackCommand(cancelItem);
        addCommandListener(this);
        // Sets the real labels and key sizes; until then the labels are the raw key strings.
        refreshLayout();
    }

    /**
     * Remembers the screen to return to (the one under a dialog that just closed).
     */
    public void show() {
        Screen current = Dialog.screenUnder(App.getInstance().getCurrentScreen());
        // When this screen is already current, previous is kept, so a second show does not make
        // the keyboard return to itself.
        if (current != this) {
            previous = current;
        }
        super.show();
    }

    /**
     * A running key panel transition, then the tooltip layer over everything, at the key
     * panel's place.
     */
    public void paintComponent(Graphics2 g, boolean background) {
        super.paintComponent(g, background);
        // A frame is painted only while advance returns true; running stays set until
        // finishTransition clears it.
        if (running != null && running.advance()) {
            running.paint(g);
        }
        int kx = keyPanel.getAbsoluteX();
        int ky = keyPanel.getAbsoluteY();
        // The tooltip's bounds are in key panel coordinates, so the origin moves to the panel's
        // absolute position for the call and back after it.
        g.translate(kx, ky);
        tipLayer.paintComponent(g, false);
        g.translate(-kx, -ky);
    }

    static TextInput getTextInput(VirtualKeyboard owner) {
        return owner.input;
    }

    /**
     * The committed text followed by the pending character, as the key has it (lower case).
     */
    static String getPendingText(VirtualKeyboard owner) {
        if (owner.pendingKey == null) {
            return owner.committed.toString();
        }
        String characters = ButtonHost.getCharacters(owner.pendingKey);
        // tapIndex stays below the string's length because it is set to 0 or wrapped by modulo;
        // for abc2, taps give a, b, c, 2, then a again.
        return owner.committed.toString() + characters.charAt(owner.tapIndex);
    }

    /**
     * Applies the shift state to the pending character at the end of text.
     */
    static String applyShift(VirtualKeyboard owner, String text) {
        // Only the last character is changed; with shift 2, earlier characters were already raised
        // when they were committed.
        if (owner.pendingKey == null || owner.shift == 0 || text.length() == 0) {
            return text;
        }
        int last = text.length() - 1;
        return text.substring(0, last) + Character.toUpperCase(text.charAt(last));
    }

    /**
     * The key whose pending character is due (its last tap a TIMEOUT ago), or null.
     */
    static ActionButton findDueKey(VirtualKeyboard owner) {
        ButtonHost k = owner.pendingKey;
        // The tap time comes from ButtonHost, not lastTap; before TIMEOUT has passed the result is
        // null, and the character stays pending.
        if (k != null && System.currentTimeMillis() - ButtonHost.getTapTime(k) >= TIMEOUT) {
            return k;
        }
        return null;
    }

    /**
     * Runs a key: a key with a pending character commits it (the timer's call, through
     * findDueKey); a released key types or runs its function. Null does nothing.
     */
    static void handleAction(VirtualKeyboard owner, ActionButton b) {
        if (b instanceof ButtonHost) {
            owner.onKey((ButtonHost) b);
        }
    }

    static void showTooltip(VirtualKeyboard owner, ButtonHost b) {
        if (ButtonHost.getKind(b) == ButtonHost.CHARS) {
            owner.tooltip.showFor(b);
        }
    }

    static void finishTransition(VirtualKeyboard owner) {
        owner.running = null;
        owner.repaint();
    }

    void setTransition(ViewTransition t) {
        transition = t;
    }

    /**
     * Runs t over the key panel (its source and destination): an empty one ends at once.
     */
    void startTransition(ViewTransition t) {
        running = t != null ? t : transition;
        if (running != null) {
            running.init(keyPanel, keyPanel);
            running.prepareBuffers();
        }
    }

    private void onKey(ButtonHost k) {
        // A pending key only commits: the tooltip is left alone, and no SyncTask is posted.
        if (ButtonHost.isPending(k)) {
            commit();
            return;
        }
        // The tooltip shows only while a key is held.
        TooltipHandler.hideTooltip(tooltip);
        switch (ButtonHost.getKind(k)) {
            case ButtonHost.CHARS: {
                String chars = ButtonHost.getCharacters(k);
                long now = System.currentTimeMillis();
                // The same key within TIMEOUT steps to its next character, wrapping to the first.
                if (k == pendingKey && now - lastTap < TIMEOUT) {
                    tapIndex = (tapIndex + 1) % chars.length();
                } else {
                    commit();
                    // At the maximum, for example 10 characters committed with a maximum of 10,
                    // the tap types nothing, though the SyncTask at the end still runs.
                    if (committed.length() >= target.getMaxSize()) {
                        break;
                    }
                    pendingKey = k;
                    tapIndex = 0;
                }
                lastTap = now;
                // A one-character key, such as the second page's digits, commits at once and
                // starts no timer.
                if (chars.length() == 1) {
                    commit();
                } else {
                    ButtonHost.setPending(k, true);
                    // Every multi-tap starts its own timer thread, so quick taps leave several
                    // timers running; each one posts one ReloadTask.
                    new Thread(this).start();
                }
                break;
            }
            case ButtonHost.SHIFT:
                commit();
                // Cycles 0, 1, 2, 0: lower case, one capital, all capitals.
                shift = (shift + 1) % 3;
                break;
            case ButtonHost.DELETE:
                // Delete drops the pending character first and only otherwise the last committed
                // one; with both empty it does nothing.
                if (pendingKey != null) {
                    ButtonHost.setPending(pendingKey, false);
                    pendingKey = null;
                } else if (committed.length() > 0) {
                    committed.setLength(committed.length() - 1);
                }
                break;
            case ButtonHost.PAGE:
                commit();
                // The pending character was committed just above, so it comes from the page it was
                // typed on.
                page = 1 - page;
                break;
            case ButtonHost.DONE:
                commit();
                // No SyncTask is posted, since the keyboard is leaving.
                finish(true);
                return;
        }
        // Posted through callSerially, so the field text and key labels are updated in a later
        // serial call rather than inside this handler.
        App.getInstance().callSerially(new SyncTask(this));
    }

    /**
     * Appends the pending character, in the shift state's case; a one-letter shift ends.
     */
    private void commit() {
        if (pendingKey == null) {
            return;
        }
        String text = applyShift(this, getPendingText(this));
        // getPendingText already contains committed, so the buffer is replaced, not appended to;
        // for example, committed Hi, pending a and shift 1 give HiA, and shift then returns to 0.
        committed.setLength(0);
        committed.append(text);
        ButtonHost.setPending(pendingKey, false);
        pendingKey = null;
        if (shift == 1) {
            shift = 0;
        }
    }

    /**
     * A multi-tap timer: a TIMEOUT after a tap, a ReloadTask commits the character if no later
     * tap came.
     */
    public void run() {
        try {
            // An interrupt only shortens the wait, and the ReloadTask is posted either way; the
            // extra 50 ms puts the wakeup past TIMEOUT for the tap that started this thread.
            Thread.sleep(TIMEOUT + 50);
        } catch (InterruptedException e) {
        }
        App.getInstance().callSerially(new ReloadTask(this));
    }

    void showPendingState() {
        input.setText(applyShift(this, getPendingText(this)));
        relabel();
        repaint();
    }

    /**
     * Relabels the keys for the page and shift state, lays the screen out again and repaints.
     */
    void refreshLayout() {
        relabel();
        int gap = keyPanel.getSpacing();
        // Three columns share the width left after the insets and two gaps; for example, width
        // 240, insets 0 and gap 4 give (240 - 8) / 3 = 77.
        int keyW = (App.getInstance().getScreenWidth() - keyPanel.getInsetsWidth() - 2 * gap) / 3;
        // Six rows of room: five of keys, and one above them where the top row's tooltips show.
        int keyH = Math.max(20, (App.getInstance().getScreenHeight() - 80) / 6 - gap);
        // The top padding of keyH plus gap is that spare row; for example, height 320 and gap 4
        // give keyH (320 - 80) / 6 - 4 = 36 and padding 40, and keyH never drops below 20.
        keyPanel.getPadding().setInsets(keyH + gap, 0, 0, 0);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setContentWidth(keyW);
            buttons[i].setContentHeight(keyH);
        }
        // revalidate redoes the layout with the new key sizes before the repaint.
        revalidate();
        repaint();
    }

    private void relabel() {
        int c = 0;
        for (int i = 0; i < buttons.length; i++) {
            ButtonHost b = buttons[i];
            String label;
            switch (KINDS[i]) {
                case ButtonHost.CHARS: {
                    String k = PAGES[page][c++];
                    label = shift > 0 ? k.toUpperCase() : k;
                    // A leading space is shown as [ ], so the key " 0" is labelled [ ]0.
                    if (k.charAt(0) == ' ') {
                        label = "[ ]" + label.substring(1);
                    }
                    // The key is updated only when its characters or label changed, so a refresh
                    // with nothing new leaves the keys alone.
                    if (!k.equals(ButtonHost.getCharacters(b)) || !label.equals(b.getText())) {
                        ButtonHost.setCharacters(b, k, label);
                    }
                    // continue skips the function-key label update below.
                    continue;
                }
                case ButtonHost.SHIFT:
                    // The shift label shows the current case state; the page label depends only on
                    // page.
                    label = shift == 0 ? "abc" : shift == 1 ? "Abc" : "ABC";
                    break;
                case ButtonHost.DELETE:
                    label = Resources.getString("vk_delete");
                    break;
                case ButtonHost.PAGE:
                    label = page == 0 ? "?123" : "abc";
                    break;
                default:
                    label = Resources.getString("ok");
                    break;
            }
            if (!label.equals(b.getText())) {
                // Function keys carry no characters, only a label.
                ButtonHost.setCharacters(b, "", label);
            }
        }
    }

    public void onEvent(ActionEvent e) {
        MenuItem item = e.getCommand();
        if (item == okItem) {
            // OK commits the pending character first; Cancel has no need to, because the original
            // text goes back.
            commit();
            finish(true);
        } else if (item == cancelItem) {
            finish(false);
        }
    }

    /**
     * OK leaves the typed text in the edited input, Cancel puts the old text back; then the
     * previous screen shows again.
     */
    private void finish(boolean ok) {
        // Clears the key's pending mark so that it does not stay marked after the keyboard closes.
        if (pendingKey != null) {
            ButtonHost.setPending(pendingKey, false);
            pendingKey = null;
        }
        target.setText(ok ? committed.toString() : original);
        if (previous != null) {
            // not previous.show(): a dialog's show() would take this screen as the one to return to
            App.getInstance().show(previous);
        }
    }
}
