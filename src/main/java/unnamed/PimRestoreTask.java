package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.ContactList;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * class PimRestoreTask
 *
 * Imports pim data from the server into the PIM package as specified.
 *
 * Related classes:
 * <li>PimItemCodec: PIM item <-> string
 * <li>BackupClient: string <-> server
 *
 */

public final class PimRestoreTask extends UI.WorkerThread
{
    private PIM pim                                             = null;
    private PIMList pimList                                     = null;
    private Enumeration pimItems                                = null;
    private Hashtable duplicateCache                            = null;
    private Credentials credentials;
    private DeviceInfo deviceInfo                               = null;
    private int restoreMode                                     = 0;
    private UI.TaskController callback                            = null;
    private String listingKey, processingKey, endMessageKey;
    private String networkGetKey, duplicateKey;

    public PimRestoreTask(Credentials credentials, int restoreMode, UI.TaskController callback)
    {
        this.credentials = credentials;
        deviceInfo = new DeviceInfo();

        this.restoreMode = restoreMode;
        this.callback = callback;

        // As with backup, only contact and event modes set the message keys.
        if (restoreMode ==  PIM.CONTACT_LIST)
        {
            listingKey = "GettingContacts";
            processingKey = "ProcessingContact";
            endMessageKey = "RestoreEndMessageC";
            networkGetKey = "NetworkGetRestoreC";
            duplicateKey = "RestoreDuplicateMsg";
        }
        else
        if (restoreMode ==  PIM.EVENT_LIST)
        {
            listingKey = "GettingEvents";
            processingKey = "ProcessingEvent";
            endMessageKey = "RestoreEndMessageE";
            networkGetKey = "NetworkGetRestoreE";
            duplicateKey = "RestoreDuplicateMsg";
        }
    }

    /**
     * Returns whether the hash key of the item is already in the duplicate cache
     */
    private boolean isDuplicate(PIMItem item, PIMList pimList)
    {
        // A null item, or a failure computing its hash key, counts as not a duplicate, so such an
        // item is committed.
        if (item == null)
            return false;

        try
        {

            String hashKey = HttpMultipartRequest.getHashKey(item, pimList, deviceInfo);
            return duplicateCache.get(hashKey) != null;
        }
        catch (Exception ex)
        {
            Log.log("isDuplicate :: Exception thrown - " + ex.toString() );
            return false;
        }
    }

    /**
     * Add an item to the memory cache (hash table) so that dupicates can be identified
     * realiabley during a restore operation
     */
     private void addToDuplicateCache(PIMItem item, PIMList pimList)
     {
        // Failures are only logged. The item then cannot be recognised as a duplicate later in
        // this run.
        if (item == null)
            return;

        try
        {

            String hashKey = HttpMultipartRequest.getHashKey(item, pimList, deviceInfo);
            // Only the presence of the key matters. The value is never read.
            duplicateCache.put(hashKey, new Boolean(true));
        }
        catch (Exception ex)
        {
            Log.log("addToHash :: Exception thrown - " + ex.toString() );
        }
    }

    /**
     * Task procedure
     */
    public final void run()
    {
        PimItemCodec codec = new PimItemCodec(restoreMode, deviceInfo);
        Vector duplicates = new Vector();
        BackupClient client = new BackupClient(credentials, cancelFlag, progress);

        // collects the hash keys of the items already in the pim list.
        String msg = Localization.getString(listingKey);
        RootListener.showStatus(msg, false);
        // Loads the hash keys of the items already on the device so server items can be matched
        // against them. On false, an error or cancel message has already been shown.
        if (!loadDuplicateCache())
            return;

        if (cancelFlag.isSet())
        {
            callback.appendMessageForOk(Localization.getString("OperationCancelled"));
            try { if (pimList != null) pimList.close();   }
            catch (Exception e) {}
            return;
        }

        // check server for restorable packets.
        Vector elements = new Vector(50);

        try
        {
            msg = Localization.getString(networkGetKey);
            RootListener.showWarning(msg, false );
            // Fills elements with one encoded item string per entry. Each is later cast to String.
            client.listItems(restoreMode, elements);
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, null);
            return;
        }

        // exit if cancelled
        if (cancelFlag.isSet())
        {
            callback.appendMessageForOk(Localization.getString("OperationCancelled"));
            try { if (pimList != null) pimList.close();   }
            catch (Exception e) {}
            return;
        }

        // init the pim library to add to the pim list
        pim = PIM.getInstance();
        try
        {
            // Reopened read-write for the additions. A failure here returns before anything is
            // written.
            pimList = pim.openPIMList(restoreMode, PIM.READ_WRITE);
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
            return;
        }

        // exit if cancelled
        if (cancelFlag.isSet())
        {
            callback.appendMessageForOk(Localization.getString("OperationCancelled"));
            try { if (pimList != null) pimList.close();   }
            catch (Exception e) {}
            return;
        }

        // indicator counters
        int itemsRestored = 0, duplicateCount = 0, errorCount = 0;

