/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The one item class behind Contact and Event: values in memory, stored by commit(). */
class TextItem implements PIMItem {

    static final class ContactItem extends TextItem implements Contact {
        ContactItem(TextList list) {
            super(list);
        }
    }

    static final class EventItem extends TextItem implements Event {
        EventItem(TextList list) {
            super(list);
        }
    }

    /** One value of a field. */
    private static final class Value {
        final int attributes;
        final Object data;

        Value(int attributes, Object data) {
            this.attributes = attributes;
            this.data = data;
        }
    }

    private final TextList list;
    private final Map<Integer, List<Value>> values = new LinkedHashMap<>();
    private final List<String> categories = new ArrayList<>();
    /** Position of the item in its file, -1 while it is not stored. */
    int block = -1;

    TextItem(TextList list) {
        this.list = list;
    }

    public int[] getFields() {
        int[] fields = new int[values.size()];
        int i = 0;
        for (int field : values.keySet())
            fields[i++] = field;
        return fields;
    }

    public int countValues(int field) {
        List<Value> l = values.get(field);
        return l == null ? 0 : l.size();
    }

    private Value value(int field, int index) {
        if (index < 0 || index >= countValues(field))
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        return values.get(field).get(index);
    }

    public int getAttributes(int field, int index) {
        return value(field, index).attributes;
    }

    public PIMList getPIMList() {
        return list;
    }

    public String[] getCategories() {
        return categories.toArray(new String[0]);
    }

    public String getString(int field, int index) {
        return (String) value(field, index).data;
    }

    public String[] getStringArray(int field, int index) {
        return ((String[]) value(field, index).data).clone();
    }

    public int getInt(int field, int index) {
        return (Integer) value(field, index).data;
    }

    public long getDate(int field, int index) {
        return (Long) value(field, index).data;
    }

    /** Adds a value after checking the field's type and how many values it may hold. */
    private void add(int field, int attributes, int type, Object data) {
        if (!list.isSupportedField(field) || list.getFieldDataType(field) != type)
            throw new IllegalArgumentException("field " + field + " does not take this type of value");
        List<Value> l = values.computeIfAbsent(field, f -> new ArrayList<>());
        if (!l.isEmpty() && !list.isMultiValued(field))
            throw new FieldFullException("field " + field + " holds one value only");
        l.add(new Value(attributes, data));
    }

    public void addString(int field, int attributes, String value) {
        add(field, attributes, STRING, value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        add(field, attributes, STRING_ARRAY, value.clone());
    }

    public void addInt(int field, int attributes, int value) {
        add(field, attributes, INT, value);
    }

    public void addDate(int field, int attributes, long value) {
        add(field, attributes, DATE, value);
    }

    public void addBoolean(int field, int attributes, boolean value) {
        add(field, attributes, BOOLEAN, value);
    }

    public void addToCategory(String category) {
        if (!categories.contains(category))
            categories.add(category);
    }

    public void commit() throws PIMException {
        list.store(this);
    }
}
