package UI;

final class RefreshThread extends Thread {

    private WaitCanvas caller;
	private volatile boolean stopped = false;

    public RefreshThread(final WaitCanvas owner) {
        this.caller = owner;
		this.stopped = false;
	}

    public final void run() {
        try {
            while (!stopped) {
                Thread.sleep(100);
                caller.updateProgress();
                caller.repaint();
		    }
	    }
        catch (final Exception ex) {
	    }
    }
    public final void requestStop() {
        this.stopped = true;
        }
}
