/*
 * Delivers, on the event thread, the listener call that a ListenerList left pending. run reads the
 * pending listeners and argument through ListenerList's static accessors, then hands them to the
 * matching dispatch method, unpacking the argument to suit each kind of listener.
 */
package unnamed;

/**
 * Runs a ListenerList's pending dispatch on the EDT. The kind of dispatch follows the element
 * type of the pending listener array.
 */
class DispatchTask implements Runnable {
    private final ListenerList owner;

    DispatchTask(ListenerList owner) {
        this.owner = owner;
    }

    public void run() {
        Object[] listeners = ListenerList.getPendingListeners(owner);
        Object arg = ListenerList.getPendingArg(owner);
        // When either is missing the task does nothing.
        if (listeners == null || arg == null) {
            return;
        }
        // The tests check the array's runtime type, so the array must have been created with the
        // listener's type; an array of any other type, such as Object[], matches no branch and is
        // dropped.
        if (listeners instanceof SizeListener[]) {
            // Size and move arguments are two-int arrays; a callback's argument is an Object array
            // holding a name and a Box.
            int[] a = (int[]) arg;
            ListenerList.dispatchSizeChanged(owner, (SizeListener[]) listeners, a[0], a[1]);
        } else if (listeners instanceof MoveListener[]) {
            int[] a = (int[]) arg;
            ListenerList.dispatchMove(owner, (MoveListener[]) listeners, a[0], a[1]);
        } else if (listeners instanceof CallbackListener[]) {
            Object[] a = (Object[]) arg;
            ListenerList.dispatchCallback(owner, (CallbackListener[]) listeners, (String) a[0], (Box) a[1]);
        } else if (listeners instanceof ActionListener[]) {
            ListenerList.dispatchEvent(owner, (ActionListener[]) listeners, (ActionEvent) arg);
        } else if (listeners instanceof ItemListener[]) {
            ListenerList.dispatchItemChanged(owner, (ItemListener[]) listeners, (Component) arg);
        }
    }
}
