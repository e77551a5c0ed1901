package UI;

import unnamed.OneShotFlag;
import unnamed.ProgressTracker;

/**
 * This abstract class is inherited by all top level tasks. Handles some
 * generic operations frequently needed for tasks like keeping track of
 * the elapsed time and sending questions to the user and waiting for
 * the answer. User implements only the run method of the thread, rest
 * all are handled by this class. 
 * 
 */
public abstract class WorkerThread extends Thread {
  /**
   * Receives the questions sent by this task
   */
  protected StatusListener target;

  // 4 initially, 3 running, 1 accepted, 2 declined
  private volatile int state = -1;

  protected OneShotFlag cancelFlag = null;

  /**
   * Tracks the progress of the task's transfers.
   */
  protected ProgressTracker progress = null;
  
  public WorkerThread() {
    this.state = 4;
    this.cancelFlag = new OneShotFlag();
    this.progress = new ProgressTracker();
  }

  public final void setTarget(StatusListener target) {
    this.target = target;
  }

  public final void requestCancel() {
    this.cancelFlag.markSet();
  }

  public final void markRunning() {
    this.state = 3;
  }

  /**
   * Sends the question to the target and blocks until the answer is
   * marked accepted or declined.
   */
  protected final int sendAndWait(String question, boolean yesNoOrRetryOnly) {
    this.target.notifyQuestion(question, yesNoOrRetryOnly);
    while ((this.state != 2) && (this.state != 1)) {
      try {
        Thread.sleep(100);
      } catch (Exception ex) {
      }
    }//end while
    return this.state;
  }

  public final void markAccepted() {
    this.state = 1;
  }

  public final void markDeclined() {
    this.state = 2;
  }

  /**
   * Called when the user has closed the task's last message. Override
   * to show the next screen.
   * @return false for all tasks, override as required
   */
  public boolean continueAfterMessage() {
      return false;
  }

  public final long getProgress() {
    return this.progress.getProgress();
  }
}//end class
