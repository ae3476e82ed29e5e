/*
 * MIDP GameCanvas serving as the drawing surface of one MidpPanel. Its event callbacks pass their
 * arguments unchanged to MidpPanel's static handlers, with the midlet first. commandAction
 * finishes text entry from the midlet's inputBox. run() and setStopped coordinate through the
 * midlet's lock object, and the timed wait means the loop rechecks the flag even without a notify.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Container that passes key, pointer, resize and show/hide events to the static MidpPanel handlers.
 * run() idles on the midlet lock until setStopped wakes it.
 */
class GameView extends GameCanvas implements Runnable, CommandListener 
{
    public void run() 
    {
        while (!stopped) {
            synchronized (midlet.getLock()) {
                try {
                    // wait(50) also returns without a notify, so stopped is rechecked about every
                    // 50 ms.
                    midlet.getLock().wait(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Once this is true, run's loop exits and run returns.
     */
    private boolean stopped;

    public void setStopped(boolean stopped) 
    {
        this.stopped = stopped;
        synchronized (midlet.getLock()) {
            midlet.getLock().notify();
        }
    }

    private Graphics graphics;
    private final MidpPanel midlet;

    public void commandAction(Command c, Displayable d) 
    {
        // Only commands from the current inputBox are handled. OK sends its text to
        // App.handleInput for midlet.inputTarget, and any other command discards the text. Either
        // way the game view is shown again, inputBox is cleared, and the GameView returned for the
        // midlet is stopped.
        if (d == midlet.inputBox) {
            MidpPanel.display.setCurrent(MidpPanel.getGameView(midlet));
            if (c == MidpPanel.okCommand) {
                String text = midlet.inputBox.getString();
                App.getInstance().handleInput(midlet.inputTarget, text);
            }
            midlet.inputBox = null;

            GameView gv = (GameView)MidpPanel.getGameView(midlet);
            gv.setStopped(true);
        }
    }

    GameView(final MidpPanel midlet) 
    {
        // false means key events still reach keyPressed and keyReleased rather than being
        // suppressed in favour of getKeyStates polling.
        super(false);
        this.midlet = midlet;
    }

    public Graphics getGraphics() 
    {
        // GameCanvas.getGraphics creates a new Graphics on each call, so caching the first one
        // gives every caller the same object and its state.
        if (graphics == null) {
            graphics = super.getGraphics();
        }
        return graphics;
    }

    protected void keyPressed(int keyCode) 
    {
        MidpPanel.onKeyPressed(midlet, keyCode);
    }

    protected void keyReleased(int keyCode) 
    {
        MidpPanel.onKeyReleased(midlet, keyCode);
    }

    protected void pointerDragged(int x, int y) 
    {
        MidpPanel.onPointerDragged(midlet, x, y);
    }

    protected void pointerPressed(int x, int y) 
    {
        MidpPanel.onPointerPressed(midlet, x, y);
    }

    protected void pointerReleased(int x, int y) 
    {
        MidpPanel.onPointerReleased(midlet, x, y);
    }

    protected void sizeChanged(int w, int h) 
    {
        MidpPanel.onSizeChanged(midlet, w, h);
    }

    protected void hideNotify() 
    {
        MidpPanel.onHideNotify(midlet);
    }

    protected void showNotify() 
    {
        MidpPanel.onShowNotify(midlet);
    }
}
