/*
 * Adapter that lets App.invokeAndBlock run a Result's blocking waitHere as a Runnable; run returns
 * once the Result is done.
 */
package unnamed;

/**
 * Waits for a Result's reply; run through App.invokeAndBlock when the UI thread asks for a value.
 */
class ResultWait implements Runnable {

    private final Result result;

    ResultWait(Result result) {
        this.result = result;
    }

    public void run() {
        result.waitHere();
    }
}
