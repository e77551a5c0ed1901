/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** A contact or event list kept in a text file: reads it for items(), rewrites it on commit(). */
class TextList implements PIMList {

    static final class Contacts extends TextList implements ContactList {
        Contacts(File file) {
            super(PIM.CONTACT_LIST, file);
        }

        public Contact createContact() {
            return new TextItem.ContactItem(this);
        }
    }

    static final class Events extends TextList implements EventList {
        Events(File file) {
            super(PIM.EVENT_LIST, file);
        }

        public Event createEvent() {
            return new TextItem.EventItem(this);
        }
    }

    /** Attribute names in the file, in the order they are written. */
    private static final Map<String, Integer> ATTRS = new LinkedHashMap<>();
    static {
        ATTRS.put("HOME", Contact.ATTR_HOME);
        ATTRS.put("WORK", Contact.ATTR_WORK);
        ATTRS.put("CELL", Contact.ATTR_MOBILE);
        ATTRS.put("FAX", Contact.ATTR_FAX);
        ATTRS.put("PAGER", Contact.ATTR_PAGER);
        ATTRS.put("SMS", Contact.ATTR_SMS);
        ATTRS.put("AUTO", Contact.ATTR_AUTO);
        ATTRS.put("OTHER", Contact.ATTR_OTHER);
        ATTRS.put("PREF", Contact.ATTR_PREFERRED);
    }

    private static final String[] CLASS_NAMES = {"CONFIDENTIAL", "PRIVATE", "PUBLIC"};
    private static final int[] CLASS_CODES = {Event.CLASS_CONFIDENTIAL, Event.CLASS_PRIVATE, Event.CLASS_PUBLIC};

    private final int type;
    private final File file;
    private final Map<String, Integer> codes = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, Integer> types = new HashMap<>();
    private final Set<Integer> multiValued = new HashSet<>();

    TextList(int type, File file) {
        this.type = type;
        this.file = file;
        if (type == PIM.CONTACT_LIST) {
            field("NAME", Contact.NAME, PIMItem.STRING_ARRAY, false);
            field("ADDR", Contact.ADDR, PIMItem.STRING_ARRAY, true);
            field("FORMATTED_NAME", Contact.FORMATTED_NAME, PIMItem.STRING, false);
            field("TEL", Contact.TEL, PIMItem.STRING, true);
            field("EMAIL", Contact.EMAIL, PIMItem.STRING, true);
            field("ORG", Contact.ORG, PIMItem.STRING, false);
            field("TITLE", Contact.TITLE, PIMItem.STRING, false);
            field("URL", Contact.URL, PIMItem.STRING, true);
            field("NOTE", Contact.NOTE, PIMItem.STRING, false);
            field("BIRTHDAY", Contact.BIRTHDAY, PIMItem.DATE, false);
            field("UID", Contact.UID, PIMItem.STRING, false);
        } else {
            field("SUMMARY", Event.SUMMARY, PIMItem.STRING, false);
            field("LOCATION", Event.LOCATION, PIMItem.STRING, false);
            field("NOTE", Event.NOTE, PIMItem.STRING, false);
            field("START", Event.START, PIMItem.DATE, false);
            field("END", Event.END, PIMItem.DATE, false);
            field("ALARM", Event.ALARM, PIMItem.INT, false);
            field("CLASS", Event.CLASS, PIMItem.INT, false);
        }
    }

    private void field(String name, int code, int dataType, boolean multi) {
        codes.put(name, code);
        names.put(code, name);
        types.put(code, dataType);
        if (multi)
            multiValued.add(code);
    }

    public boolean isSupportedField(int field) {
        return types.containsKey(field);
    }

    public int getFieldDataType(int field) {
        Integer t = types.get(field);
        if (t == null)
            throw new IllegalArgumentException("field " + field + " is not in this list");
        return t;
    }

    public int stringArraySize(int field) {
        if (field == Contact.NAME && type == PIM.CONTACT_LIST)
            return 5;
        if (field == Contact.ADDR && type == PIM.CONTACT_LIST)
            return 7;
        throw new IllegalArgumentException("field " + field + " is not a string array");
    }

    public int maxCategories() {
        return -1;
    }

    boolean isMultiValued(int field) {
        return multiValued.contains(field);
    }

    public void close() throws PIMException {
    }

    public Enumeration<PIMItem> items() throws PIMException {
        Vector<PIMItem> items = new Vector<>();
        List<List<String>> blocks = readBlocks();
        for (int b = 0; b < blocks.size(); b++) {
            TextItem item = type == PIM.CONTACT_LIST ? new TextItem.ContactItem(this) : new TextItem.EventItem(this);
            item.block = b;
            boolean hasValues = false;
            for (String line : blocks.get(b)) {
                if (line.trim().startsWith("#"))
                    continue;
                try {
                    parseLine(item, line);
                } catch (RuntimeException | ParseException e) {
                    throw new PIMException(file + ": cannot read line \"" + line + "\": " + e.getMessage());
                }
                hasValues = true;
            }
            if (hasValues)
                items.addElement(item);
        }
        return items.elements();
    }

