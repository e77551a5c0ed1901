/*
 * Runs a queue of integer task codes one at a time, starting each as a background task on a
 * WaitCanvas or showing a yes/no prompt. It also collects the messages the tasks report back.
 * appendMessageAndContinue runs the next queued code or, once the queue is empty, shows all
 * collected messages with an OK command. currentTask keeps the last code started, so commandAction
 * can tell what OK, Yes and No answer. restartRequired, set only for code 1, makes
 * appendMessageForYesNo and appendMessageForOk offer Exit instead of OK.
 */
package UI;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.PIM;

import unnamed.ActivationTask;
import unnamed.Credentials;
import unnamed.EventTask;
import unnamed.Localization;
import unnamed.Log;
import unnamed.PaymentTask;
import unnamed.PimBackupTask;
import unnamed.PimRestoreTask;
import unnamed.RecordStoreUtils;

public final class TaskController implements CommandListener {
	/**
	 * Holds every message appended since the last clearTasks, joined by a space and a newline.
	 */
	private StringBuffer messageBuffer = null;
	/**
	 * Queue of Integer task codes; runNextTask takes from the front.
	 */
	private Vector tasks;
	private AppNavigator navigator;	
	private Command okCommand = null;
	private Command exitCommand = null;
	private Command yesCommand;
	private Command noCommand;
	private Credentials credentials;	
	private IconLibrary icons = null;
	/**
	 * True only while code 1 is the current task; reset whenever another code is started.
	 */
	private boolean restartRequired = false;
	/**
	 * Last code taken from the queue; it stays set after its task ends, so later commands are
	 * answered for it.
	 */
	private int currentTask = 0;
	
	public TaskController(AppNavigator navigator, Credentials credentials, IconLibrary icons) {
    	yesCommand = new Command(Localization.getString("Yes"), Command.OK, 1);
    	noCommand = new Command(Localization.getString("No"), Command.STOP, 1);

    	this.navigator = navigator;    	
    	this.credentials = credentials;
    	this.icons = icons;
		tasks = new Vector();
		
		// Creates the message buffer; it must exist before any message is appended.
		clearTasks();
	}
	
	final void clearTasks() {
		messageBuffer = new StringBuffer();		
		tasks.removeAllElements();
	}
	
	final void addTask(int task) {
		Log.log("addTask :: Adding task " + task);
    	tasks.addElement(new Integer(task));
	}	

	final void insertTask(int task, int index) {
		// The network access prompt (task 11) always goes to the front of the queue
		Log.log("addTask :: Adding task " + task + " to index " + index);
    	// index must be between 0 and the queue size, or Vector throws.
    	tasks.insertElementAt(new Integer(task), index);
	}
	
	final void runNextTask() {
	    if (tasks.isEmpty()) {
	    	// An empty queue hands control back to the navigator.
	    	navigator.tasksCompleted();
	    }
	    else {
	        Integer taskInt = (Integer)tasks.firstElement();
	        // The code is removed before its task starts, so a callback that runs the next task
	        // does not repeat it.
	        tasks.removeElementAt(0);
	        
	        final int task = taskInt.intValue();

	        Log.log("runTask :: Running " + task);
	        
	        currentTask = task;
	        restartRequired = false;
	        
	        //Run the necessary task
	        switch (task) {
	    	case 4:
				startEventBackup(task);
				break;
	    	case 2:
	    		startContactBackupTask();
				break;	    		
	    	case 3:
	    		startEventBackupTask();
	    		break;
	    	case 5:
				startEventBackup(task);
				break;
	    	case 6:
	    		startContactRestoreTask();
				break;
	    	case 7:
	    		startEventRestoreTask();
	    		break;
	    	case 9:
	    		showHelp();
	    		break;
	    	case 1:
	    		restartRequired = true;
	    		startActivationWithFlag(true);
	    		break;
	    	case 14:
	    		startActivation();
	    		break;
	    	case 11:
	    		showPrompt(Localization.getString("NetworkAccess"), yesCommand, noCommand);
				break;
	    	case 10:
	    		showPrompt(Localization.getString("MediaBackupResetQn"), yesCommand, noCommand);
	    		break;
	    	case 12:
	    		startActivationForTask(12);
				break;	    		
	    	case 13:
	    		startActivationForTask(13);
	    		break;	    		
	        } //switch
	    } //else
	}
	
