/*
 * Runs user activation on a worker thread. When constructed with firstRun true, it first checks
 * the record store for an activated user: it either reports an expired license or opens the main
 * menu. Otherwise it asks the user to accept two prompts. It then shows a form for an e-mail and a
 * PIN entered twice, polls until stopWaiting clears waiting, asks for network access and sends the
 * activation request through BackupClient. The UI callbacks validateInput, continueAfterMessage
 * and goBack share the pinError, canGoBack, alreadyActivated and resultCode flags with run to
 * choose the next screen.
 */
package unnamed;

import UI.ScreenLayout;
import UI.TaskController;
import UI.TextInputForm;
import UI.WorkerThread;
import javax.microedition.lcdui.Displayable;

/** Starts and Controls the process of activation.
 *  The process includes taking user input, verifying it
 *  and creating a RecordStore if the user has been activated
 *  successfully on the server.
 */
public final class ActivationTask extends WorkerThread 
{
	private Credentials profile;

	/** prevents run loop from progressing past the input form */
	private volatile boolean waiting = false;
	private boolean firstRun = true;
	private boolean pinError = false;
	private boolean alreadyActivated = false;
	/**
	 * Cleared whenever validation fails, so that continueAfterMessage restarts activation instead
	 * of exiting.
	 */
	private boolean canGoBack = true;

	private static boolean pendingFlag = false;
	private TaskController controller = null;
	private TextInputForm form = null;

	/**
	 * Stays -1 until the server returns a level; continueAfterMessage reads it after the result
	 * message.
	 */
	private int resultCode = -1;

	public ActivationTask(Credentials profile, TaskController controller, boolean firstRun)
	{
		super();
		this.controller = controller;
		this.profile = profile;
		this.firstRun = firstRun;
	}

