/*
 * Reads every contact or event from the device's PIM store in read-only mode, serializes each item
 * with PimItemCodec and queues it on a BackupClient. The queued data is flushed to the server
 * whenever the client refuses another item, and once more after the last item. Status and warnings
 * go to RootListener, errors to UI.ScreenLayout.showError, and the final result or cancellation to
 * the callback. The cancel flag is checked after each setup stage and before every item, and each
 * exit taken after the list opens closes it first. Each flush reply is parsed line by line to
 * count entries and collect record ids.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * class PimBackupTask
 *
 * Exports pim data to the server.
 *
 * Related classes:
 * <li> PimItemCodec: PIM item <-> string
 * <li> BackupClient: string <-> server
 *
 */

public final class PimBackupTask extends UI.WorkerThread
{
    private PIM pim                                             = null;
    private PIMList pimList                                     = null;
    private Enumeration pimItems                                = null;
    private Credentials credentials                             = null;
    private DeviceInfo deviceInfo                               = null;
    private int backupMode                                      = 0;
    /**
     * Resource keys picked by the constructor for the listing, per-item, success, send and
     * empty-list messages; only the contact and event modes set them, so any other mode leaves all
     * five null.
     */
    private String listingKey, processingKey, successKey, sendKey, noDataKey;
    /**
     * Maps each item's hash key to its display text; it is recreated empty at the start of every
     * run and filled as items are processed.
     */
    private Hashtable backupCache                               = null;
    private UI.TaskController callback                            = null;

    /**
     * backupMode is a PIM list type and is passed unchanged to openPIMList and to PimItemCodec.
     */
    public PimBackupTask(Credentials credentials, int backupMode, UI.TaskController callback)
    {
        this.credentials = credentials;
        deviceInfo = new DeviceInfo();
        this.backupMode = backupMode;
        this.callback = callback;

       if (backupMode ==  PIM.CONTACT_LIST)
        {
            listingKey = "GettingContacts";
            processingKey = "ProcessingContact";
            successKey = "BackupSuccessC";
            sendKey = "NetworkSendBackupC";
            noDataKey = "NoDataC";
        }
         else
        if (backupMode ==  PIM.EVENT_LIST)
        {
            listingKey = "GettingEvents";
            processingKey = "ProcessingEvent";
            successKey = "BackupSuccessE";
            sendKey = "NetworkSendBackupE";
            noDataKey = "NoDataE";
        }
    }

