/*
 * Sends one file as a multipart/form-data POST and returns the raw response, and also derives
 * display text and compact keys from PIM contacts and events. The constructor builds the whole
 * request body up front. execute then streams that body byte by byte, updates the ProgressTracker
 * and polls the OneShotFlag as it goes, so the caller can stop mid-transfer. The static helpers
 * need no instance. getDisplayText and getHashKey dispatch on whether the item is an Event or a
 * Contact, and hash keys are shortened by normalizeKey.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class HttpMultipartRequest {
    /**
     * The complete encoded body, built once in the constructor and sent unchanged by execute.
     */
    private byte[] requestBody = null;
    private String url = null;
    /**
     * Receives the total and done byte counts while execute sends and receives.
     */
    private ProgressTracker progress = null;
    /**
     * Polled before each byte sent and after each byte received; once it is set, execute stops
     * early.
     */
    private OneShotFlag cancelCheck = null;

    public HttpMultipartRequest(String url, Hashtable fields, String param,
            String filename, String mimeType, byte[] data,
            OneShotFlag cancelCheck, ProgressTracker progress)
            throws IOException {
        this.url = url;
        this.cancelCheck = cancelCheck;
        this.progress = progress;
        // Must equal the boundary named in the Content-Type header in execute, or the receiver
        // can't find the part limits in the body.
        String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        // the extra form fields are not sent, only the file part
        String top = buildPartHeader(boundary, null, param, filename,
                mimeType);
        // Closes the form: a CRLF after the file bytes, then the boundary with a trailing "--" and
        // a final CRLF.
        String bottom = "\r\n--" + boundary + "--\r\n";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // getBytes uses the platform default encoding, so non-ASCII param or file names depend on
        // the device charset.
        baos.write(top.getBytes());
        baos.write(data);
        baos.write(bottom.getBytes());
        this.requestBody = baos.toByteArray();
        baos.close();
    }

    /**
     * Each entry of a non-null fields map becomes its own text part closed by a boundary line, so
     * the file part always comes last. A null map yields just the opening boundary and the file
     * part header.
     */
    private static String buildPartHeader(String boundary, Hashtable fields,
            String param, String filename, String mimeType) {
        StringBuffer top = new StringBuffer("--").append(boundary).append(
                "\r\n");
        if (fields != null) {
            Enumeration e = fields.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = (String) fields.get(key);
                top.append("Content-Disposition: form-data; name=\"").append(
                        key).append("\"\r\n").append("\r\n").append(value)
                        .append("\r\n").append("--").append(boundary).append(
                                "\r\n");
            }
        }
        // The blank line that ends this header separates it from the file bytes the constructor
        // writes next.
        top.append("Content-Disposition: form-data; name=\"").append(param)
                .append("\"; filename=\"").append(filename)
                .append("\"\r\n").append("Content-Type: ").append(mimeType)
                .append("\r\n\r\n");
        return top.toString();
    }

    /**
     * Returns the whole response body. It returns null when cancelled during upload or when an
     * exception is thrown before the response is fully read. If cancelled while the response is
     * being read, it returns the bytes read so far.
     */
    public final byte[] execute() {
        HttpConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        byte[] returnValue = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Log.logWithTag("HttpMultipartRequest", "Hitting URL "
                    + this.url);
            connection = (HttpConnection) Connector.open(this.url);
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + "----------V2ymHFg03ehbqgZCaKO6jy");
            connection.setRequestMethod("POST");
            os = connection.openOutputStream();
            long bytesToSend = this.requestBody.length;
            // The total is set 20% above the body size so the response bytes, counted on after the
            // body, fit into the remainder. For a 1000-byte body the total is 1200, the upload
            // ends near 83%, and reading continues counting from 1000.
            this.progress.setTotalSize((long) (bytesToSend * 1.2));
            long bytesSent = 0L;
            // Each byte widens to int and write keeps its low eight bits, so negative bytes go out
            // unchanged.
            for (int i : this.requestBody) {
                // Cancelling here returns null, and the finally block still closes the connection
                // and the streams.
                if (this.cancelCheck.isSet()) {
                    return null;
                }
                os.write(i);
                // Reports the count before this byte, so the last value reported during upload is
                // length - 1.
                this.progress.setBytesDone(bytesSent++);
            }
            // All body bytes are pushed out before the response stream is opened.
            os.flush();
            is = connection.openInputStream();
            // Continues the count from the body length so progress keeps rising while the response
            // arrives.
            long bytesSoFar = this.requestBody.length;
            int read;
            while ((read = is.read()) != -1) {
                this.progress.setBytesDone(bytesSoFar++);
                // A cancel during the response returns what was buffered so far, without the byte
                // just read.
                if (this.cancelCheck.isSet()) {
                    returnValue = baos.toByteArray();
                    return returnValue;
                }
                baos.write(read);
            }
            returnValue = baos.toByteArray();
            // The status code is only logged, so error responses come back as the result like any
            // other body.
            Log.logWithTag("HttpMultipartRequest", "Response code is "
                    + connection.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns on cancel.
            try {
                baos.close();
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Leaves every field null; execute relies on the values set by the other constructor.
     */
    public HttpMultipartRequest() {
        this.requestBody = null;
        this.url = null;
        this.progress = null;
        this.cancelCheck = null;
    }

    /**
     * Picks the helper by the item's runtime type. list must be the matching EventList or
     * ContactList or the cast throws, and any other item type gives an empty string.
     */
    public static String getDisplayText(PIMItem item, PIMList list, DeviceInfo deviceInfo) {
        String key = "";
        if (item instanceof Event) {
            Event event = (Event) item;
            EventList eventList = (EventList) list;
            key = getEventDisplay(event, eventList);
        } else if (item instanceof Contact) {
            Contact contact = (Contact) item;
            ContactList contactList = (ContactList) list;
            key = getContactDisplay(contact, contactList, deviceInfo);
        }
        return key;
    }

    /**
     * Builds a readable name with a space between its parts. It uses NAME when the list supports
     * it, otherwise FORMATTED_NAME, otherwise it returns an empty string.
     */
    private static String getContactDisplay(Contact item,
            ContactList contactList, DeviceInfo deviceInfo) {
        String contact = "";
        // When the device flag is set, index 0 comes first. In JSR 75 index 0 is NAME_FAMILY and
        // index 1 is NAME_GIVEN, so family "Doe" and given "Jo" show as "Doe Jo" with the flag and
        // "Jo Doe" without.
        boolean reverseName = (deviceInfo.getDeviceFlags() & DeviceInfo.flagKnownDevice) != 0;
        if (contactList.isSupportedField(Contact.NAME)) {
            try {
                String[] nameArray = item.getStringArray(Contact.NAME, 0);
                if (reverseName) {
                    if (nameArray[0] != null) {
                        contact = contact + nameArray[0].trim();
                    }
                    if (nameArray[1] != null) {
                        contact = contact + " " + nameArray[1].trim();
                    }
                } else {
                    if (nameArray[1] != null) {
                        contact = contact + nameArray[1].trim();
                    }
                    if (nameArray[0] != null) {
                        // If only this part exists, the result starts with a space, which the
                        // final trim removes.
                        contact = contact + " " + nameArray[0].trim();
                    }
                }
            } catch (Exception ex) {
                // A missing NAME value or an array shorter than two throws; the error is logged
                // and whatever was built so far is kept.
                Log
                        .log("getContactNameForDisplay :: "
                                + "Exception thrown while getting name - "
                                + ex.toString());
            }
        } else if (contactList.isSupportedField(Contact.FORMATTED_NAME)) {
            try {
                String fnLine = item.getString(Contact.FORMATTED_NAME, 0);
                if (fnLine != null) {
                    contact = contact + fnLine.trim();
                }
            } catch (Exception ex) {
                Log
                        .log("getContactNameForDisplay :: "
                                + "Exception thrown while getting formatted name - "
                                + ex.toString());
            }
        }
        return contact.trim();
    }

    /**
     * Returns the trimmed summary, or an empty string when the list doesn't support SUMMARY or
     * reading it throws.
     */
    private static String getEventDisplay(Event item, EventList eventList) {
        String summary = "";
        if (eventList.isSupportedField(Event.SUMMARY)) {
            try {
                summary = item.getString(Event.SUMMARY, 0);
            } catch (Exception ex) {
                Log
                        .log("getEventDisplay :: "
                                + "Exception thrown while getting summary - "
                                + ex.toString());
            }
        }
        return summary.trim();
    }

    /**
     * Builds a compact key from the item's contents. Commas become semicolons, then normalizeKey
     * cuts the length and drops spaces. Items that are neither Events nor Contacts give an empty
     * key.
     */
    public static String getHashKey(PIMItem item, PIMList list, DeviceInfo deviceInfo) {
        String key = "";
        if (item instanceof Event) {
            Event event = (Event) item;
            EventList eventList = (EventList) list;
            key = getEventHashKey(event, eventList);
        } else if (item instanceof Contact) {
            Contact contact = (Contact) item;
            ContactList contactList = (ContactList) list;
            key = getContactHashKey(contact, contactList, deviceInfo);
        }
        // Contact keys were already normalized in getContactHashKey and are at most 20 characters
        // long, so this second pass changes only commas.
        key = key.replace(',', ';');
        return normalizeKey(key);
    }

    /**
     * Concatenates the unspaced name, the first phone number and the first email address (each
     * list is sorted first), then normalizes the result. An unsupported field or a read error just
     * leaves that piece out.
     */
    private static String getContactHashKey(Contact item,
            ContactList contactList, DeviceInfo deviceInfo) {
        String contact = "";
        contact = contact + getContactName(item, contactList, deviceInfo);
        if (contactList.isSupportedField(Contact.TEL)) {
            try {
                int telCount = item.countValues(Contact.TEL);
                Vector telCache = new Vector();
                String phone = null;
                // Null entries are skipped, so a contact whose TEL values are all null adds
                // nothing.
                for (int i = 0; i < telCount; i++) {
                    phone = item.getString(Contact.TEL, i);
                    if (phone != null) {
                        telCache.addElement(phone.trim());
                    }
                }
                // Because of the sort, the number used is the first in sorted order, not the first
                // as stored on the device.
                BackupClient.sortVector(telCache, true);
                if (!telCache.isEmpty()) {
                    contact = contact + ((String) telCache.firstElement());
                }
            } catch (Exception ex) {
                Log.log("getContactHashKey :: " + "Exception thrown while getting tel - " + ex.toString());
            }
        }
        if (contactList.isSupportedField(Contact.EMAIL)) {
            try {
                int emailCount = item.countValues(Contact.EMAIL);
                Vector emailCache = new Vector();
                String email = null;
                for (int i = 0; i < emailCount; i++) {
                    email = item.getString(Contact.EMAIL, i);
                    if (email != null) {
                        emailCache.addElement(email.trim());
                    }
                }
                BackupClient.sortVector(emailCache, true);
                if (!emailCache.isEmpty()) {
                    contact = contact + ((String) emailCache.firstElement());
                }
            } catch (Exception ex) {
                Log.log("getContactHashKey :: " + "Exception thrown while getting email - " + ex.toString());
            }
        }
        return normalizeKey(contact);
    }

    /**
     * Uses the same field choice and ordering as getContactDisplay but joins the parts without a
     * space, for example "JoDoe".
     */
    private static String getContactName(Contact item, ContactList contactList, DeviceInfo deviceInfo) {
        String contact = "";
        boolean reverseName = (deviceInfo.getDeviceFlags() & DeviceInfo.flagKnownDevice) != 0;
        if (contactList.isSupportedField(Contact.NAME)) {
            try {
                String[] nameArray = item.getStringArray(Contact.NAME, 0);
                if (reverseName) {
                    if (nameArray[0] != null) {
                        contact = contact + nameArray[0].trim();
                    }
                    if (nameArray[1] != null) {
                        contact = contact + nameArray[1].trim();
                    }
                } else {
                    if (nameArray[1] != null) {
                        contact = contact + nameArray[1].trim();
                    }
                    if (nameArray[0] != null) {
                        contact = contact + nameArray[0].trim();
                    }
                }
            } catch (Exception ex) {
                Log.log("getName :: " + "Exception thrown while getting name - " + ex.toString());
            }
        } else if (contactList.isSupportedField(Contact.FORMATTED_NAME)) {
            try {
                String fnLine = item.getString(Contact.FORMATTED_NAME, 0);
                if (fnLine != null) {
                    contact = contact + fnLine.trim();
                }
            } catch (Exception ex) {
                Log.log("getName :: " + "Exception thrown while getting formatted name - "
                        + ex.toString());
            }
        }
        return contact.trim();
    }

    /**
     * Joins three decimal numbers with no separator: the sum of the summary's character codes, the
     * sum of the note's character codes and the start time in seconds.
     */
    private static String getEventHashKey(Event item, PIMList eventList) {
        String summary = "";
        if (eventList.isSupportedField(Event.SUMMARY)) {
            try {
                String sumLine = item.getString(Event.SUMMARY, 0);
                // A null summary throws here; the error is logged and this piece is skipped.
                int length = sumLine.length();
                long sum = 0L;
                for (int i = 0; i < length; i++) {
                    // Sums character codes, so "Ab" gives 65 + 98 = 163, and reordered text such
                    // as "bA" gives the same value.
                    sum += sumLine.charAt(i);
                }
                String tempHash = Long.toString(sum);
                summary = summary + tempHash;
            } catch (Exception ex) {
                Log.log("getEventHashKey :: " + "Exception thrown while getting summary - "
                        + ex.toString());
            }
        }
        if (eventList.isSupportedField(Event.NOTE)) {
            try {
                String noteLine = item.getString(Event.NOTE, 0);
                int length = noteLine.length();
                long sum = 0L;
                for (int i = 0; i < length; i++) {
                    sum += noteLine.charAt(i);
                }
                String tempHash = Long.toString(sum);
                summary = summary + tempHash;
            } catch (Exception ex) {
                Log.log("getEventHashKey :: " + "Exception thrown while getting note - " + ex.toString());
            }
        }
        if (eventList.isSupportedField(Event.START)) {
            try {
                // getDate gives milliseconds since the epoch; dividing by 1000 drops sub-second
                // differences.
                long sum = item.getDate(Event.START, 0) / 1000L;
                String tempHash = Long.toString(sum);
                summary = summary + tempHash;
            } catch (Exception ex) {
                Log.log("getEventHashKey :: " + "Exception thrown while getting start time - "
                        + ex.toString());
            }
        }
        return summary;
    }

    /**
     * A key longer than 20 characters is cut to its first 19; a key of exactly 20 is kept whole.
     * Spaces are removed after cutting, so a key with spaces can end up shorter than 19.
     */
    private static String normalizeKey(String key) {
        if (key.length() > 20) {
            key = key.substring(0, 19);
        }
        key = BackupClient.replaceAll(key, " ", "");
        return key;
    }
}
