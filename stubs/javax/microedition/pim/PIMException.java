/*
 * Stand-in for the phone's PIM (JSR-75 javax.microedition.pim), written for this project
 * so that the MIDlet runs on the desktop emulator. See PIM.java for the storage format.
 */
package javax.microedition.pim;

/** A PIM list cannot be opened, read or written. */
public class PIMException extends Exception {

    public PIMException() {
    }

    public PIMException(String message) {
        super(message);
    }
}
