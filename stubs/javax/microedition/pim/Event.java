/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

/** An entry of the calendar. The values are this stand-in's own. */
public interface Event extends PIMItem {

    // fields
    int SUMMARY = 201;
    int LOCATION = 202;
    int NOTE = 203;
    /** Date. */
    int START = 204;
    /** Date. */
    int END = 205;
    /** Int: seconds before START. */
    int ALARM = 206;
    /** Int: one of the CLASS_ values. */
    int CLASS = 207;

    // values of CLASS
    int CLASS_CONFIDENTIAL = 10;
    int CLASS_PRIVATE = 11;
    int CLASS_PUBLIC = 12;
}
