/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. It holds real items in text files.
 *
 * Storage: the folder named by the system property pim.dir (default: "pim" in the working
 * directory), contacts in contacts.txt, calendar events in events.txt, UTF-8 text:
 * - items are separated by one or more blank lines; a line starting with # is a comment;
 * - one value per line: FIELD[;ATTR...]=value
 *   contact fields: NAME ADDR FORMATTED_NAME TEL EMAIL ORG TITLE URL NOTE BIRTHDAY UID
 *   event fields:   SUMMARY LOCATION NOTE START END ALARM CLASS
 *   both:           CATEGORIES=Family;Work
 *   TEL, EMAIL, ADDR and URL may be given more than once, the other fields once;
 * - attributes (contacts): HOME WORK CELL FAX PAGER SMS AUTO OTHER PREF, e.g. TEL;CELL;PREF=+44 20 7946 0000
 * - NAME=Family;Given;Other;Prefix;Suffix  ADDR=PO box;Extra;Street;City;Region;Postcode;Country
 *   (trailing parts may be left out);
 * - dates (BIRTHDAY, START, END), local time: 2026-12-24, 2026-12-24 18:00 or 2026-12-24 18:00:30;
 * - ALARM: seconds before START; CLASS: PUBLIC, PRIVATE or CONFIDENTIAL;
 * - in a value \n is a line break, \\ a backslash, \; a ';' inside a NAME/ADDR part or a category.
 * Example of contacts.txt:
 *   NAME=Smith;Anna
 *   TEL;CELL=+44 20 7946 0000
 *   EMAIL=anna@example.org
 *
 *   NAME=Brown;Tom
 *   BIRTHDAY=1980-05-17
 * Example of events.txt:
 *   SUMMARY=Christmas dinner
 *   START=2026-12-24 18:00
 *   ALARM=600
 *   CATEGORIES=Family
 */
package javax.microedition.pim;

import java.io.File;

/** Entry point: opens the contact list or the event list. */
public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;

    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 2;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /** The mode is not enforced. */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        File dir = new File(System.getProperty("pim.dir", "pim"));
        if (pimListType == CONTACT_LIST)
            return new TextList.Contacts(new File(dir, "contacts.txt"));
        if (pimListType == EVENT_LIST)
            return new TextList.Events(new File(dir, "events.txt"));
        throw new PIMException("unknown PIM list type " + pimListType);
    }
}