    /**
     * Task Procedure
     */
    public final void run()
    {
        PimItemCodec codec     = new PimItemCodec(backupMode, deviceInfo);
        BackupClient client    = new BackupClient(credentials, cancelFlag, progress);
        backupCache            = new Hashtable(50);
        String msg			   = Localization.getString("PIMPrompt");
		
        
		// For contacts only, a one-time check may prompt the user first; a reply of 2 returns to
		// the main menu before the PIM list is opened, and any exception from the check or prompt
		// is swallowed so the backup goes on.
		if(backupMode == PIM.CONTACT_LIST)
		{
			try
			{
				if (!(RecordStoreUtils.checkSimOnce("MIDletLanguage")))
				{
					int reply = sendAndWait(msg, true );
					if (reply == 2)
					{
						// go back to main menu
						callback.showMainMenu();
						return;// from run
					}
				}
			}
					
		catch (Exception ex) {}
		}
		
        msg = Localization.getString(listingKey);
        RootListener.showStatus(msg, false);

        // init pim library and request the list of items

        pim = PIM.getInstance();
        try
        {
            pimList = pim.openPIMList(backupMode, PIM.READ_ONLY);
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
            return;
        }

        if (cancelFlag.isSet())
        {
            if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
            callback.appendMessageForOk(Localization.getString("OperationCancelled"));
            return;
        }

        try
        {
            pimItems = pimList.items();
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
            if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
            return;
        }

        if (cancelFlag.isSet())
        {
            if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
            callback.appendMessageForOk(Localization.getString("OperationCancelled"));
            return;
        }

        // itemCount counts every item taken from the enumeration, including ones whose processing
        // throws, while backupCount grows only from parsed server replies.
        int backupCount = 0, itemCount = 0;

        // if pim list is empty, we have to exit

        if (!pimItems.hasMoreElements())
        {
            callback.appendMessageAndRun(Localization.getString(noDataKey));
            if (pimList != null) { try { pimList.close(); } catch (Exception ex2) {} }
            return;
        }

        // process items and upload to server

        String[] params = new String[1];
		// Receives the record ids of flag-0 lines from every flush reply of this run.
		Vector duplicates = new Vector(50);
        while (pimItems.hasMoreElements())
        {
            if (cancelFlag.isSet())
            {
                if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
                callback.appendMessageForOk(Localization.getString("OperationCancelled"));
                return;
            }

            try
            {
                // Incremented before the item is read, so the status shows a 1-based position,
                // e.g. "3" while the third item is handled.
                itemCount++;
                params[0] = "" + itemCount;
                msg = Localization.format(processingKey, params);
                RootListener.showStatus(msg, false);

                // process each item from the pim library
                PIMItem pimItem = (PIMItem) pimItems.nextElement();
                Log.log("BackupTask :: Processing pim item - " + HttpMultipartRequest.getDisplayText(pimItem, pimList, deviceInfo));
                String vCard = codec.serialize(pimItem);
				// The hash key is sent with the item to the client and is also the backupCache key
				// for its display text.
				String hashkey = HttpMultipartRequest.getHashKey(pimItem, pimList, deviceInfo);
				
				String disp =  HttpMultipartRequest.getDisplayText(pimItem, pimList, deviceInfo);
                backupCache.put(hashkey, disp);
                
                // add to upload bin
                Log.log("BackupTask :: Adding to backup cache - " + vCard);

                boolean ok;
                if (backupMode == PIM.CONTACT_LIST)
                    ok = client.addContact(vCard, hashkey);
                else
                if (backupMode == PIM.EVENT_LIST)
                    ok = client.addAppointment(vCard, hashkey);
                else
                    ok = true;

                // A false return from the client is treated as a full packet: the pending data is
                // flushed and the parsed reply adds to backupCount.
                if (!ok)
                {
                    // commit the packet to the server
                    progress.reset();
                    msg = Localization.getString(sendKey);
                    RootListener.showWarning(msg, false);
                    String flushReply = client.flushPendingBackup();

                    if (flushReply != null)
                        backupCount += parseBackupLines(duplicates, flushReply);

                }
            }
            catch (StoreException ex)
            {
                // A StoreException ends the whole backup once the list is closed.
                UI.ScreenLayout.showError(ex, callback, msg.toLowerCase() );
                if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
                return;
            }
            catch (Exception ex)
            {
                // Other failures are shown, but only a SecurityException stops the loop; anything
                // else moves on to the next item, so one bad item does not end the backup.
                UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
                if (ex instanceof SecurityException)
                {
                    if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
                    return;
                }
            }
        }

        // close pim library

        if (pimList != null) { try { pimList.close(); } catch (PIMException ex2) {} }
        progress.reset();
        msg = Localization.getString(sendKey);
        RootListener.showWarning(msg, false);

        // commit the packet to the server
        try
        {
            // The final flush sends whatever is still queued; the list is already closed here, so
            // a failure only needs the error shown.
            String flushReply = client.flushPendingBackup();
            if (flushReply != null)
                backupCount += parseBackupLines(duplicates, flushReply);
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
            return;
        }

        if (cancelFlag.isSet())
        {
            callback.appendMessageForOk(Localization.getString("OperationCancelled"));
            return;
        }

        String duplicateIds = "";
        
        // display completed message
        params[0] = backupCount + "/" + itemCount;
        // The success text receives "backupCount/itemCount", e.g. "7/9" when the replies counted 7
        // of the 9 items read.
        msg = Localization.format(successKey, params);
        msg += " " + duplicateIds;	
        		
        callback.appendMessageAndContinue(msg);

    }
 
	/**
	*
	* Parses the server reply to a backup, one record per line.
	* Collects the record ids of lines whose flag is 0 and counts the other lines.
	*
	* @param backupIds vector receiving the record ids of lines whose flag is 0
	* @param lines string containing the server response after a backup
	* @return the number of lines whose flag is not 0
	*/
	private static int parseBackupLines(Vector backupIds, String lines)
	{
		int lineStartPos = 0, lineEndPos = 0;
		int duplicateCount = 0;

		Vector items = new Vector(4);

		// Only text ending in "\n" is parsed; anything after the last newline is ignored, and an
		// empty reply or one with no newline returns 0.
		while (lineEndPos != -1)
		{
		// The field vector is reused, so it is emptied before each line is split into it.
		items.removeAllElements();
		lineEndPos = lines.indexOf("\n", lineStartPos);

		if (lineEndPos != -1)
		{
			String s = lines.substring(lineStartPos, lineEndPos);
			BackupClient.splitString(s, items, ',');

			// a complete line has four fields, the third one is the flag
			if (items.size() == 4)
			{
				// Worked example: "x,42,0,y" adds "42" to backupIds, "x,43,1,y" adds one to the
				// count, and lines with three or five fields are skipped; a non-numeric third
				// field throws NumberFormatException to the caller.
				if (Integer.parseInt((String)items.elementAt(2)) == 0)
					backupIds.addElement(items.elementAt(1));
				else
					duplicateCount++;

				}

			// The next line starts just past the newline.
			lineStartPos = lineEndPos + 1;
		}
	
		}
		return duplicateCount;
	}
}
