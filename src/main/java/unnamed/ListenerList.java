/*
 * Keeps a lazily created list of listeners and fires five kinds of notification to them: size
 * changes, callbacks, action events, moves and item selection changes. Each fire method copies the
 * current listeners into a typed array under the object lock. It then dispatches directly when
 * already on the EDT. Otherwise it hands the array and its arguments to a shared Runnable through
 * two fields and waits for that Runnable to run. All listeners in one list must share the kind
 * being fired, because every element is cast to it.
 */
package unnamed;

import java.util.Vector;

public class ListenerList {
    /**
     * Created on the first addListener call and null until then; every fire method treats null
     * like an empty list.
     */
    private Vector listeners;
    /**
     * Hand-off fields read by dispatchTask when a fire happens off the EDT; pendingArg holds an
     * int[], an Object[], an ActionEvent or a Component, depending on the fire method.
     */
    private Object[] pendingListeners;
    private Object pendingArg;
    /**
     * Also serves as the lock that lets only one off-EDT fire at a time use the pending fields; it
     * is given this list so it can read them through the static accessors below.
     */
    private final Runnable dispatchTask = new DispatchTask(this);

    public synchronized void addListener(Object listener) {
        if(listeners == null) {
            listeners = new Vector();
        }
        // Duplicates are kept, so a listener added twice is notified twice per fire.
        listeners.addElement(listener);
    }

    public synchronized void removeListener(Object listener) {
        if(listeners != null) {
            // Removes only the first matching entry, compared with equals.
            listeners.removeElement(listener);
        }
    }

    public void fireSizeChanged(int first, int second) {
        // Checked without the lock: an empty or never-used list returns before any copy or thread
        // switch.
        if(listeners == null || listeners.size() == 0) {
            return;
        }
        
        SizeListener[] dup = null;
        // Copying under the lock gives a snapshot, so listeners added or removed during dispatch
        // affect only later fires; each element must be a SizeListener or the cast throws
        // ClassCastException.
        synchronized(this) {
            dup = new SizeListener[listeners.size()];
            for(int i=0 ; i<dup.length ; i++) {
                dup[i] = (SizeListener)listeners.elementAt(i);
            }
        }

        if(App.getInstance().isEdt()) {
            // The two values reach sizeChanged as second then first, both here and through
            // pendingArg below.
            dispatchSizeChanged(dup, second, first);
        } else {
            // Off the EDT the snapshot is passed through the shared fields and this thread blocks
            // until the EDT has dispatched, then clears them; one such fire at a time holds them.
            synchronized(dispatchTask) {
                pendingListeners = dup;
                pendingArg = new int[]{second, first};

                App.getInstance().callSeriallyAndWait(dispatchTask);

                pendingListeners = null;
                pendingArg = null;
            }
        }
    }

    public void fireCallback(String command, Box cb) {
        if(listeners == null || listeners.size() == 0) {
            return;
        }
       
        CallbackListener[] dup = null;
        synchronized(this) {
            dup = new CallbackListener[listeners.size()];
            for(int i=0 ; i<dup.length ; i++) {
                dup[i] = (CallbackListener)listeners.elementAt(i);
            }
        }
        
        if(App.getInstance().isEdt()) {
            dispatchCallback(dup, command, cb);
        } else {
            synchronized(dispatchTask) {
                pendingListeners = dup;
                // Packed as command then Box, in the order onCallback takes them.
                pendingArg = new Object[]{command, cb};

                App.getInstance().callSeriallyAndWait(dispatchTask);

                pendingListeners = null;
                pendingArg = null;
            }
        }
    }
    
    private void dispatchSizeChanged(SizeListener[] listeners, int first, int second) {
        for(int i=0 ; i<listeners.length ; i++) {
            listeners[i].sizeChanged(first, second);
        }
    }
    
    private void dispatchCallback(CallbackListener[] listeners, String command, Box cb) {
        for(int i=0 ; i<listeners.length ; i++) {
            listeners[i].onCallback(command, cb);
        }
    }
    
    private void dispatchMove(MoveListener[] listeners, int x, int y) {
        for(int i=0 ; i<listeners.length ; i++) {
            listeners[i].onMove(x, y);
        }
    }
    
