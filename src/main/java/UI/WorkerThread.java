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

  // 4 initially, 3 running, 1 failed, 2 completed
  private volatile int state = -1;

  protected OneShotFlag counter = null;

  /**
   * Tracks the elapsed time of the task. It is started in the
   * constructor.
   */
  protected ProgressTracker clock = null;
  
  public WorkerThread() {
    this.state = 4;
    this.counter = new OneShotFlag();
    this.clock = new ProgressTracker();
  }

  public final void setTarget(StatusListener target) {
    this.target = target;
  }

  public final void reset() {
    this.counter.markSet();
  }

  public final void markRunning() {
    this.state = 3;
  }

  /**
   * Sends the question to the target and blocks until the task is
   * marked completed or failed.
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

  public final void markFailed() {
    this.state = 1;
  }

  public final void markCompleted() {
    this.state = 2;
  }

  /**
   * Denotes if the current job needs any user input/interaction or
   * not. Only interative ones can invoke notify functions
   * @see notifyQuestion
   * @return false for all tasks, override as required
   */
  public boolean isInteractive() {
      return false;
  }

  public final long getElapsedMillis() {
    return this.clock.getProgress();
  }
}//end class
