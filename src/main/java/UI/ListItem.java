package UI;

/**
 * One input field of a TextInputForm.
 */
final class ListItem {
    /** Label of the field */
    String label;
    /** Initial text */
    String initialText;
    /** Index of the field, the key of the value */
    int index;
    /** Maximum length */
    int maxLength;
    /** True for a numeric field */
    boolean numeric;

    ListItem(String label, String initialText, int index, int maxLength, boolean numeric) {
        this.label = label;
        this.initialText = initialText;
        this.index = index;
        this.maxLength = maxLength;
        this.numeric = numeric;
    }
}
