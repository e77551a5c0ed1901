/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

/**
 * A contact or an event: fields (int codes of Contact or Event), each holding one or more
 * values with an attribute mask, plus a set of categories.
 */
public interface PIMItem {

    // data types of fields (PIMList.getFieldDataType)
    int BINARY = 1;
    int BOOLEAN = 2;
    int DATE = 3;
    int INT = 4;
    int STRING = 5;
    int STRING_ARRAY = 6;

    /** No attribute. */
    int ATTR_NONE = 0;

    /** The fields that hold at least one value. */
    int[] getFields();

    int countValues(int field);

    int getAttributes(int field, int index);

    PIMList getPIMList();

    /** The categories; an empty array when none. */
    String[] getCategories();

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    int getInt(int field, int index);

    /** Milliseconds since 1970. */
    long getDate(int field, int index);

    void addString(int field, int attributes, String value);

    void addStringArray(int field, int attributes, String[] value);

    void addInt(int field, int attributes, int value);

    void addDate(int field, int attributes, long value);

    void addBoolean(int field, int attributes, boolean value);

    void addToCategory(String category);

    /** Writes the item to its list's file: a new item is added at the end, an item read from the file replaces itself. */
    void commit() throws PIMException;
}
