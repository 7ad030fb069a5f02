package it.obvedor.wynote.utils;

/**
 * A Runnable that is handed a result code before it runs (0 = success).
 */
public class RunnableData {
    private Runnable runnable;
    private int result;

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public int getResult() {
        return result;
    }

    public void run(int result) {
        this.result = result;
        if (runnable != null)
            runnable.run();
    }
}