    /** Writes the item in its place in the file, or at the end for a new item. */
    void store(TextItem item) throws PIMException {
        List<List<String>> blocks = readBlocks();
        List<String> lines = format(item);
        if (item.block >= 0 && item.block < blocks.size()) {
            blocks.set(item.block, lines);
        } else {
            item.block = blocks.size();
            blocks.add(lines);
        }
        StringBuilder text = new StringBuilder();
        for (List<String> block : blocks) {
            if (text.length() > 0)
                text.append('\n');
            for (String line : block)
                text.append(line).append('\n');
        }
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new PIMException("cannot write " + file + ": " + e);
        }
    }

    /** The file's lines grouped by blank lines; no file: no blocks. */
    private List<List<String>> readBlocks() throws PIMException {
        List<List<String>> blocks = new ArrayList<>();
        if (!file.exists())
            return blocks;
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e);
        }
        List<String> block = null;
        for (String line : lines) {
            if (line.trim().length() == 0) {
                block = null;
            } else {
                if (block == null) {
                    block = new ArrayList<>();
                    blocks.add(block);
                }
                block.add(line);
            }
        }
        return blocks;
    }

    private void parseLine(TextItem item, String line) throws ParseException {
        int eq = line.indexOf('=');
        if (eq < 0)
            throw new IllegalArgumentException("no '='");
        String[] head = line.substring(0, eq).split(";");
        String name = head[0].trim().toUpperCase();
        String value = line.substring(eq + 1).trim();
        if (name.equals("CATEGORIES")) {
            for (String category : parts(value, true))
                if (category.length() > 0)
                    item.addToCategory(category);
            return;
        }
        Integer field = codes.get(name);
        if (field == null)
            throw new IllegalArgumentException("unknown field " + name);
        int attributes = PIMItem.ATTR_NONE;
        for (int i = 1; i < head.length; i++) {
            Integer a = ATTRS.get(head[i].trim().toUpperCase());
            if (a == null)
                throw new IllegalArgumentException("unknown attribute " + head[i]);
            attributes |= a;
        }
        switch (getFieldDataType(field)) {
            case PIMItem.STRING:
                item.addString(field, attributes, parts(value, false).get(0));
                break;
            case PIMItem.STRING_ARRAY:
                List<String> parts = parts(value, true);
                String[] array = new String[stringArraySize(field)];
                if (parts.size() > array.length)
                    throw new IllegalArgumentException("more than " + array.length + " parts");
                for (int i = 0; i < parts.size(); i++)
                    array[i] = parts.get(i).length() == 0 ? null : parts.get(i);
                item.addStringArray(field, attributes, array);
                break;
            case PIMItem.DATE:
                item.addDate(field, attributes, dateFormat(value.length()).parse(value).getTime());
                break;
            default: // INT
                item.addInt(field, attributes, field == Event.CLASS ? classCode(value) : Integer.parseInt(value));
        }
    }

    private List<String> format(TextItem item) {
        List<String> lines = new ArrayList<>();
        for (int field : item.getFields()) {
            for (int i = 0; i < item.countValues(field); i++) {
                StringBuilder line = new StringBuilder(names.get(field));
                int attributes = item.getAttributes(field, i);
                for (Map.Entry<String, Integer> a : ATTRS.entrySet())
                    if ((attributes & a.getValue()) != 0)
                        line.append(';').append(a.getKey());
                line.append('=');
                switch (getFieldDataType(field)) {
                    case PIMItem.STRING:
                        line.append(escape(item.getString(field, i), false));
                        break;
                    case PIMItem.STRING_ARRAY:
                        String[] array = item.getStringArray(field, i);
                        int n = array.length;
                        while (n > 0 && (array[n - 1] == null || array[n - 1].length() == 0))
                            n--; // leave out empty trailing parts
                        for (int k = 0; k < n; k++)
                            line.append(k > 0 ? ";" : "").append(array[k] == null ? "" : escape(array[k], true));
                        break;
                    case PIMItem.DATE:
                        line.append(formatDate(item.getDate(field, i)));
                        break;
                    default: // INT
                        int v = item.getInt(field, i);
                        line.append(field == Event.CLASS ? className(v) : Integer.toString(v));
                }
                lines.add(line.toString());
            }
        }
        String[] categories = item.getCategories();
        if (categories.length > 0) {
            StringBuilder line = new StringBuilder("CATEGORIES=");
            for (int k = 0; k < categories.length; k++)
                line.append(k > 0 ? ";" : "").append(escape(categories[k], true));
            lines.add(line.toString());
        }
        if (lines.isEmpty())
            lines.add("# empty item"); // keeps the item's place in the file
        return lines;
    }

    /** Undoes the escapes \n \\ \; and, if split, cuts at the other ';'. */
    private static List<String> parts(String s, boolean split) {
        List<String> parts = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                b.append(next == 'n' ? '\n' : next);
            } else if (c == ';' && split) {
                parts.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        parts.add(b.toString());
        return parts;
    }

    private static String escape(String s, boolean part) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\')
                b.append("\\\\");
            else if (c == '\n')
                b.append("\\n");
            else if (c == ';' && part)
                b.append("\\;");
            else if (c != '\r')
                b.append(c);
        }
        return b.toString();
    }

    /** Date, date and minutes, or date and seconds, by the length of the text. */
    private static SimpleDateFormat dateFormat(int length) {
        String pattern = length <= 10 ? "yyyy-MM-dd" : length <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f;
    }

    /** The shortest form that keeps the time to the second. */
    private static String formatDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int length = c.get(Calendar.SECOND) != 0 ? 19
                : c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0 ? 16 : 10;
        return dateFormat(length).format(c.getTime());
    }

    private static int classCode(String name) {
        for (int i = 0; i < CLASS_NAMES.length; i++)
            if (CLASS_NAMES[i].equalsIgnoreCase(name))
                return CLASS_CODES[i];
        return Integer.parseInt(name);
    }

    private static String className(int code) {
        for (int i = 0; i < CLASS_CODES.length; i++)
            if (CLASS_CODES[i] == code)
                return CLASS_NAMES[i];
        return Integer.toString(code);
    }
}
