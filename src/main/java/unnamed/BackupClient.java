package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.pim.PIM;

/**
 * class BackupClient
 *
 * Talks to the backup server: activation, subscription, backup and
 * listing of contacts and events. Every call is a BaseRequest carrying
 * the user's e-mail and PIN.
 */
public final class BackupClient
{
    /** base URL of the backup server, no trailing slash; set by WSJava */
    public static String serverUrl = null;

    /** number of items sent in one backup packet */
    private static final int PACKET_SIZE = 10;

    private Credentials credentials;
    private OneShotFlag cancel;
    private ProgressTracker progress;

    // the packet being gathered
    private int pendingType = 0;
    private Vector pendingItems = new Vector(PACKET_SIZE);
    private Vector pendingKeys = new Vector(PACKET_SIZE);

    public BackupClient(Credentials credentials, OneShotFlag cancel, ProgressTracker progress)
    {
        this.credentials = credentials;
        this.cancel = cancel;
        this.progress = progress;
    }

    /** A request for the command that carries the user's credentials */
    private BaseRequest newRequest(String command)
    {
        BaseRequest request = new BaseRequest(command);
        request.addParam("email", credentials.getValue(0));
        request.addParam("pin", credentials.getValue(1));
        return request;
    }

    /** Saves the licence stated in the answer */
    private static void saveLicense(ActivateCommand answer) throws StoreException
    {
        try
        {
            RecordStoreUtils.saveLicense(Integer.parseInt(answer.getAckParam("license")),
                                         Long.parseLong(answer.getAckParam("expiry")));
        }
        catch (Exception e)
        {
            throw new StoreException(e.toString());
        }
    }

    /**
     * Sends the e-mail and PIN to the server; on success saves the licence.
     */
    public final ActivateCommand activateUser(boolean reactivate) throws StoreException
    {
        BaseRequest request = newRequest("activate");
        request.addParam("reactivate", reactivate ? "true" : "false");
        ActivateCommand answer = new ActivateCommand(bytesToString(request.send(progress)));
        if (answer.getLevel() == 10)
            saveLicense(answer);
        return answer;
    }

    /**
     * Asks the server for the user's licence and saves it.
     */
    public final void updateSubscription() throws StoreException
    {
        ActivateCommand answer = new ActivateCommand(bytesToString(newRequest("subscription").send(progress)));
        if (answer.getLevel() != 10)
            throw new StoreException("subscription answer " + answer.getLevel());
        saveLicense(answer);
    }

    public final boolean addContact(String vCard, String hashKey)
    {
        return addItem(PIM.CONTACT_LIST, vCard, hashKey);
    }

    public final boolean addAppointment(String vCalendar, String hashKey)
    {
        return addItem(PIM.EVENT_LIST, vCalendar, hashKey);
    }

    /** Adds the item to the packet; false when the packet is now full */
    private boolean addItem(int type, String item, String hashKey)
    {
        pendingType = type;
        pendingItems.addElement(item);
        pendingKeys.addElement(hashKey);
        return pendingItems.size() < PACKET_SIZE;
    }

    /**
     * Sends the pending packet; returns the server's reply lines, or null
     * when nothing is pending or the user cancelled.
     */
    public final String flushPendingBackup() throws StoreException
    {
        if (pendingItems.isEmpty() || cancel.isSet())
            return null;
        BaseRequest request = newRequest("backup");
        int count = pendingItems.size();
        request.addParam("type", "" + pendingType);
        request.addParam("count", "" + count);
        for (int i = 0; i < count; i++)
        {
            request.addParam("item" + i, (String) pendingItems.elementAt(i));
            request.addParam("key" + i, (String) pendingKeys.elementAt(i));
        }
        String reply = bytesToString(request.send(progress));
        pendingItems.removeAllElements();
        pendingKeys.removeAllElements();
        return reply;
    }

    /**
     * Fills out with the user's stored items of the type (1 contacts, 2 events).
     */
    public final void listItems(int type, Vector out) throws StoreException
    {
        BaseRequest request = newRequest("list");
        request.addParam("type", "" + type);
        byte[] answer = request.send(progress);
        try
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(answer));
            int count = dis.readInt();
            for (int i = 0; i < count && !cancel.isSet(); i++)
                out.addElement(dis.readUTF());
        }
        catch (IOException e)
        {
            throw new StoreException(e.toString());
        }
    }

    public static String replaceAll(String src, String find, String repl)
    {
        if (find.length() == 0)
            return src;
        StringBuffer sb = new StringBuffer(src.length());
        int start = 0;
        int pos;
        while ((pos = src.indexOf(find, start)) != -1)
        {
            sb.append(src.substring(start, pos)).append(repl);
            start = pos + find.length();
        }
        sb.append(src.substring(start));
        return sb.toString();
    }

    /** Adds each field of s to out, empty ones too */
    public static void splitString(String s, Vector out, char sep)
    {
        int start = 0;
        int pos;
        while ((pos = s.indexOf(sep, start)) != -1)
        {
            out.addElement(s.substring(start, pos));
            start = pos + 1;
        }
        out.addElement(s.substring(start));
    }

    /** Sorts a Vector of Strings */
    public static void sortVector(Vector v, boolean ascending)
    {
        int n = v.size();
        for (int i = 1; i < n; i++)
        {
            String s = (String) v.elementAt(i);
            int j = i - 1;
            while (j >= 0)
            {
                int cmp = ((String) v.elementAt(j)).compareTo(s);
                if (ascending ? cmp <= 0 : cmp >= 0)
                    break;
                v.setElementAt(v.elementAt(j), j + 1);
                j--;
            }
            v.setElementAt(s, j + 1);
        }
    }

    /**
     * Formats a date as yyyyMMdd'T'HHmmss in local time
     * (format 1, the only one the codec uses).
     */
    public static String formatDate(Date date, int format)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        StringBuffer sb = new StringBuffer(15);
        sb.append(cal.get(Calendar.YEAR));
        appendTwo(sb, cal.get(Calendar.MONTH) + 1);
        appendTwo(sb, cal.get(Calendar.DAY_OF_MONTH));
        sb.append('T');
        appendTwo(sb, cal.get(Calendar.HOUR_OF_DAY));
        appendTwo(sb, cal.get(Calendar.MINUTE));
        appendTwo(sb, cal.get(Calendar.SECOND));
        return sb.toString();
    }

    private static void appendTwo(StringBuffer sb, int value)
    {
        if (value < 10)
            sb.append('0');
        sb.append(value);
    }

    public static String bytesToString(byte[] data)
    {
        try
        {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return new String(data);
        }
    }

    public static byte[] stringToBytes(String s)
    {
        try
        {
            return s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return s.getBytes();
        }
    }
}
