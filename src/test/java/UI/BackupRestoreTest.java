package UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 5, 8 to 12 and 16: contacts and calendar backup and restore, licences, cancel */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupRestoreTest {
    // eleven contacts: more than one packet of ten
    static final String CONTACTS = "NAME=Smith;John\nTEL;CELL=+44 20 7946 0001\nEMAIL=john@example.com\n\n"
                                   + "NAME=Jones;Mary\nURL=http://mary.example.com\nTEL;HOME=+44 20 7946 0002\n"
                                   + "NOTE=Call after 6\\nDoor code: 1234\nCATEGORIES=Family\n\n"
                                   + "NAME=Smith, Jr;John\nTEL;WORK=+1 212 555 0199\n\nNAME=C;D\n\nNAME=E;F\n\nNAME=G;H\n\nNAME=I;J\n\n"
                                   + "NAME=K;L\n\nNAME=M;N\n\nNAME=O;P\n\nNAME=Q;R\n";
    static final String EVENTS = "SUMMARY=Dentist\nSTART=2026-12-24 18:00\nEND=2026-12-24 19:00\nALARM=600\n";

    @BeforeClass
    public static void start() throws Exception {
        Phone.prepare();
        Phone.write(Phone.file("pim/contacts.txt"), CONTACTS);
        Phone.write(Phone.file("pim/events.txt"), EVENTS);
        Phone.launch();
        Phone.activate();
    }

    static void run(String menu, String item, String command) {
        Phone.select(Phone.s(menu));
        Phone.select(Phone.s(item));
        Phone.command(command);
        Phone.waitFor(Phone.s("NetworkAccess"));
        Phone.command("Yes");
    }

    static String[] stored(String type) {
        return new File(Phone.file("server"), Phone.EMAIL + "/" + type).list();
    }

    static String pim(String name) throws Exception {
        return new String(Files.readAllBytes(Phone.file("pim/" + name).toPath()), "UTF-8");
    }

    @Test
    public void a_backupContactsUnderFreeLicence() {
        run("BackupData", "BackupContacts", "Backup");
        Phone.waitFor(Phone.s("PIMPrompt"));
        Phone.command("Yes");
        Phone.waitFor(Phone.f("BackupSuccessC", "11/11"));
        Phone.command("Ok");
        assertEquals(11, stored("contacts").length);
        // the server already holds them all
        run("BackupData", "BackupContacts", "Backup");
        Phone.waitFor(Phone.f("BackupSuccessC", "0/11"));
        Phone.command("Ok");
    }

    @Test
    public void b_licensedItemsSayTheFreeLicence() {
        Phone.select(Phone.s("BackupData"));
        Phone.select(Phone.s("BackupCalendar"));
        Phone.waitFor(Phone.f("PaymentFeatureUnavailable", Phone.s("AppName"), Phone.s("PaymentLicenseFree")));
        Phone.command("Ok");
        Phone.command("Back");
        Phone.select(Phone.s("Subscription"));
        Phone.select(Phone.s("Information"));
        Phone.waitFor(Phone.f("PaymentCurrentLicense", Phone.s("AppName"), Phone.s("PaymentLicenseFree"), "-"));
        Phone.command("Ok");
        Phone.command("Back");
    }

    @Test
    public void c_subscriptionUpdateStoresTheServersLicence() {
        Phone.buyLicense(3, System.currentTimeMillis() + 10 * 24 * 3600 * 1000L - 60000, "PaymentLicenseFull");
        Phone.select(Phone.s("Subscription"));
        Phone.select(Phone.s("Information"));
        Phone.waitFor(Phone.f("PaymentCurrentLicense", Phone.s("AppName"), Phone.s("PaymentLicenseFull"), "10"));
        Phone.command("Ok");
        Phone.command("Back");
    }

    @Test
    public void d_backupCalendarUnderFullLicence() {
        run("BackupData", "BackupCalendar", "Backup");
        Phone.waitFor(Phone.f("BackupSuccessE", "1/1"));
        Phone.command("Ok");
        assertEquals(1, stored("events").length);
    }

    @Test
    public void e_restoreContactsAddsMissingAndSkipsDuplicates() throws Exception {
        run("RestoreData", "RestoreContacts", "Restore");
        Phone.waitFor(Phone.f("RestoreEndMessageC", "0/11") + " " + Phone.f("RestoreDuplicateMsg", "11"));
        Phone.command("Ok");
        Phone.write(Phone.file("pim/contacts.txt"), "");
        run("RestoreData", "RestoreContacts", "Restore");
        Phone.waitFor(Phone.f("RestoreEndMessageC", "11/11"));
        Phone.command("Ok");
        String contacts = pim("contacts.txt");
        assertTrue(contacts, contacts.contains("Smith;John") && contacts.contains("+44 20 7946 0002")
                             && contacts.contains("NOTE=Call after 6\\nDoor code: 1234") && contacts.contains("CATEGORIES=Family"));
    }

    @Test
    public void f_restoreCalendar() throws Exception {
        Phone.write(Phone.file("pim/events.txt"), "");
        run("RestoreData", "RestoreCalendar", "Restore");
        Phone.waitFor(Phone.f("RestoreEndMessageE", "1/1"));
        Phone.command("Ok");
        String events = pim("events.txt");
        assertTrue(events, events.contains("SUMMARY=Dentist") && events.contains("START=2026-12-24 18:00")
                           && events.contains("ALARM=600"));
    }

    @Test
    public void g_cancelStopsARunningBackup() throws Exception {
        StringBuffer many = new StringBuffer();
        for (int i = 0; i < 1000; i++) {
            many.append("NAME=Person;").append(i).append("\nTEL=").append(1000000 + i).append("\n\n");
        }
        Phone.write(Phone.file("pim/contacts.txt"), many.toString());
        run("BackupData", "BackupContacts", "Backup");
        Phone.waitFor(Phone.s("NetworkSendBackupC"));
        Phone.command("Cancel");
        Phone.waitFor(Phone.s("OperationCancelled"));
    }

    @Test
    public void h_serverDownSaysNetworkError() {
        Phone.command("Ok");
        Phone.server.stop();
        Phone.select(Phone.s("Subscription"));
        Phone.select(Phone.s("Update"));
        Phone.afterNetworkPrompt(Phone.s("NetworkError"));
    }
}
