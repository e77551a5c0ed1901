package UI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import backupserver.BackupServer;
import unnamed.Localization;

/**
 * The phone of the tests: WSJava in MicroEmulator's Headless launcher, as the README's start runs it, with the
 * backup-server stand-in in-process on a free loopback port and the PIM stand-in and the memory card (SD) on a
 * temporary folder. Presses keys and commands and reads the screen.
 */
final class Phone {
    static final String EMAIL = "user+test@example.com";
    static final String PIN = "123456";
    static File home;
    static BackupServer server;

    /** Makes the folders; the test may fill them before launch() */
    static void prepare() throws IOException {
        home = Files.createTempDirectory("wsjava").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("pim.dir", file("pim").getPath());
        file("pim").mkdirs();
        file(".microemulator/filesystem/SD").mkdirs();
    }

    static void launch() throws IOException {
        server = new BackupServer(file("server"));
        int port = server.start(0);
        File jad = file("WSJava.jad");
        write(jad, "WSJava-Server: http://127.0.0.1:" + port + "\n");
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--impl",
            "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad.getPath(), "UI.WSJava"})).start();
    }

    /** Starts the MIDlet again, as a returning user would */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static File file(String path) {
        return new File(home, path);
    }

    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    static String s(String key) {
        return Localization.getString(key);
    }

    static String f(String key, String... args) {
        return Localization.format(key, args);
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    static Displayable screen() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** The text a person reads on the screen */
    static String text() {
        Displayable d = screen();
        try {
            if (d instanceof NotificationCanvas) {
                return ((NotificationCanvas) d).text;
            } else if (d instanceof WaitCanvas) {
                Field text = WaitCanvas.class.getDeclaredField("text");
                text.setAccessible(true);
                return (String) text.get(d);
            } else if (d instanceof MenuCanvas) {
                StringBuffer titles = new StringBuffer();
                Vector items = ((MenuCanvas) d).menu.items;
                for (int i = 0; i < items.size(); i++) {
                    titles.append(((MenuItem) items.elementAt(i)).title).append('|');
                }
                return titles.toString();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return d == null ? "" : String.valueOf(d.getTitle());
    }

    /** Waits until the screen's text contains the given text */
    static void waitFor(String expected) {
        long end = System.currentTimeMillis() + 30000;
        while (!text().contains(expected)) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("expected on screen: " + expected + "\nshown: " + text());
            }
            sleep(100);
        }
        sleep(200);
    }

    static MenuCanvas menu() {
        long end = System.currentTimeMillis() + 30000;
        while (!(screen() instanceof MenuCanvas) && System.currentTimeMillis() < end) {
            sleep(100);
        }
        return (MenuCanvas) screen();
    }

    static void key(int code) {
        display().keyPressed(code);
        sleep(100);
    }

    /** Moves the selection to the item with this title and presses select */
    static void select(String title) {
        waitFor(title);
        MenuCanvas m = (MenuCanvas) screen();
        for (int i = 0; i < m.menu.items.size() && !m.menu.getItem(m.selectedIndex).title.equals(title); i++) {
            key(-2);
        }
        Assert.assertEquals(title, m.menu.getItem(m.selectedIndex).title);
        key(-5);
    }

    /** Presses the command of the current screen whose label is the text of the key */
    static void command(String key) {
        String label = s(key);
        Displayable d = screen();
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(d)) {
                if (((Command) c).getLabel().equals(label)) {
                    display().commandAction((Command) c, d);
                    sleep(200);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Assert.fail("no command " + label + " on " + text());
    }

    /** Fills the activation form and presses the command */
    static void fillForm(String email, String pin, String pinAgain, String command) {
        long end = System.currentTimeMillis() + 30000;
        while (!(screen() instanceof Form) && System.currentTimeMillis() < end) {
            sleep(100);
        }
        Form form = (Form) screen();
        ((TextField) form.get(0)).setString(email);
        ((TextField) form.get(1)).setString(pin);
        ((TextField) form.get(2)).setString(pinAgain);
        command(command);
    }

    /** Accepts the EULA and the offer to activate, up to the form */
    static void agreeToActivate() {
        waitFor(s("Eula"));
        command("Yes");
        waitFor(s("NotActivatedMsg"));
        command("Yes");
    }

    /** A first start through to the main menu: English, EULA, activation */
    static void activate() {
        select("English");
        waitFor(f("ConfirmLanguage", "English"));
        command("Yes");
        agreeToActivate();
        fillForm(EMAIL, PIN, PIN, "Ok");
        waitFor(s("NetworkAccess"));
        command("Yes");
        waitFor(f("ActivationSuccess", "https://www.service.example", EMAIL, PIN));
        command("Ok");
        waitFor(s("BackupData"));
    }

    /** Answers the network prompt of a task, then waits for its text */
    static void afterNetworkPrompt(String expected) {
        waitFor(s("NetworkAccess"));
        command("Yes");
        waitFor(expected);
    }

    /** A paid licence: the server stand-in answers it, the app's subscription update stores it */
    static void buyLicense(int type, long expiry, String licenseName) {
        server.setLicense(EMAIL, type, expiry);
        select(s("Subscription"));
        select(s("Update"));
        afterNetworkPrompt(s(licenseName));
        command("Ok");
        command("Back");
        waitFor(s("BackupData"));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
