/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

/** A value was added to a field that already holds all the values it can hold. */
public class FieldFullException extends RuntimeException {

    public FieldFullException(String message) {
        super(message);
    }
}
