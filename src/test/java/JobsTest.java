/*
 * Runs the program headless in MicroEmulator, drives it through emulated key presses, and checks
 * the outcome through the pixels in M.I, the displayable shown and the Count and License record
 * stores. Each test wipes the emulator's home first. When it passes, each test ends by the left
 * soft key or by a path that ends the MIDlet, and the @After step interrupts any thread still
 * inside M.R. The MIDlet runs on its own threads, so every check polls with a timeout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Each job of the program: the MIDlet FW started in MicroEmulator as the phone does, driven by the Siemens keys. */
public class JobsTest {

    /**
     * The emulator keeps its files here: record stores and the filesystem root the scans walk.
     */
    static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
    /**
     * The only text the registration form accepts in these tests; any other text makes Ok end the
     * MIDlet.
     */
    static final String KEY = "7s7e7a7";

    @Before
    public void freshPhone() {
        // Wiping the home removes every record store, so each launch counts as the first.
        delete(HOME);
        // The scan test expects this folder to show up in M.dirs as "Music/".
        new File(HOME, "filesystem/0:/Music").mkdirs();
    }

    /** A test that failed half-way leaves M's thread running on M's static state: end it before the next launch. */
    @After
    public void endTheProgram() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("M") && e.getMethodName().equals("R")) {
                    t.interrupt();
                    // The join is bounded so a thread that ignores the interrupt cannot hang the
                    // suite.
                    t.join(1000);
                }
            }
        }
    }

    @Test
    public void startAndRegistrationTakeOnlyTheKey() throws Exception {
        launch();
        // These are the screen bounds that the pixel loop and pixel(131, 175) rely on.
        assertEquals(132, M.I.getWidth());
        assertEquals(176, M.I.getHeight());
        awaitForm();
        assertEquals("Регистрация:", FW.F.getTitle());
        type("wrong");
        press("SOFT2");
        await("the MIDlet to end", JobsTest::ended);
        // With a wrong key the Count store is never written.
        assertNull(record("Count"));

        launch();
        register();
        assertEquals("1", record("Count"));
        exit();
    }

    @Test
    public void exitStoresTheLicenceAndLaterLaunchesSkipTheFormAndCount() throws Exception {
        launch();
        register();
        exit();
        assertEquals("5", record("License"));
        assertEquals("1", record("Count"));

        launch();
        awaitMenu(0);
        // On a registered launch the form gets no field and the menu shows at once.
        assertEquals(0, FW.F.size());
        assertEquals("2", record("Count"));
        exit();
        assertEquals("2", record("Count"));

        launch();
        awaitMenu(0);
        exit();
        // Traced counts: 1 after the first launch, 2 after the second, and the third launch's exit
        // deletes the store.
        assertNull("a count over 2 is deleted at exit", record("Count"));
    }

    @Test
    public void menuKeysMoveTheSelection() throws Exception {
        launch();
        register();
        press("DOWN");
        awaitMenu(1);
        press("DOWN");
        awaitMenu(2);
        press("UP");
        awaitMenu(1);
        // As the awaited screens show, RIGHT jumps from item 1 to 5 and DOWN from 5 wraps to 0.
        press("RIGHT");
        awaitMenu(5);
        press("DOWN");
        awaitMenu(0);
        press("DOWN");
        press("DOWN");
        awaitMenu(2);
        press("LEFT");
        awaitMenu(0);
        press("UP");
        press("DOWN");
        awaitMenu(1);
        exit();
    }

    @Test
    public void firstScanFindsVirusesAndDeletesThem() throws Exception {
        launch();
        register();
        open(1, "ops.mpp", 40000);
        assertTrue(M.dirs, M.dirs.indexOf("Music/") >= 0);
        // A second find adds the error screen after the deletion is confirmed.
        assertTrue(M.found == 1 || M.found == 2);
        press("SOFT2");
        awaitScreen("ops-del.mpp", 5000);
        awaitScreen("ops-yes.mpp", 30000);
        int found = M.found;
        press("SOFT2");
        if (found == 2) {
            awaitScreen("ops-error.mpp", 5000);
            press("SOFT2");
        }
        awaitMenu(1);
        exit();
    }

    @Test
    public void firstScanRefusedLeavesTheProgram() throws Exception {
        launch();
        register();
        open(1, "ops.mpp", 40000);
        press("SOFT1");
        awaitScreen("ops-not.mpp", 5000);
        press("SOFT2");
        await("the MIDlet to end", JobsTest::ended);
        assertEquals("5", record("License"));
    }

    @Test
    public void laterScanFindsNothing() throws Exception {
        launch();
        register();
        exit();
        launch();
        awaitMenu(0);
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis() / 1000;
        // The zone offset puts local time at second 3545 of an hour, minute 59 second 5. For
        // example, now % 3600 = 100 gives (3545 - 100 + 3600) % 3600 = 3445, and 100 + 3445 =
        // 3545. The added 3600 keeps the operand non-negative when now % 3600 exceeds 3545.
        TimeZone.setDefault(new SimpleTimeZone((int) ((3545 - now % 3600 + 3600) % 3600) * 1000, "scan at minute 59"));
        try {
            open(1, "ok.mpp", 40000);
            Calendar end = Calendar.getInstance();
            // sdt is taken as seconds: sixty seconds past minute 59 crosses the hour, so the
            // expected text is the next hour at 00.
            end.setTime(new Date((M.sdt + 60) * 1000L));
            assertEquals("the end time rolls into the next hour",
                    String.format("%02d:00", end.get(Calendar.HOUR_OF_DAY)), M.hhh + ":" + M.mmm);
        } finally {
            // The default zone is static JVM state, so it is restored even when the scan fails.
            TimeZone.setDefault(zone);
        }
        assertEquals(0, M.found);
        press("SOFT2");
        awaitMenu(1);
        exit();
    }

    @Test
    public void deleteDataRemovesBothStores() throws Exception {
        launch();
        register();
        open(2, "del.mpp", 5000);
        assertNull(record("Count"));
        assertNull(record("License"));
        press("SOFT2");
        awaitMenu(2);
        exit();
    }

    @Test
    public void phoneInfoShowsTheProperties() throws Exception {
        launch();
        register();
        open(3, "3d.mpp", 5000);
        int ink = 0;
        // Counts pixels in rows 96 to 107 that differ from the bottom-right pixel, which serves as
        // the background colour.
        for (int y = 96; y < 108; y++) {
            for (int x = 0; x < 132; x++) {
                ink += pixel(x, y) == pixel(131, 175) ? 0 : 1;
            }
        }
        assertTrue("the 'Screen W/H' line is written", ink > 50);
        press("SOFT2");
        awaitMenu(3);
        exit();
    }

    @Test
    public void logoScreenAndAbout() throws Exception {
        launch();
        register();
        open(4, "43.mpp", 5000);
        press("SOFT2");
        awaitMenu(4);
        open(5, "about.mpp", 5000);
        press("SOFT2");
        awaitMenu(5);
        exit();
    }

    @Test
    public void helpersAnswerWhatIsNotThere() throws Exception {
        launch();
        awaitForm();
        // Index 1 is past the form's single field, so the helper returns an empty string.
        assertEquals("", FS.getString(1));
        assertEquals(0, P.createPlayer("/none.wav", "audio/x-wav"));
        assertEquals("", Lib_jsr75s.get_dirs("9:/"));
        type("wrong");
        press("SOFT2");
        await("the MIDlet to end", JobsTest::ended);
    }

    static void launch() throws Exception {
        FW before = FW.fw;
        // Extra arguments come from the midlet.args system property. FW is the MIDlet the emulator
        // runs, with record stores kept as files.
        Headless.main((System.getProperty("midlet.args") + " --quiet --rms file FW").split(" "));
        // Comparing with the instance from before the call detects a relaunch even while an old
        // FW.fw is still set.
        await("the MIDlet to start", () -> FW.fw != before);
    }

    /** Waits until the registration form shows its field, and its Ok command stands on the right soft key. */
    static void awaitForm() throws Exception {
        await("the registration form", () -> current() == FW.F && FW.F.size() == 1
                && ((SoftButton) button("SOFT2")).getCommand() != null);
    }

    /** Enters the key; where the field takes no keys (see type), leaves by the Ok key and starts again. */
    static void register() throws Exception {
        awaitForm();
        // type runs before the count check, so it is tried up to four times with three restarts.
        // After a last failure, Ok still gets pressed and awaitMenu(0) fails the test.
        for (int tries = 1; !type(KEY) && tries < 4; tries++) {
            press("SOFT2");
            await("the MIDlet to end", JobsTest::ended);
            launch();
            awaitForm();
        }
        press("SOFT2");
        awaitMenu(0);
    }

    static void exit() throws Exception {
        press("SOFT1");
        await("the MIDlet to end", JobsTest::ended);
    }

    /** Moves the selection down to the menu item, fires it and waits for its screen. */
    static void open(int item, String screen, long ms) throws Exception {
        // The loop only presses DOWN, so item must not be above the current selection. awaitMenu
        // then confirms the move.
        for (int i = M.selected; i < item; i++) {
            press("DOWN");
        }
        awaitMenu(item);
        press("SELECT");
        awaitScreen(screen, ms);
    }

    static void awaitMenu(int item) throws Exception {
        awaitScreen(item + ".mpp", 10000);
    }

    /** Waits until the bottom-right pixel of the resource image stands on the phone's screen. */
    static void awaitScreen(String res, long ms) throws Exception {
        java.awt.image.BufferedImage img = ImageIO.read(JobsTest.class.getResource("/" + res));
        // Alpha is masked off on both sides so it matches what pixel() returns.
        int x = img.getWidth() - 1, y = img.getHeight() - 1, rgb = img.getRGB(x, y) & 0xffffff;
        await(res, () -> !ended() && current() == M.T && pixel(x, y) == rgb, ms);
    }

    static int pixel(int x, int y) {
        int[] px = new int[1];
        // Reads a single pixel (width and height 1) into px.
        M.I.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    static Object current() {
        return Display.getDisplay(FW.fw).getCurrent();
    }

    static boolean ended() {
        // The MIDlet counts as ended once the bridge no longer holds FW.fw.
        return MIDletBridge.getCurrentMIDlet() != FW.fw;
    }

    static String record(String name) {
        try {
            // Passing false keeps a read from creating the store. A missing store or missing
            // record 1 lands in the catch and yields null.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return new String(rs.getRecord(1));
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static J2SEInputMethod keypad() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    static J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getName().equals(name)) {
                return (J2SEButton) b;
            }
        }
        // Button names come from the emulated device, so a typo fails loudly here.
        throw new IllegalArgumentException(name);
    }

    /** Holds the key as a thumb does: M reads held keys every 100 ms. */
    static void press(String name) throws Exception {
        keypad().buttonPressed(button(name), '\0');
        // The 200 ms hold is twice M's read interval. The pause after release lets the release be
        // seen before any next press.
        Thread.sleep(200);
        keypad().buttonReleased(button(name), '\0');
        Thread.sleep(150);
    }

    /** Types text into the form's text field as the emulator's keyboard does; false where the field takes no keys:
     *  MicroEmulator shows a form asynchronously, and where it shows the form before M adds the field, it never
     *  focuses the field. */
    static boolean type(String text) {
        for (char c : text.toCharArray()) {
            // Each character goes through button 1 with the character attached, and the input
            // method enters that character into the focused field.
            keypad().buttonPressed(button("1"), c);
            keypad().buttonReleased(button("1"), c);
        }
        // Success means the field holds exactly the typed text, which proves it was focused.
        return ((TextField) FW.F.get(0)).getString().equals(text);
    }

    static void await(String what, BooleanSupplier condition) throws Exception {
        await(what, condition, 10000);
    }

    static void await(String what, BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is polled every 20 ms, and missing the deadline throws AssertionError with
        // the awaited thing's name.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + ms + " ms for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void delete(File f) {
        // listFiles returns null for plain files and missing paths, which then go straight to
        // delete.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // Children go first because File.delete fails on a directory that is not empty.
        f.delete();
    }
}
