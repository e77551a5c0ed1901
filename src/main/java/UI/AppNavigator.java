package UI;

import javax.microedition.lcdui.Displayable;

public interface AppNavigator{
    public void displayMainMenu();
    public void displayLastMenu();
    public void exitMIDlet();
    /**
     * Implicitly public like the others, and accepts any lcdui Displayable, not only canvases.
     */
    void setCurrentDisplay(Displayable canvas);
    public void tasksCompleted();
}
