package UI;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 and 7: photos and videos backup of what is new, and the rebuild of the media index */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.prepare();
        Phone.write(Phone.file(".microemulator/filesystem/SD/Photos/beach.jpg"), "jpeg data");
        Phone.write(Phone.file(".microemulator/filesystem/SD/Photos/cat.PNG"), "png data");
        Phone.write(Phone.file(".microemulator/filesystem/SD/DCIM/beach.jpg"), "other jpeg data");
        Phone.write(Phone.file(".microemulator/filesystem/SD/Videos/party.3gp"), "3gp data");
        Phone.write(Phone.file(".microemulator/filesystem/SD/notes.txt"), "not media");
        Phone.launch();
        Phone.activate();
        Phone.buyLicense(4, 0, "PaymentLicenseFull");
    }

    static void backup(String item, String key, String count) {
        Phone.select(Phone.s("BackupData"));
        Phone.select(Phone.s(item));
        Phone.command("Backup");
        Phone.waitFor(Phone.s("NetworkAccess"));
        Phone.command("Yes");
        Phone.waitFor(Phone.f(key, count));
        Phone.command("Ok");
    }

    static String[] stored(String type) {
        String[] names = new File(Phone.file("server"), Phone.EMAIL + "/" + type).list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void a_backupPhotosSendsOnlyWhatIsNew() {
        backup("BackupPhotos", "BackupSuccessP", "3");
        assertArrayEquals(new String[] {"beach.jpg", "cat.PNG"}, stored("photos/Photos"));
        assertArrayEquals(new String[] {"beach.jpg"}, stored("photos/DCIM"));
        backup("BackupPhotos", "BackupSuccessP", "0");
    }

    @Test
    public void b_backupVideos() {
        backup("BackupVideos", "BackupSuccessV", "1");
        assertArrayEquals(new String[] {"party.3gp"}, stored("videos/Videos"));
    }

    @Test
    public void c_rebuildIndexSendsAllAgain() {
        Phone.select(Phone.s("BackupData"));
        Phone.command("RebackupMedia");
        Phone.waitFor(Phone.s("MediaBackupResetQn"));
        Phone.command("Yes");
        Phone.waitFor(Phone.s("MediaBackupReset"));
        Phone.command("Ok");
        Phone.command("Back");
        backup("BackupPhotos", "BackupSuccessP", "3");
    }
}