        // if there are pim records to restore, and the operation has not been cancelled,
        // process each
        if (!elements.isEmpty())
        {
            int elementCount = elements.size();

            // A cancel stops before the next item. Items already committed stay, and the end
            // message notes the cancel.
            for (int i=0; i<elementCount; i++)
            {
                if (cancelFlag.isSet())
                    break;

                try
                {
                    String[] params = new String[1];
                    // Counts every attempted item. After 3 restored, 1 duplicate and 1 error, the
                    // next item shows 6.
                    params[0] = "" + (itemsRestored + duplicateCount + errorCount + 1) ;
                    msg = Localization.format(processingKey, params);
                    RootListener.showStatus(msg, false);

                    // create newPIM item of the type requested by caller and parse
                    // server parameters into the pim object

                    PIMItem pimItem = null;

                    if (restoreMode == PIM.CONTACT_LIST)
                        pimItem = ((ContactList) pimList).createContact();
                    else
                    if (restoreMode == PIM.EVENT_LIST)
                        pimItem = ((EventList) pimList).createEvent();

                    codec.parse((String) elements.elementAt(i), pimItem);

                    // if the item already exists in the pim list, record a
                    // duplicate, otherwise commit it and add it to the cache

                    if (!isDuplicate(pimItem, pimList))
                    {
                        pimItem.commit();
                        itemsRestored++;
                        addToDuplicateCache( pimItem, pimList);
                    }
                    else
                    {
                        duplicateCount++;
                        duplicates.addElement(HttpMultipartRequest.getDisplayText(pimItem, pimList, deviceInfo));
                    }

                }
                catch (Exception ex)
                {
                    // Exception occurred during a restore - ignore and move onto the next item.
                    // Note that a runtime exception occurring during the restore of an item does not
                    // mean it was successfully restored or not - it may have been written to the device memory
                    // or it may not exist.
                    Log.log("Restore Task Exception thrown - " + ex.toString());
					// Errors count toward the total shown at the end but not toward the restored
					// items.
					errorCount++;

                    // a security exception ends the task
                    if (ex instanceof SecurityException)
                    {
                        UI.ScreenLayout.showError(ex, callback, null);
                        if (pimList != null) { try { pimList.close(); } catch (Exception ex2) {} }
                        return;
                    }

                }
            }
        }

        if (pimList != null) { try { pimList.close(); } catch (Exception ex2) {} }
        String duplicateCountStr = duplicateCount + "";

        // builds a list of the duplicates; it is not added to the message
        if (!duplicates.isEmpty())
        {
            // Three duplicates A, B and C give "3 {A, B, C}".
            duplicateCountStr += " {";
            int count = duplicates.size() - 1;
            int i;
            for (i=0; i<count; i++)
                duplicateCountStr += duplicates.elementAt(i) + ", ";
            duplicateCountStr += duplicates.elementAt(duplicates.size() - 1) +"}" ;
        }

        String[] params = new String[1];
        // For example 7 restored, 2 duplicates and 1 error give "7/10". After a cancel, the total
        // is the items attempted, not the items on the server.
        params[0] = itemsRestored + "/" + (itemsRestored + duplicateCount + errorCount);
        msg = Localization.format(endMessageKey, params);

        if (duplicateCount > 0)
        {
            params[0] =  duplicateCount + "";
            msg += " " + Localization.format(duplicateKey, params);
        }

        if (cancelFlag.isSet())
            msg += " " + Localization.getString("OperationCancelled");

        callback.appendMessageAndRun(msg);

    }

    /**
     * Fills the duplicate cache with the hash keys of all items currently
     * in the pim list. False if the task is to end: an error was shown, or the user cancelled.
     *
     */
    private boolean loadDuplicateCache()
    {
        String msg = Localization.getString(listingKey);
        RootListener.showStatus(msg, false);

        // Cleared so a repeated run starts only from the current device contents.
        if (duplicateCache != null)
            duplicateCache.clear();
        else
            duplicateCache = new Hashtable();

        pim = PIM.getInstance();

        // get list of all pim items
        try
        {
            // Opened read-write although only read here. It is closed before every return.
            pimList = pim.openPIMList(restoreMode, PIM.READ_WRITE);
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
            return false;
        }

        try
        {
            pimItems = pimList.items();
        }
        catch (Exception ex)
        {
            UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
            try { if (pimList != null) pimList.close();   }
            catch (Exception e) {}
            return false;
        }

        // add each item to the memory cache
        while (pimItems.hasMoreElements())
        {
            // On cancel, the list is closed and the cancel message is shown here, so run returns
            // without showing another message.
            if (cancelFlag.isSet())
            {
                try { if (pimList != null) pimList.close();   }
                catch (Exception e) {}
                callback.appendMessageForOk(Localization.getString("OperationCancelled"));
                return false;
            }

            PIMItem pimItem = (PIMItem) pimItems.nextElement();
            addToDuplicateCache(pimItem, pimList);
        }

        try { if (pimList != null) pimList.close();   }
        catch (Exception e) {}
        return true;
    }
}
