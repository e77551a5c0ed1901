package UI;

/**
 * Animation of the menu: scrolls the title of the selected item to the
 * left when it is wider than its row, and starts it again from 0 after
 * a pause once the whole title has scrolled past.
 */
final class HourglassThread extends Thread {

    /** Pause before scrolling (again), in milliseconds */
    private static final int PAUSE = 1000;

    private MenuCanvas canvas;
    private volatile boolean running = true;
    /** Time when the scrolling may go on */
    private volatile long resumeTime;

    public HourglassThread(MenuCanvas owner) {
        this.canvas = owner;
        this.resumeTime = System.currentTimeMillis() + PAUSE;
    }

    /** Waits a while before scrolling, e.g. after a selection change */
    public final void requestPause() {
        resumeTime = System.currentTimeMillis() + PAUSE;
    }

    /** Ends the animation, the menu is left */
    public final void shutdown() {
        running = false;
    }

    public final void run() {
        try {
            while (running && canvas.isShown()) {
                Thread.sleep(100);
                if (System.currentTimeMillis() < resumeTime) {
                    continue;
                }
                // the text starts at 10 + icon + 10 and ends at the scroll bar
                int rowWidth = canvas.canvasWidth - 20 - canvas.selectedImageWidth;
                if (canvas.scrollable) {
                    rowWidth -= canvas.scrollBarWidth;
                }
                if (canvas.selectedTextWidth > rowWidth) {
                    canvas.textOffset -= 3;
                    if (canvas.textOffset + canvas.selectedTextWidth < 0) {
                        canvas.textOffset = 0;
                        requestPause();
                    }
                    canvas.needsRedraw = true;
                    canvas.repaint();
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