	public final void run()
	{
		Log.log("Starting activation loop");

		int eulaValue = 0;

		if(firstRun)
		{
			firstRun = false;

			String msg = Localization.getString("ActivationChecking");
			target.notifyStatus(msg, false);

			if(RecordStoreUtils.loadActivatedUser(profile, "MIDletLanguage"))
			{
				Log.log("ActivationTask :: User already activated");
				if(RecordStoreUtils.isLicenseExpired()) {
					String appName = Localization.getString("AppName");
					// Makes continueAfterMessage go to the main menu once the expiry message is
					// dismissed.
					alreadyActivated = true;
					String errMsg = Localization.format("PaymentExpiry", new String[]{appName});
					
					target.notifyCompletion(errMsg, true);
					
					// A failure to save the license is ignored; the task ends either way.
					try {RecordStoreUtils.saveLicense(2, 0L);} catch (Exception e) {}
					return;
				} else {
					controller.showMainMenu();
					return;
				}
			}
			String eula = Localization.getString("Eula");
			eulaValue = sendAndWait(eula, true);
			// A return of 2 is treated as a refusal: a yes/no message is queued and the task ends
			// without contacting the server.
			if(eulaValue == 2)
			{
				String errMsg = Localization.getString("EulaNotAccepted");
				controller.appendMessageForYesNo(errMsg);
				return;
			}
			String notActivated = Localization.getString("NotActivatedMsg");
			eulaValue = sendAndWait(notActivated, true);
			if(eulaValue == 2)
			{
				String activationRequired = Localization.getString("ActivationNeeded");
				controller.appendMessageForYesNo(activationRequired);
				return;
			}
		}
		BackupClient client = new BackupClient(profile, cancelFlag, progress);

		// ask for e-mail and PIN
		Log.log("ActivationTask :: Getting e-mail and PIN from the user");
		waiting = true;
		pinError = false;

		form = new TextInputForm(this, Localization.getString("Activation"));
		// The field types 0, 1 and 2 are the fieldType values that validateInput receives; the
		// e-mail allows 50 characters and each PIN allows 6.
		form.addField(Localization.getString("EnterEmail"), "",
					      0, 50, false);
		form.addField(Localization.getString("CreatePIN"), null,
				          1, 6, true);
		form.addField(Localization.getString("ReEnterPIN"), null,
			                2, 6, true);
		form.submitForm();

		// Polls every 100 ms; waiting is volatile, so a clear from another thread is seen here.
		while(waiting) {
			try	{
				sleep(100);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// show waitCanvas back for verification
		showScreen(target.getDisplayable());
		int accessValue = sendAndWait(Localization.getString("NetworkAccess"), false);
		if (accessValue == 2) {
			String activationRequired = Localization.getString("ActivationNeeded");
			controller.appendMessageForYesNo(activationRequired);
			return;
		}

		// send the activation request and read the return code
		String send = Localization.getString("ActivationSending");
		target.notifyStatus(send, false);
		ActivateCommand command = null;
		try
		{
			command = client.activateUser(false);
			// Level 10 is the only success value; resultCode keeps its earlier value if
			// activateUser throws.
			resultCode = command.getLevel();
		} catch (StoreException e) {
			ScreenLayout.showError(e, controller, null);
			return;
		}

		String errorMessage = null;
		if(resultCode == 10)
		{
			// Activation Successful, show a message to this effect
			try {
				RecordStoreUtils.saveActivatedUser("MIDletLanguage", profile);
			} catch (Exception e) {
				Log.logException("ActivationTask", "Error in setting activated user in record store", e);
				e.printStackTrace();
			}
			String	successMessage = Localization.format("ActivationSuccess", new String[]
			         	              {"https://www.service.example", profile.getValue(0), profile.getValue(1)});
			controller.appendMessageAndRun(successMessage);
			return;
		} else {
			// Activation Unsuccessful
			int errorCode = command.getLevel();
			Log.logWithTag("ActivationTask", "Returned error code = " + errorCode);
			switch (errorCode) {
				case 3:
					errorMessage = Localization.getString("ActivationErrorIncorrectPIN");
					break;
				case 7:
					String providerAppName = Localization.getString("AppName");
					errorMessage = Localization.format("ActivationErrorMSISDNNotProv", new String[] {providerAppName});
					break;
				case 8:
					errorMessage = Localization.getString("ActivationErrorWrongMSISDN");
					break;
				case 1:
					errorMessage = Localization.getString("ActivationErrorWAPMSISDN");
					break;
				case 12:
					String appName = Localization.getString("AppName");
					String url = command.getAckParam(ActivateCommand.ackAppURL);
					errorMessage = Localization.format("ActivationErrorPhoneSubExists", new String[] {url, appName});
					break;
				case 4:
				case 10:
					appName = Localization.getString("AppName");
					errorMessage = Localization.format("ActivationErrorDuplicateIMEIEmail", new String[] {appName});
					break;
				case 13:
					errorMessage = Localization.getString("ActivationQnDcOtherDevice");
					break;
				default:
					errorMessage = Localization.getString("GenericError");
					break;
			}
			controller.appendMessageForYesNo(errorMessage);
		}
	}

	public final void stopWaiting()
	{
		waiting = false;
	}

	public final boolean validateInput(int fieldType, String inputString)
	{
		if(fieldType == 0)
		{
			// validate e-mail address
			boolean validEmail = true;
			int index = inputString.indexOf('@');
			if(index == -1) {
				validEmail = false;
			} else {
				String domain = inputString.substring(index);

				if ( (domain.indexOf('.') == -1) || (domain.length() < 3)) {
					validEmail = false;
				}

			}
			if (!validEmail) {
				target.notifyCompletion(Localization.getString("EnterValidEmail"), false);
				showScreen(target.getDisplayable());
				canGoBack = false;
				return false;
			}
			profile.setValue(fieldType, inputString);
			return true;
		} else if (fieldType == 1) {
			// verify PIN
			String pin2 = form.getFieldValue(2);
			boolean errorDetected = false;
			String errorMessage = null;

			if(!inputString.equals(pin2))
			{
				errorMessage = Localization.getString("PINErrorMismatch");
				errorDetected = true;
			}
			// Runs after the mismatch check, so a PIN of the wrong length reports the length
			// message even if the two entries also differ.
			if(inputString.length() != 6)
			{
				errorMessage = Localization.getString("PINErrorLength");
				errorDetected = true;
			}
			if(errorDetected)
			{
				pinError = true;
				target.notifyCompletion(errorMessage, false);
				showScreen(target.getDisplayable());
				canGoBack = false;
				return false;
			}
		}
		// Field 2, the re-entered PIN, reaches this point unchecked, as does field 1 once it
		// passes.
		profile.setValue(fieldType, inputString);
		return true;
	}

	/**
	 * Backing out of activation closes the application rather than returning to an earlier screen.
	 */
	public final void goBack()
	{
		controller.exitApp();
	}

	public final void showScreen(Displayable screen)
	{
		controller.showDisplay(screen);
	}

	/**
	 * The order matters. An already activated user goes to the menu. A PIN error resubmits the
	 * same form. Levels 3 and 8 or a failed validation restart activation. Success shows the menu,
	 * and anything else exits. It returns true on every path.
	 */
	public final boolean continueAfterMessage()
	{
		if(alreadyActivated)
		{
			//displays the next screen
			controller.showMainMenu();
			return true;
		}

		if(pinError)
		{
			pinError = false;
			form.submitForm();
			return true;
		}

		if( (resultCode == 3)
			   || (resultCode == 8)
			   || (!canGoBack)
		  )
		{
			controller.startActivationWithFlag(false);
			return true;
		}

		// success goes to the main menu, any other result exits
		if(resultCode == 10)
		{
			controller.showMainMenu();
		} else {
			controller.exitApp();
		}
		return true;
	}
}
