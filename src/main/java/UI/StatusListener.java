package UI;

import javax.microedition.lcdui.Displayable;

/**
 * Receives the questions, progress and final messages of a WorkerThread.
 */
public interface StatusListener {
    public void notifyQuestion(String question, boolean yesNoOrRetryOnly);
    public void notifyStatus(String status, boolean warning);
    public void notifyCompletion(String message, boolean warning);
    public Displayable getDisplayable();
}
