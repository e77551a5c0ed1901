/*
 * Callbacks through which a menu screen forwards commands, back presses and unsupported choices,
 * and obtains its select command.
 */
package UI;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public interface MenuListener{
    public void commandAction(Command c, Displayable d);
    public void handleBack();
    public void featureNotSupported(Displayable returnto);
    public Command get_selectItemCommand();
}
