/*
 * Background loop that, every 100 ms, advances a wait canvas's progress and repaints it until
 * requestStop is called.
 */
package UI;

final class RefreshThread extends Thread {

    private WaitCanvas canvas;
	/**
	 * Volatile so that a stop set from another thread is seen by the loop, which then ends after
	 * at most one more tick.
	 */
	private volatile boolean stopped = false;

    public RefreshThread(final WaitCanvas owner) {
        this.canvas = owner;
	}

    public final void run() {
        try {
            while (!stopped) {
                Thread.sleep(100);
                canvas.updateProgress();
                canvas.repaint();
		    }
	    }
        catch (final Exception ex) {
	    }
    }
    public final void requestStop() {
        this.stopped = true;
        }
}
