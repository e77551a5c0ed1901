/*
 * Worker task that builds the localized help text from the application name and a web address,
 * sends it, and returns to the main menu when continueAfterMessage is called.
 */
package UI;

import unnamed.Credentials;
import unnamed.Localization;
import unnamed.Log;

public final class ShowHelpTask extends WorkerThread {
    private TaskController callback = null;

    public ShowHelpTask(Credentials credentials, TaskController controller) {
        callback = controller;
    }

    public final void run() {

        Log.log("Starting ShowHelpTask");

        // The array fills the HelpText template's arguments in order: first the application name,
        // then the address.
        String text = Localization.format("HelpText", new String[]{
                                          Localization.
                                          getString("AppName"),
                                          "https://www.mobileguard.example"});

        sendAndWait(text, true);
    }

    public final boolean continueAfterMessage() {
        callback.showMainMenu();

        return true;
    }
}
