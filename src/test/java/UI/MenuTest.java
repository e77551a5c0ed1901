package UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 3, 13, 14 and 15: the menus, help, prompts answered No, change of language, a pause */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.prepare();
        Phone.launch();
        Phone.activate();
    }

    @Test
    public void a_keysMoveSelectToggleAndGoBack() {
        MenuCanvas main = Phone.menu();
        assertEquals(5, main.menu.items.size());
        Phone.key(-2);
        assertEquals(1, main.selectedIndex);
        Phone.key(-1);
        Phone.key(50);
        assertEquals(4, main.selectedIndex);
        Phone.key(56);
        assertEquals(0, main.selectedIndex);

        Phone.select(Phone.s("BackupData"));
        MenuCanvas backup = Phone.menu();
        Phone.select(Phone.s("BackupContacts"));
        assertTrue(backup.menu.getItem(0).selected);
        Phone.key(-5);
        assertFalse(backup.menu.getItem(0).selected);
        Phone.command("Back");
        Phone.waitFor(Phone.s("Subscription"));
    }

    @Test
    public void b_helpCommandAndHelpItem() {
        Phone.command("AboutString");
        Phone.waitFor(Phone.f("AboutText", Phone.s("AppName"), "4.0.5"));
        Phone.command("Back");
        Phone.select(Phone.s("Help"));
        Phone.waitFor(Phone.f("HelpText", Phone.s("AppName"), "https://www.mobileguard.example"));
        Phone.command("Yes");
        Phone.waitFor(Phone.s("BackupData"));
    }

    @Test
    public void c_nothingTickedAndNetworkPromptAnsweredNo() {
        Phone.select(Phone.s("BackupData"));
        Phone.command("Backup");
        Phone.waitFor(Phone.s("BackupNoItems"));
        Phone.command("Back");
        Phone.waitFor(Phone.s("BackupContacts"));
        Phone.command("Back");
        Phone.select(Phone.s("Subscription"));
        Phone.select(Phone.s("Update"));
        Phone.waitFor(Phone.s("NetworkAccess"));
        Phone.command("No");
        Phone.waitFor(Phone.s("Information"));
        Phone.command("Back");
    }

    @Test
    public void d_changeLanguage() {
        Phone.select(Phone.s("ChangeLanguage"));
        Phone.select("Français");
        Phone.waitFor(Phone.f("ConfirmLanguage", "Français"));
        Phone.command("Yes");
        Phone.waitFor("Sauvegarder");
        assertEquals("Sauvegarder", Phone.s("Backup"));
    }

    @Test
    public void e_resumeAfterPauseKeepsTheScreen() throws Exception {
        Phone.select(Phone.s("BackupData"));
        MenuCanvas backup = Phone.menu();
        // an incoming call pauses the app; it goes on where it was
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        app.pauseApp();
        app.startApp();
        assertSame(backup, Phone.screen());
    }
}
