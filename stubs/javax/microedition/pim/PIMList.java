/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/** A list of contacts or events, kept in a text file. */
public interface PIMList {

    /** The items in the file at this moment. */
    Enumeration<PIMItem> items() throws PIMException;

    /** Nothing to release: every read and commit goes to the file directly. */
    void close() throws PIMException;

    boolean isSupportedField(int field);

    /** One of the data-type constants of PIMItem. */
    int getFieldDataType(int field);

    /** Number of parts in a string-array field (NAME, ADDR). */
    int stringArraySize(int field);

    /** -1: any number of categories. */
    int maxCategories();
}
