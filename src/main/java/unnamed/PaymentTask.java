package unnamed;

/**
 * class PaymentTask displays payment screen / doubles as license
 * status display
 *
*/
public final class PaymentTask extends UI.WorkerThread
{
    private Credentials credentials;
    
    private UI.TaskController callback           = null;
    private int action										= 12;
    /**
     * Constructor
     * @param credentials The login credentials for the user
     * @param callback A call back from the main MIDlet to display
     * menus / messages
     * @param actionId 12 shows the license, 13 updates the subscription,
     * 14 shows the feature as unavailable
     */
    public PaymentTask(Credentials credentials, UI.TaskController callback,int actionId)
    {
        this.callback = callback;
        this.credentials = credentials;
		this.action = actionId;
		
		
    }

    /**
     * Actual task procedure - shows the license terminology display
     */
    public final void run()
    {
        String msg = null;
        Log.log("Starting PaymentTask" );
		
		// Any action id other than 12, 13 or 14 makes run return without showing anything.
		if(action == 12)
		{
			msg = Localization.format("PaymentCurrentLicense",
			new String[] { Localization.getString("AppName"),
			getLicenseLabel(), getDaysLeft() + "" });
			RootListener.showMessage(msg, false);
		}
		else if(action == 13)
		{
		    // contact server for subscription state.
            BackupClient client = new BackupClient(credentials, cancelFlag, progress);
    		msg = Localization.getString("PaymentGettingSub");
            RootListener.showStatus(msg, false);
            // Cancellation is checked only after updateSubscription returns. A cancelled update
            // shows the cancel message instead of the license.
            try
            {
                client.updateSubscription();
                if (cancelFlag.isSet())
                {
                    callback.appendMessageForOk(Localization.getString("OperationCancelled"));
                    return;
                }
            }
            catch (Exception ex)
            {
                // Any failure shows the error and skips the license display.
                UI.ScreenLayout.showError(ex, callback, null);
                return;
            }

            // show license if successful
            msg = Localization.getString("PaymentGotSub");
            RootListener.showInfo(msg, false);

            try
            {
                // Keeps the success notice up for about two seconds before the license text
                // replaces it. An interruption only shortens the pause.
                Thread.sleep(2000);
            }
            catch (Exception ex) {}

            msg = Localization.format("PaymentCurrentLicense",
                new String[] { Localization.getString("AppName"),
                               getLicenseLabel(), getDaysLeft() });

            RootListener.showMessage(msg, false);
        }
		else if(action == 14)
		{
		   	msg = Localization.format("PaymentFeatureUnavailable",
        				new String[] { Localization.getString("AppName"),	getLicenseLabel()});
			RootListener.showMessage(msg, true);
		}
    }

    /**
     * Returns user friendly string representing the license type.
     *
     * @return return the user friendly license term
     */
    private static String getLicenseLabel()
    {
        String licenseName = Localization.getString("PaymentLicenseTrial");

        try
        {
            // Types map as 1 trial, 0 and 2 free, 3 and 4 full. Any other value, or an exception,
            // keeps the trial label.
            switch (RecordStoreUtils.getLicenseType())
            {
                case 1:
                    licenseName = Localization.getString("PaymentLicenseTrial");
                    break;

                case 0:
                case 2:
                    licenseName = Localization.getString("PaymentLicenseFree");
                    break;

                case 3:
                case 4:
                    licenseName = Localization.getString("PaymentLicenseFull");
                    break;
            }
        }
        catch (Exception ex) {}

        return licenseName;
    }

    /**
     * Returns the number of days until a license expires.
     *
     * @return then number of days in a user friendly String container
     */
    private String getDaysLeft()
    {
        String daysLeft = "";
        switch (RecordStoreUtils.getLicenseType())
        {
            // Types 2 and 4 show "-" instead of a day count.
            case 2:
            case 4:
                daysLeft = "-";
                break;

            default:
            {
                long curDate = System.currentTimeMillis();
                long expiryDate = RecordStoreUtils.getLicenseExpiry();
                long msLeft = expiryDate - curDate;

                int days = 0;
                // An expiry now or in the past gives 0. With 36 hours left: 129,600,000 /
                // 86,400,000 = 1 full day, plus one for the partial day, gives 2.
                if (msLeft > 0)
                {
                    days = (int)(msLeft / (24 * 60 * 60 * 1000));
                    days++; // a partially elapsed day is counted as a day.
                }

                daysLeft = "" + days;
            }
        }
        return daysLeft;
    }

    /**
     * Shows the last menu
     */
    public final boolean continueAfterMessage()
    {
        // After any message the user returns to the previous menu.
        callback.showLastMenu();
        return true;
    }
}
