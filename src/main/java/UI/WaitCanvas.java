package UI;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Localization;
import unnamed.Log;
import unnamed.RootListener;

/**
 * Screen of a running task: the logo, the task's current text and a
 * progress bar that RefreshThread animates. It also asks the task's
 * questions (Yes/No) and shows its final texts (OK).
 */
public final class WaitCanvas extends Canvas implements StatusListener, CommandListener {

    // kinds of text shown: progress line, question, final text
    private static final int STATUS = 0;
    private static final int QUESTION = 1;
    private static final int FINAL = 2;
    /** Positions of the block moving across the progress bar */
    private static final int STEPS = 20;

    private IconLibrary icons;
    private WorkerThread task;
    private RefreshThread refresher = null;

    private Command cancelCommand;
    private Command yesCommand;
    private Command noCommand;
    private Command okCommand;

    // set by the task's thread, read by paint
    private volatile String text = "";
    private volatile boolean warning = false;
    private volatile int mode = STATUS;
    private volatile int progress = 0;
    private volatile int step = 0;

    /** A question has been answered and no navigation followed yet */
    private volatile boolean answered = false;
    /** Refresh ticks seen since the task thread ended */
    private int endTicks = 0;

    private Image logo = null;
    private boolean logoLoaded = false;
    private String wrappedText = null;
    private String[] lines = null;
    private int scrollOffset = 0;
    private int visibleLineCount = 0;

    /**
     * @param icons holds the background image
     * @param controller not needed here: navigation goes through the
     * task's continueAfterMessage()
     * @param task the task this screen shows
     */
    public WaitCanvas(IconLibrary icons, TaskController controller, WorkerThread task) {
        this.icons = icons;
        this.task = task;
        cancelCommand = new Command(Localization.getString("Cancel"), Command.CANCEL, 1);
        yesCommand = new Command(Localization.getString("Yes"), Command.OK, 1);
        noCommand = new Command(Localization.getString("No"), Command.STOP, 1);
        okCommand = new Command(Localization.getString("Ok"), Command.OK, 1);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /** Starts the task with this canvas as its screen, and the animation */
    public final void startTask() {
        task.setTarget(this);
        RootListener.setListener(this);
        task.start();
        refresher = new RefreshThread(this);
        refresher.start();
    }

    /** Called by RefreshThread every 100 ms */
    public final void updateProgress() {
        progress = (int) task.getProgress();
        step = (step + 1) % STEPS;
        if (!task.isAlive()) {
            // setCurrent is asynchronous: give a screen the task set last
            // a few ticks to be shown before asking isShown()
            if (++endTicks < 3) {
                return;
            }
            refresher.requestStop();
            // a task that ended after an answered question without showing
            // another screen (ShowHelpTask) goes on through continueAfterMessage()
            if (answered && (mode != FINAL) && isShown()) {
                answered = false;
                task.continueAfterMessage();
            }
        }
    }

    public final void notifyQuestion(String question, boolean yesNoOrRetryOnly) {
        // sendAndWait waits for the answer from a running state
        task.markRunning();
        show(question, false, QUESTION);
    }

    public final void notifyStatus(String status, boolean warning) {
        show(status, warning, STATUS);
    }

    public final void notifyCompletion(String message, boolean warning) {
        show(message, warning, FINAL);
    }

    public final Displayable getDisplayable() {
        return this;
    }

    private void show(String newText, boolean newWarning, int newMode) {
        text = newText;
        warning = newWarning;
        setMode(newMode);
        repaint();
    }

    /** Puts up the commands of the kind of text shown */
    private synchronized void setMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        removeCommand(cancelCommand);
        removeCommand(yesCommand);
        removeCommand(noCommand);
        removeCommand(okCommand);
        if (newMode == STATUS) {
            addCommand(cancelCommand);
        } else if (newMode == QUESTION) {
            addCommand(yesCommand);
            addCommand(noCommand);
        } else {
            addCommand(okCommand);
        }
        mode = newMode;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            task.requestCancel();
        } else if ((c == yesCommand) || (c == noCommand)) {
            // back to a progress line before the task goes on
            answered = true;
            setMode(STATUS);
            // callers read 2 as declined
            if (c == yesCommand) {
                task.markAccepted();
            } else {
                task.markDeclined();
            }
        } else if (c == okCommand) {
            setMode(STATUS);
            task.continueAfterMessage();
        }
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if ((action == Canvas.UP) && (scrollOffset > 0)) {
            scrollOffset--;
        } else if ((action == Canvas.DOWN) && (lines != null)
                   && (scrollOffset + visibleLineCount < lines.length)) {
            scrollOffset++;
        }
        repaint();
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        g.setGrayScale(255);
        g.fillRect(0, 0, w, h);
        if (icons.background != null) {
            g.drawImage(icons.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        if (!logoLoaded) {
            logoLoaded = true;
            try {
                logo = IconLibrary.getScaleTriplet().loadImage(IconLibrary.getTitleTriplet(), w, h);
            } catch (IOException e) {
                Log.logException("WaitCanvas", "Error is getting title image", e);
            }
        }
        int textTop = 10;
        if (logo != null) {
            g.drawImage(logo, (w - logo.getWidth()) / 2, logo.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            textTop = logo.getHeight() * 2;
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        String current = text;
        if (current != wrappedText) {
            wrappedText = current;
            lines = ScreenLayout.wrapText(font, current, w - 30);
            scrollOffset = 0;
        }
        int lineHeight = font.getHeight() + 2;
        int bottom = (mode == STATUS) ? h - 30 : h - 10;
        visibleLineCount = (bottom - textTop) / lineHeight;

        // important texts in dark red
        g.setColor(warning ? 0xaa0000 : 0x000000);
        int y = textTop;
        for (int i = scrollOffset; (i < lines.length) && (i < scrollOffset + visibleLineCount); i++) {
            g.drawString(lines[i], 15, y, Graphics.LEFT | Graphics.TOP);
            y += lineHeight;
        }

        if (mode == STATUS) {
            // progress bar filled to the task's percent, with a moving block
            int barWidth = w - 40;
            int barTop = h - 20;
            g.setGrayScale(0);
            g.drawRect(20, barTop, barWidth, 10);
            g.setColor(0x9f91b7);
            g.fillRect(21, barTop + 1, (barWidth - 1) * progress / 100, 9);
            g.setGrayScale(0);
            g.fillRect(21 + (barWidth - 13) * step / (STEPS - 1), barTop + 3, 12, 5);
        }
    }
}
