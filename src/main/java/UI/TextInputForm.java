package UI;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.ActivationTask;
import unnamed.Localization;

/**
 * Form used to display an input screen with one or more input fields.
 */
public final class TextInputForm implements CommandListener {

    private Command okCommand = null;
    private Command clearCommand = null;
    private Command cancelCommand = null;

    /**
     * Commands are created once and then compared by identity in commandAction.
     */
    private Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command(Localization.getString("Ok"), Command.OK, 1);
        }

        return okCommand;
    }

    private Command getClearCommand() {
        if (clearCommand == null) {
            // Clear uses type CANCEL and Cancel uses EXIT, so the device places them by those
            // types.
            clearCommand = new Command(Localization.getString("Clear"), Command.CANCEL, 1);
        }

        return clearCommand;
    }

    private Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command(Localization.getString("Cancel"), Command.EXIT, 1);
        }

        return cancelCommand;
    }

    /** The form */
    private Form form = null;

    /** Callback invoked when the form is submitted */
    private ActivationTask callback = null;

    /** map form index to server index */
    private Hashtable fieldIndexes = null;

    /** map server index to form index */
    private Hashtable fieldPositions = null;

    /**
     * Create a new form
     *
     * @param submitCallback The callback to invoke when the OK button is pressed
     * @param name The form name
     */
    public TextInputForm(final ActivationTask submitCallback, final String name) {
        callback = submitCallback;
        // Two inverse maps: form position to server index, and server index to form position.
        fieldIndexes = new Hashtable(5);
        fieldPositions = new Hashtable(5); // server index -> displayed index
        form = new Form(name);
        form.addCommand(getOkCommand());
        form.addCommand(getClearCommand());
        form.addCommand(getCancelCommand());
        form.setCommandListener(this);
    }

    /**
     * Add a input field to this form
     *
     * @param name The field's name
     * @param initialValue The prefilled value
     * @param index The index of the field, the key of its value
     * @param maxLength The maximum length
     * @param numeric True for a numeric field, false otherwise
     */
    public final void addField(final String name, final String initialValue,
                               final int index, final int maxLength,
                               final boolean numeric) {
        ListItem item = new ListItem(name, initialValue, index, maxLength,
                                             numeric);

        // form position -> server index
        fieldIndexes.put(new Integer(form.size()), new Integer(item.index));

        // server field number -> form position
        fieldPositions.put(new Integer(item.index),
                           new Integer(form.size()));

        int inputType = TextField.NON_PREDICTIVE;

        if (item.numeric) {
            inputType = TextField.NON_PREDICTIVE | TextField.NUMERIC;
        }

        // Server indexes 1 and 2 are always masked as password fields.
        if ((item.index == 1)
                || (item.index == 2)) {
            inputType |= TextField.PASSWORD;
        }

        form.append(new TextField(item.label, item.initialText, item.maxLength, inputType));
    }

    /**
     * Callback when the user submits the form
     *
     * @param c The submit command
     * @param s The displayable
     */
    public final void commandAction(final Command c, final Displayable s) {
        if (c == getCancelCommand()) {
            callback.goBack();
        } else if (c == getClearCommand()) {
            // Clears the fields only. The callback is not told.
            for (int i = 0; i < form.size(); i++) {
                TextField item = (TextField) form.get(i);
                item.setString("");
            }
        } else if (c == getOkCommand()) {
            boolean allValid = true;

            // Every field is validated, even after one fails, so validateInput sees them all.
            for (int i = 0; i < form.size(); i++) {
                TextField item = (TextField) form.get(i);
                // Assumes every form item is a TextField added through addField.
                if (!callback.validateInput(((Integer)fieldIndexes.get(new Integer(i))).intValue(), item.getString())) {
                    allValid = false;
                }
            }

            if (allValid) {
                // The form stays open until all fields validate.
                callback.stopWaiting();
            }
        }
    }

    /**
     * Display the form to the user
     */
    public final void submitForm() {
        callback.showScreen(form);
    }

    /**
     * Retrieve the current value of a field in the form
     *
     * @param index The index of the field, counting from zero
     * @return The value of the field, or null if the specified index is invalid
     */
    public final String getFieldValue(final int index) {
        // Looks up by server index, not form position. With a duplicate index, only the field
        // added last can be read.
        Object val = fieldPositions.get(new Integer(index));

        if (val == null) {
            return null;
		}

        TextField t = (TextField) form.get(((Integer) val).intValue());

        return t.getString();
    }

}
