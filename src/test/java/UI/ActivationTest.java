package UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 and 2: first start, language choice, EULA and activation with its errors */
public class ActivationTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.prepare();
        // an e-mail the server knows already, with another PIN
        Phone.write(Phone.file("server/known@example.com/account.txt"), "pin=111111\n");
        Phone.launch();
    }

    @Test
    public void firstStartChoosesLanguageThenActivatesThroughEachError() {
        // 14 languages; No returns to the list
        assertEquals(14, Phone.menu().menu.items.size());
        Phone.select("Français");
        Phone.waitFor(Phone.f("ConfirmLanguage", "Français"));
        Phone.command("No");
        Phone.select("English");
        Phone.waitFor(Phone.f("ConfirmLanguage", "English"));
        Phone.command("Yes");
        Phone.agreeToActivate();

        Phone.fillForm("typed", "1", "1", "Clear");
        Form form = (Form) Phone.screen();
        assertEquals("", ((TextField) form.get(0)).getString() + ((TextField) form.get(1)).getString());
        Phone.fillForm("no-at-sign", Phone.PIN, Phone.PIN, "Ok");
        Phone.waitFor(Phone.s("EnterValidEmail"));
        Phone.command("Ok");
        Phone.fillForm(Phone.EMAIL, Phone.PIN, "654321", "Ok");
        Phone.waitFor(Phone.s("PINErrorMismatch"));
        Phone.command("Ok");
        Phone.fillForm(Phone.EMAIL, "123", "123", "Ok");
        Phone.waitFor(Phone.s("PINErrorLength"));
        Phone.command("Ok");
        Phone.fillForm("known@example.com", Phone.PIN, Phone.PIN, "Ok");
        Phone.afterNetworkPrompt(Phone.s("ActivationErrorIncorrectPIN"));
        // an error of the first activation ends the app; the next start asks again
        Phone.command("Exit");
        Phone.restart();
        Phone.waitFor(Phone.s("Eula"));
        Phone.command("No");
        Phone.waitFor(Phone.s("EulaNotAccepted"));
        Phone.command("Exit");
        Phone.restart();
        Phone.agreeToActivate();
        // Cancel on the form exits
        Phone.fillForm(Phone.EMAIL, Phone.PIN, Phone.PIN, "Cancel");
        Phone.restart();
        Phone.agreeToActivate();
        Phone.fillForm(Phone.EMAIL, Phone.PIN, Phone.PIN, "Ok");
        Phone.afterNetworkPrompt(Phone.f("ActivationSuccess", "https://www.service.example", Phone.EMAIL, Phone.PIN));
        Phone.command("Ok");
        Phone.waitFor(Phone.s("BackupData"));
        assertTrue(new File(Phone.file("server"), Phone.EMAIL + "/account.txt").exists());

        // a returning user goes straight to the main menu
        Phone.command("Exit");
        Phone.restart();
        Phone.waitFor(Phone.s("BackupData"));

        // an expired trial is said at the next start, then the licence is free
        Phone.buyLicense(1, System.currentTimeMillis() - 1000, "PaymentLicenseTrial");
        Phone.command("Exit");
        Phone.restart();
        Phone.waitFor(Phone.f("PaymentExpiry", Phone.s("AppName")));
        Phone.command("Ok");
        Phone.select(Phone.s("Subscription"));
        Phone.select(Phone.s("Information"));
        Phone.waitFor(Phone.f("PaymentCurrentLicense", Phone.s("AppName"), Phone.s("PaymentLicenseFree"), "-"));
    }
}
