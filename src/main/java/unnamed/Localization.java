package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of the user interface in the chosen language.
 * They are read from /strings/<code>.txt (UTF-8): lines Key=Text,
 * "\n" in a text is a line break, lines starting with # are comments.
 */
public final class Localization {
    private static Hashtable strings = new Hashtable();

    /**
     * Loads the texts of a language.
     * @param code a language code such as "en" or "pt_BR"; "" means English
     */
    public static void loadLocale(String code) {
        if (code == null || code.length() == 0) {
            code = "en";
        }
        Hashtable table = new Hashtable(150);
        try {
            InputStream is = Localization.class.getResourceAsStream("/strings/" + code + ".txt");
            if (is == null) {
                // no texts for this language: English
                is = Localization.class.getResourceAsStream("/strings/en.txt");
            }
            if (is != null) {
                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                StringBuffer line = new StringBuffer();
                int c;
                do {
                    c = reader.read();
                    if (c == '\n' || c == -1) {
                        addLine(table, line.toString());
                        line.setLength(0);
                    } else if (c != '\r' && c != 0xFEFF) {
                        line.append((char) c);
                    }
                } while (c != -1);
                reader.close();
            }
        } catch (Exception e) {
            Log.log("Localization :: texts of " + code + " not read - " + e.toString());
        }
        strings = table;
    }

    /** Adds one Key=Text line to the table */
    private static void addLine(Hashtable table, String line) {
        int eq = line.indexOf('=');
        if (line.startsWith("#") || eq <= 0) {
            return;
        }
        String text = line.substring(eq + 1);
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                buf.append('\n');
                i++;
            } else {
                buf.append(ch);
            }
        }
        table.put(line.substring(0, eq).trim(), buf.toString());
    }

    /**
     * @return the text of key, or the key itself when it has no text
     */
    public static String getString(String key) {
        String text = (String) strings.get(key);
        return (text == null) ? key : text;
    }

    /**
     * @return the text of key with {0}, {1}, ... replaced by args[0], args[1], ...
     */
    public static String format(String key, String[] args) {
        String text = getString(key);
        StringBuffer buf = new StringBuffer(text.length() + 32);
        int pos = 0;
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            int end = (ch == '{') ? text.indexOf('}', pos) : -1;
            if (end > pos + 1) {
                int n = -1;
                try {
                    n = Integer.parseInt(text.substring(pos + 1, end));
                } catch (NumberFormatException e) {
                }
                if (n >= 0 && args != null && n < args.length) {
                    if (args[n] != null) {
                        buf.append(args[n]);
                    }
                    pos = end + 1;
                    continue;
                }
            }
            buf.append(ch);
            pos++;
        }
        return buf.toString();
    }
}
