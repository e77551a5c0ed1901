package unnamed;

import javax.microedition.io.file.FileSystemListener;

import UI.StatusListener;

/**
 * class RootListener
 *
 * Listens for file system roots being added or removed, and hands the
 * texts of the running task to its wait screen.
 */
public final class RootListener implements FileSystemListener
{
    /** Status screen of the running task, set by WaitCanvas.startTask() */
    private static volatile StatusListener listener = null;

    public static void setListener(StatusListener current)
    {
        listener = current;
    }

    /**
     * A root was added or removed: look for the best root again.
     */
    public final void rootChanged(int state, String rootName)
    {
        FileUtil.resetRootPath();
    }

    /** Shows a progress line */
    public static void showStatus(String text, boolean warning)
    {
        StatusListener l = listener;
        if (l != null)
            l.notifyStatus(text, warning);
    }

    public static void showInfo(String text, boolean warning)
    {
        showStatus(text, warning);
    }

    public static void showWarning(String text, boolean warning)
    {
        showStatus(text, warning);
    }

    /** Shows a final message, answered with OK */
    public static void showMessage(String text, boolean warning)
    {
        StatusListener l = listener;
        if (l != null)
            l.notifyCompletion(text, warning);
    }
}