    public void fireEvent(ActionEvent e) {
        if(listeners == null || listeners.size() == 0) {
            return;
        }
        
        ActionListener[] dup = null;
        synchronized(this) {
            dup = new ActionListener[listeners.size()];
            for(int i=0 ; i<dup.length ; i++) {
                dup[i]=(ActionListener)listeners.elementAt(i);
            }
        }

        if(App.getInstance().isEdt()) {
            dispatchEvent(dup, e);
        } else {
            synchronized(dispatchTask) {
                pendingListeners = dup;
                // The event object itself is passed, so a consumption by one listener is seen by
                // the rest.
                pendingArg = e;
                App.getInstance().callSeriallyAndWait(dispatchTask);

                pendingListeners = null;
                pendingArg = null;
            }
        }
    }

    public void fireMove(int x, int y) {
        if(listeners == null || listeners.size() == 0) {
            return;
        }
        
        MoveListener[] dup = null;
        synchronized(this) {
            dup = new MoveListener[listeners.size()];
            for(int i=0 ; i<dup.length ; i++) {
                dup[i] = (MoveListener)listeners.elementAt(i);
            }
        }

        if(App.getInstance().isEdt()) {
            dispatchMove(dup, x, y);
        } else {
            synchronized(dispatchTask) {
                pendingListeners = dup;
                // Stored as x then y, matching the argument order of onMove.
                pendingArg = new int[]{x, y};

                App.getInstance().callSeriallyAndWait(dispatchTask);

                pendingListeners = null;
                pendingArg = null;
            }
        }
    }

    private void dispatchEvent(ActionListener[] listeners, ActionEvent e) {
        for(int i=0 ; i<listeners.length ; i++) {
            // Consumption is checked before each listener, so once one listener consumes the event
            // the rest are skipped; an event already consumed on entry reaches no listener.
            if(!e.isConsumed()) {
                listeners[i].onEvent(e);
            }
        }
    }
    
    public void fireItemChanged(Component cmp) {
        if(listeners == null || listeners.size() == 0) {
            return;
        }
       
        ItemListener[] dup = null;
        synchronized(this) {
            dup = new ItemListener[listeners.size()];
            for(int i=0 ; i<dup.length ; i++) {
                dup[i]=(ItemListener)listeners.elementAt(i);
            }
        }

        if(App.getInstance().isEdt()) {
            dispatchItemChanged(dup, cmp);
        } else {
            synchronized(dispatchTask) {
                pendingListeners = dup;
                pendingArg = cmp;

                App.getInstance().callSeriallyAndWait(dispatchTask);

                pendingListeners = null;
                pendingArg = null;
            }
        }
    }

    private void dispatchItemChanged(ItemListener[] listeners, Component cmp) {
        // Selection is read once, so every listener in the snapshot gets the same callback even if
        // one of them changes the component's state.
        if(cmp.isSelected()) {
            for(int iter = 0 ; iter < listeners.length ; iter++) {
                listeners[iter].onItemSelected(cmp);
            }
        } else {
            for(int iter = 0 ; iter < listeners.length ; iter++) {
                listeners[iter].onItemDeselected(cmp);
            }
        }
    }
    
    // Accessors used by DispatchTask
    static Object[] getPendingListeners(ListenerList list) {
        // Non-null only while an off-EDT fire is waiting inside its synchronized(dispatchTask)
        // block.
        return list.pendingListeners;
    }

    static Object getPendingArg(ListenerList list) {
        return list.pendingArg;
    }

    static void dispatchSizeChanged(ListenerList list, SizeListener[] listeners, int first, int second) {
        list.dispatchSizeChanged(listeners, first, second);
    }

    static void dispatchCallback(ListenerList list, CallbackListener[] listeners, String command, Box cb) {
        list.dispatchCallback(listeners, command, cb);
    }

    static void dispatchMove(ListenerList list, MoveListener[] listeners, int x, int y) {
        list.dispatchMove(listeners, x, y);
    }

    static void dispatchEvent(ListenerList list, ActionListener[] listeners, ActionEvent e) {
        list.dispatchEvent(listeners, e);
    }

    static void dispatchItemChanged(ListenerList list, ItemListener[] listeners, Component cmp) {
        list.dispatchItemChanged(listeners, cmp);
    }
}
