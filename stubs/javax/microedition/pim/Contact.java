/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

/** An entry of the address book. The values are this stand-in's own. */
public interface Contact extends PIMItem {

    // fields
    /** String array of 5: family name, given name, other names, prefix, suffix. */
    int NAME = 101;
    /** String array of 7: PO box, extra, street, city, region, postcode, country. */
    int ADDR = 102;
    int FORMATTED_NAME = 103;
    int TEL = 104;
    int EMAIL = 105;
    int ORG = 106;
    int TITLE = 107;
    int URL = 108;
    int NOTE = 109;
    /** Date. */
    int BIRTHDAY = 110;
    int UID = 111;

    // attributes of a value: powers of two, ATTR_WORK the highest
    int ATTR_AUTO = 1;
    int ATTR_FAX = 2;
    int ATTR_HOME = 4;
    int ATTR_MOBILE = 8;
    int ATTR_OTHER = 16;
    int ATTR_PAGER = 32;
    int ATTR_PREFERRED = 64;
    int ATTR_SMS = 128;
    int ATTR_WORK = 256;
}
