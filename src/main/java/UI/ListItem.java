package UI;

/**
 * One input field of a TextInputForm.
 */
final class ListItem {
    /** Label of the field */
    String body;
    /** Initial text */
    String title;
    /** Index of the field, the key of the value */
    int priority;
    /** Maximum length */
    int size;
    /** True for a numeric field */
    boolean enabled;

    ListItem(String body, String title, int priority, int size, boolean enabled) {
        this.body = body;
        this.title = title;
        this.priority = priority;
        this.size = size;
        this.enabled = enabled;
    }
}
