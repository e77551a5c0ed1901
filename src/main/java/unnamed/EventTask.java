package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * class EventTask
 *
 * Uploads the photos (task 4) or videos (task 5) of the device to the server,
 * only the files that are new or changed since the last backup. What was sent is
 * kept in the record store "WSJavaIndex": key 1 photos, key 2 videos,
 * file URL -> last modified time.
 */

public final class EventTask extends UI.WorkerThread
{
    // file types and their mime types: photos, then videos
    private static final String[][] TYPES = {
        { "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp" },
        { "3gp", "video/3gpp", "mp4", "video/mp4", "mpg", "video/mpeg", "mpeg", "video/mpeg",
          "avi", "video/x-msvideo", "mov", "video/quicktime" } };

    private Credentials credentials                             = null;
    private int id                                              = 0;
    private int indexKey                                        = 0;
    private String listingKey, processingKey, successKey;
    private SerializableMap index                               = null;
    private UI.TaskController callback                          = null;

    public EventTask(Credentials credentials, int id, UI.TaskController callback)
    {
        this.credentials = credentials;
        this.id = id;
        this.callback = callback;

        boolean photos = (id == 4);
        indexKey = photos ? 1 : 2;
        listingKey = photos ? "GettingPhotos" : "GettingVideos";
        processingKey = photos ? "ProcessingPhoto" : "ProcessingVideo";
        successKey = photos ? "BackupSuccessP" : "BackupSuccessV";
    }

    /**
     * Task Procedure
     */
    public final void run()
    {
        String msg = Localization.getString(listingKey);
        RootListener.showStatus(msg, false);

        String root = FileUtil.findRootPath();
        if (root == null)
        {
            callback.appendMessageAndContinue(Localization.getString("NoFileRoot"));
            return;
        }

        // what was sent before
        index = new SerializableMap(indexKey, 50);
        try { RecordStoreUtils.readRecords("WSJavaIndex", index, indexKey); }
        catch (Exception ex) { Log.log("EventTask :: index not read - " + ex.toString()); }

        Vector files = new Vector(50);
        // the root is a root name (e.g. "SDCard/"), the file URL needs the scheme
        try { FileUtil.listFiles("file:///" + root, files, true); }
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

        // keep the files of our type that are new or changed
        Vector toSend = new Vector(50), stamps = new Vector(50);
        for (int i = 0; i < files.size(); i++)
        {
            String url = (String) files.elementAt(i);
            if (mimeType(url) == null)
                continue;
            String stamp = "";
            try { stamp += FileUtil.getLastModified(url); } catch (Exception ex) {}
            if (!stamp.equals(index.get(url)))
            {
                toSend.addElement(url);
                stamps.addElement(stamp);
            }
        }

        String uploadUrl = BackupClient.serverUrl + "/media?email=" + urlEncode(credentials.getValue(0))
                + "&pin=" + urlEncode(credentials.getValue(1)) + "&type=" + id;
        String[] params = { "", "" + toSend.size() };
        int sent = 0;

        for (int i = 0; i < toSend.size(); i++)
        {
            if (cancelFlag.isSet())
            {
                saveIndex();
                callback.appendMessageForOk(Localization.getString("OperationCancelled"));
                return;
            }

            String url = (String) toSend.elementAt(i);
            params[0] = "" + (i + 1);
            msg = Localization.format(processingKey, params);
            RootListener.showStatus(msg, false);
            Log.log("EventTask :: Uploading " + url);

            byte[] reply;
            try
            {
                byte[] data = readFile(url);
                progress.setRange(0, 100);
                reply = new HttpMultipartRequest(uploadUrl, null, "file", url.substring(("file:///" + root).length()),
                        mimeType(url), data, cancelFlag, progress).execute();
            }
            catch (Exception ex)
            {
                saveIndex();
                UI.ScreenLayout.showError(ex, callback, msg.toLowerCase());
                return;
            }

            if (reply == null)
            {
                saveIndex();
                if (cancelFlag.isSet())
                    callback.appendMessageForOk(Localization.getString("OperationCancelled"));
                else
                    UI.ScreenLayout.showError(new StoreException(), callback, null);
                return;
            }

            index.put(url, stamps.elementAt(i));
            sent++;
        }

        saveIndex();

        // display completed message
        params = new String[] { "" + sent };
        callback.appendMessageAndContinue(Localization.format(successKey, params));
    }

    /** Returns the mime type of a file URL of this task's kind, or null */
    private String mimeType(String url)
    {
        String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
        String[] types = TYPES[indexKey - 1];
        for (int i = 0; i < types.length; i += 2)
        {
            if (types[i].equals(ext)) { return types[i + 1]; }
        }
        return null;
    }

    /** Percent-encodes a query value as UTF-8, keeping letters, digits and -_.~ */
    private static String urlEncode(String value)
    {
        byte[] bytes = BackupClient.stringToBytes(value);
        StringBuffer sb = new StringBuffer(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++)
        {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) != -1)
                sb.append((char) c);
            else
                sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
        }
        return sb.toString();
    }

    /** Reads the whole file at url */
    private static byte[] readFile(String url) throws java.io.IOException
    {
        FileConnection fconn = (FileConnection) Connector.open(url, Connector.READ);
        InputStream is = null;
        try
        {
            is = fconn.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) { baos.write(buf, 0, n); }
            return baos.toByteArray();
        }
        finally { try { if (is != null) is.close(); } finally { fconn.close(); } }
    }

    /** Stores the index of what was sent */
    private void saveIndex()
    {
        try { RecordStoreUtils.replaceRecords("WSJavaIndex", index, indexKey); }
        catch (Exception ex) { Log.log("EventTask :: index not saved - " + ex.toString()); }
    }
}