	private void startActivation() {
    	try {        	
			Log.log("startActivationTask");
	    	PaymentTask task = new PaymentTask(credentials, this, 14);        				
			WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
	    	navigator.setCurrentDisplay(canvas);
			canvas.startTask();
        }
    	catch(Exception e)
        {
        	Log.log("Exception while trying to start activation task. Exception - " + e.toString());
        }				
	}
	
	public final void commandAction(Command c, Displayable d) {
		// The command object shows which button was pressed, and currentTask shows which screen it
		// answers. Example: after prompt 11, Yes runs the next queued task, No returns to the last
		// menu, and OK does nothing.
		if (c == getOkCommand()) {
			switch (currentTask) {
				case 10:
					navigator.displayLastMenu();
					return;
				case 11:
					return;
				default:
					navigator.tasksCompleted();
					return;
			}
		}
		
		if (c == getExitCommand()) {
			exitApp();
			return;
		}
		
		if (c == yesCommand) {
			switch (currentTask) {
				case 10:
		    		// Deletes the index, then shows a confirmation whose OK, still under
		    		// currentTask 10, returns to the last menu.
		    		deleteMediaFileIndex();
					return;
				case 11:
					runNextTask();
					return;
				default:
					return;
			}
		}

		if (c == noCommand) {
			switch (currentTask) {
				case 10:
					navigator.displayLastMenu();
					return;
				case 11:
					navigator.displayLastMenu();
					return;
				default:
					return;
			}
		}
	}
	
	/**
	 * Builds a new canvas each time; null commands are skipped, so a prompt can carry one or two.
	 */
	private void showPrompt(String msg, Command done, Command done2) {
		NotificationCanvas notificationCanvas;
		try {
			notificationCanvas = new NotificationCanvas(this, IconLibrary.getScaleTriplet(), IconLibrary.getTitleTriplet(), msg, 0);
			if (done != null)
				notificationCanvas.addCommand(done);
			if (done2 != null)
				notificationCanvas.addCommand(done2);
			navigator.setCurrentDisplay(notificationCanvas);
			notificationCanvas.repaint();
		} catch (IOException e) {
			// the prompt is not shown if its canvas cannot be created
		}
	}

	private void deleteMediaFileIndex() {
		try {
			// Both deletions share one try, so a failure on the first skips the second; the
			// confirmation is shown either way.
			RecordStoreUtils.deleteRecords("WSJavaIndex", 1);
			RecordStoreUtils.deleteRecords("WSJavaIndex", 2);
		}
		catch (Exception e) {
			Log.log("deleteMediaFileIndex :: Exception thrown - " + e.toString());
		}
		showPrompt(Localization.getString("MediaBackupReset"), getOkCommand(), null);
	}

	private void startEventBackup(int id) {
		Log.log("startEventBackupTask");				
		// id reaches EventTask unchanged, so it is 4 or 5 when called from runNextTask.
		EventTask task = new EventTask(credentials,id,this);
		WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
    	// The WaitCanvas is made current before its task starts.
    	navigator.setCurrentDisplay(canvas);
		canvas.startTask();

	}

	private void startEventBackupTask() {
		Log.log("startEventBackupTask");				
		PimBackupTask task = new PimBackupTask(credentials, PIM.EVENT_LIST,this);
		
		WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
    	navigator.setCurrentDisplay(canvas);
		canvas.startTask();
	}

	private void startContactBackupTask() {
		Log.log("startContactBackupTask");				
		PimBackupTask task = new PimBackupTask(credentials, PIM.CONTACT_LIST,this);
		
		WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
    	navigator.setCurrentDisplay(canvas);
		canvas.startTask();
	}

	/**
	 * flag is passed to ActivationTask; runNextTask calls this with true for code 1.
	 */
	public final void startActivationWithFlag(boolean flag) {
        try
        {        	
			Log.log("startActivationTask");
			ActivationTask task = new ActivationTask(credentials, this, flag);
	        				
			WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
	    	navigator.setCurrentDisplay(canvas);
			canvas.startTask();
        }
        catch(Exception e)
        {
        	Log.log("Exception while trying to start activation task. Exception - " + e.toString());
        }
	}

