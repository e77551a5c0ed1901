/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

/** The phone's address book. */
public interface ContactList extends PIMList {

    /** A new empty contact of this list; it is stored by its commit(). */
    Contact createContact();
}