	private void startActivationForTask(int fromTaskId) {
        try
        {
			Log.log("startActivationTask");
		    PaymentTask task = new PaymentTask(credentials,this,fromTaskId);
	        				
			WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
			navigator.setCurrentDisplay(canvas);
			canvas.startTask();
         }
         catch(Exception e)
         {
        	 Log.log("Exception while trying to start activation task. Exception - " + e.toString());
         }
	}
	
	
	private void startContactRestoreTask() {
		Log.log("startContactRestoreTask");				
		PimRestoreTask task = new PimRestoreTask(credentials, PIM.CONTACT_LIST,this);
		WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
		navigator.setCurrentDisplay(canvas);
		canvas.startTask();
	}
	
	private void startEventRestoreTask() {
		Log.log("startEventRestoreTask");				
		PimRestoreTask task = new PimRestoreTask(credentials, PIM.EVENT_LIST,this);
		WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
		navigator.setCurrentDisplay(canvas);
		canvas.startTask();
		
	}	
	
	private void showHelp() {
		try
        {
			Log.log("startActivationTask");				
			ShowHelpTask task = new ShowHelpTask(credentials,this);
	        				
			WaitCanvas canvas = new WaitCanvas(this.icons,this,task);
	    	navigator.setCurrentDisplay(canvas);
			canvas.startTask();
		}
        catch(Exception e)
        {
        	Log.log("Exception while trying to start show help task. Exception - " + e.toString());
        }
	}

	public final void showLastMenu() {
		navigator.displayLastMenu();
	}
	
	public final void showMainMenu() {
		navigator.displayMainMenu();
	}
	
	public final void exitApp() {
		navigator.exitMIDlet();
	}
	
	public final void showDisplay(Displayable current) {
		navigator.setCurrentDisplay(current);
	}
	
	/**
	 * Called as tasks report their results; only when the queue is empty is the whole buffer
	 * shown.
	 */
	public final void appendMessageAndContinue(String message) {
		appendMessage(message);
		
	    if (tasks.isEmpty())
		{
			showMessage(getOkCommand());
		}
		else
		{
			runNextTask();
		}
		
	}
	
	public final void appendMessageAndRun(String message) {
		appendMessageAndContinue(message);
		
	}
	
	/**
	 * Shows the buffer with a single command, Exit if restartRequired and OK otherwise; it runs no
	 * further tasks.
	 */
	public final void appendMessageForYesNo(String message) {
		appendMessage(message);
	    if (restartRequired){
	    	showMessage(getExitCommand());
	    }
	    else {
			showMessage(getOkCommand());
	    }
		
	}

	/**
	 * Behaves the same as appendMessageForYesNo.
	 */
	public final void appendMessageForOk(String message) {
		appendMessage(message);
	    if (restartRequired){
	    	showMessage(getExitCommand());
	    }
	    else {
			showMessage(getOkCommand());
	    }
		
	}
	
	private void appendMessage(String message) {
		// Example: appending "A" then "B" gives "A \nB".
		if (messageBuffer.length() > 0)
			messageBuffer.append(" \n");
		
		messageBuffer.append(message);
	}
	
	private Command getOkCommand() {
		// Created once and reused, so commandAction can match it by identity.
		if (okCommand == null) {
			okCommand = new Command(Localization.getString("Ok"), Command.OK, 1);			
		}
		
		return okCommand;
	}
	
	private Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command(Localization.getString("Exit"), Command.EXIT, 1);			
		}
		
		return exitCommand;
	}
	
	/**
	 * Shows the full buffer, not just the last message, with only the given command attached.
	 */
	private void showMessage(Command command) {
		NotificationCanvas notificationCanvas;
        try
        {
            notificationCanvas = new NotificationCanvas(this, IconLibrary.getScaleTriplet(),IconLibrary.getTitleTriplet(), messageBuffer.toString(), 0);
            notificationCanvas.addCommand(command);
            navigator.setCurrentDisplay(notificationCanvas);
            notificationCanvas.repaint();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
	}
	
}
