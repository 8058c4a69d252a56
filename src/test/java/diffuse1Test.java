/*
 * Tests drive the diffuse1 applet without a browser, checking particle coordinate arrays and pixel
 * colours against the expected behaviour. host() builds proxy stub and context objects, adds the
 * applet to a Frame, runs init on the event thread and waits for its five images. After that,
 * tests press buttons and pick Choice items by calling the applet's listener methods directly.
 * They paint frames onto the off-screen screen image and check the results there. JUnit makes a
 * fresh instance per test, so frame, applet and screen are never shared. host must run before any
 * other helper.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import org.junit.After;
import org.junit.Test;

/**
 * One test for each job in JOBS.md. The test plays the host: a Frame holding the applet, and an
 * AppletStub whose code base is the project's root, so the real images/ load.
 */
public class diffuse1Test {

    /**
     * Colours are 24-bit RGB without alpha, matching the masked pixels that count() compares.
     */
    static final int CATION = 0xffff00, ANION = 0x00ffff, MEMBRANE = 0xff8000, RED = 0xff0000;

    Frame frame = new Frame();
    diffuse1 applet = new diffuse1();
    /**
     * The size matches the frame's, so the pixel coordinates tests check agree with where the
     * applet draws.
     */
    BufferedImage screen = new BufferedImage(601, 320, BufferedImage.TYPE_INT_RGB);

    @After
    public void closeHost() {
        // Releases the frame's native resources after every test, including tests that never call
        // destroy.
        frame.dispose();
    }

    /** Sets the applet in the frame with its stub and runs init() on the event thread, as the host does. */
    void host(boolean shown) throws Exception {
        // The absolute form of an empty path is the working directory, so images/ resolves against
        // the project root.
        URL codeBase = new File("").getAbsoluteFile().toURI().toURL();
        // Only getImage is answered, through the Toolkit; every other context method returns null.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class},
                (proxy, method, args) -> method.getName().equals("getImage")
                        ? Toolkit.getDefaultToolkit().getImage((URL) args[0]) : null);
        // Code base and document base are the same directory, isActive is always true, and
        // everything else returns null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getCodeBase", "getDocumentBase" -> codeBase;
                    case "getAppletContext" -> context;
                    case "isActive" -> true;
                    default -> null;
                }));
        // Seeded before init so every run sees the same random walks.
        applet.m_r = new Random(7);
        frame.add(applet);
        frame.setSize(601, 320);
        // A hidden applet in a displayable frame gets no repaints from its own thread, so the
        // frame-by-frame tests alone paint it.
        if (shown) frame.setVisible(true);
        else { frame.addNotify(); applet.setVisible(false); }
        // invokeAndWait blocks until init finishes, so the fields read below already exist.
        EventQueue.invokeAndWait(applet::init);
        // Toolkit images load asynchronously and report width -1 until loaded, so the size checks
        // wait for all five here.
        MediaTracker tracker = new MediaTracker(applet);
        for (Image image : new Image[] {applet.cation, applet.anion, applet.cationt, applet.aniont, applet.membrane})
            tracker.addImage(image, 0);
        tracker.waitForAll();
    }

    /** Paints n frames, as the applet's repaint thread would, onto the test's screen. */
    void frames(int n) {
        // Tests treat each paint call as one simulation step; in hidden mode, positions change
        // only through these calls.
        for (int i = 0; i < n; i++) applet.paint(screen.getGraphics());
    }

    void press(Button button) {
        // Calls the listener directly on the test thread, with the button as source and its label
        // as command.
        applet.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    void choose(int index) {
        Choice choice = find(Choice.class);
        // A programmatic select notifies no listeners, so the handler is called explicitly.
        choice.select(index);
        applet.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
    }

    <T extends Component> T find(Class<T> type) {
        // Returns the first match or null; tests assume there is only one Choice.
        for (Component c : applet.getComponents()) if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    boolean hasLabel(String text) {
        for (Component c : applet.getComponents()) if (c instanceof Label && ((Label) c).getText().equals(text)) return true;
        return false;
    }

    int count(int rgb, int x0, int y0, int x1, int y1) {
        int n = 0;
        // TYPE_INT_RGB pixels come back with alpha set, hence the mask; the area is x0..x1-1 by
        // y0..y1-1.
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if ((screen.getRGB(x, y) & 0xffffff) == rgb) n++;
        return n;
    }

    int[] cations() {
        // The snapshot copies cation x values into slots 0 to 149 and y values into slots 150 to
        // 299, so later in-place moves can be detected.
        int[] xy = new int[300];
        for (int i = 0; i < 150; i++) { xy[i] = applet.ixcation[i]; xy[150 + i] = applet.iycation[i]; }
        return xy;
    }

    void assertGathered() {
        for (int i = 0; i < 150; i++) {
            // Gathered means x within 1 of 130, and y within 40 of 130 for cations or 120 for
            // anions.
            assertEquals(130, applet.ixcation[i], 1);
            assertEquals(130, applet.ixanion[i], 1);
            assertEquals(130, applet.iycation[i], 40);
            assertEquals(120, applet.iyanion[i], 40);
        }
    }

    @Test
    public void opensWithControlsImagesAndAStillBlackBox() throws Exception {
        host(true);
        assertEquals("Start", applet.butt.getLabel());
        assertEquals(Color.green, applet.butt.getBackground());
        assertEquals("", applet.butp.getLabel().trim());
        assertEquals(20, applet.slider1.getValue());
        assertTrue(hasLabel("Slow") && hasLabel("Fast") && hasLabel("Simulation Speed") && hasLabel("Ion types:"));
        Choice choice = find(Choice.class);
        assertEquals(4, choice.getItemCount());
        assertEquals("Example 1", choice.getItem(0));
        assertEquals("Example 4", choice.getItem(3));
        assertEquals(6, applet.cation.getWidth(null));
        assertEquals(6, applet.anion.getWidth(null));
        assertEquals(6, applet.cationt.getWidth(null));
        assertEquals(6, applet.aniont.getWidth(null));
        assertEquals(231, applet.membrane.getHeight(null));

        int[] before = cations();
        // Before Start, painting moves nothing and draws no cations; black fills the box through
        // (459,260) and the edge begins at (460,261).
        frames(5);
        assertArrayEquals(before, cations());
        assertEquals(0, screen.getRGB(30, 30) & 0xffffff);
        assertEquals(0, screen.getRGB(459, 260) & 0xffffff);
        assertNotEquals(0, screen.getRGB(460, 261) & 0xffffff);
        assertEquals(0, count(CATION, 0, 0, 601, 320));

        // Left or reloaded, the host destroys the applet, and its repaint thread must end.
        applet.destroy();
        // The timed join turns a thread that never ends into a failed assertion instead of a hang.
        applet.th.join(1000);
        assertFalse(applet.th.isAlive());
    }

    @Test
    public void startSetsCationsWalkingInsideTheBox() throws Exception {
        host(false);
        press(applet.butt);
        assertEquals("Reset", applet.butt.getLabel());
        assertEquals(Color.lightGray, applet.butt.getBackground());
        assertEquals("Stop", applet.butp.getLabel());
        // Speed 80 gives a step of 8, so cations spread well within 300 frames.
        applet.slider1.setValue(80);
        boolean left = false;
        for (int f = 0; f < 300; f++) {
            frames(1);
            for (int i = 0; i < 150; i++) {
                assertTrue(applet.ixcation[i] >= 40 && applet.ixcation[i] <= 450);
                assertTrue(applet.iycation[i] >= 30 && applet.iycation[i] <= 245);
                // Records whether any cation ever strays more than 20 pixels sideways from its
                // start at 130.
                left |= Math.abs(applet.ixcation[i] - 130) > 20;
            }
        }
        assertTrue(left);
        assertTrue(count(CATION, 30, 30, 460, 261) > 0);
    }

    @Test
    public void resetGathersParticlesAndKeepsExampleSpeedAndRunState() throws Exception {
        host(false);
        press(applet.butt);
        choose(1);
        applet.slider1.setValue(50);
        frames(50);
        // Stopping and then resetting keeps Example 2 (exa1 2.0), speed 50 and the stopped state,
        // so the later frames stay still.
        press(applet.butp);
        press(applet.butt);
        assertGathered();
        assertEquals("Reset", applet.butt.getLabel());
        assertEquals(2.0, applet.exa1, 0);
        assertEquals(50, applet.slider1.getValue());
        assertEquals("Continue", applet.butp.getLabel());
        int[] before = cations();
        frames(5);
        assertArrayEquals(before, cations());
    }

    @Test
    public void stopFreezesAndContinueResumesOnlyAfterStart() throws Exception {
        host(false);
        // Before Start, the Stop button does nothing and its label stays blank.
        press(applet.butp);
        assertEquals("", applet.butp.getLabel().trim());
        press(applet.butt);
        frames(3);
        press(applet.butp);
        assertEquals("Continue", applet.butp.getLabel());
        int[] stopped = cations();
        frames(20);
        assertArrayEquals(stopped, cations());
        press(applet.butp);
        assertEquals("Stop", applet.butp.getLabel());
        frames(20);
        assertFalse(Arrays.equals(stopped, cations()));
    }

    @Test
    public void speedSetsTheStepSizeByIntegerArithmetic() throws Exception {
        host(false);
        press(applet.butt);
        // Integer division by ten gives the step: 9/10 is 0, so nothing moves; 19 gives 1, and 80
        // gives 8.
        applet.slider1.setValue(9);
        int[] before = cations();
        frames(20);
        assertEquals(0.0, applet.xizoom, 0);
        assertArrayEquals(before, cations());
        applet.slider1.setValue(19);
        frames(1);
        assertEquals(1.0, applet.xizoom, 0);
        applet.slider1.setValue(80);
        frames(1);
        assertEquals(8.0, applet.xizoom, 0);
    }

    @Test
    public void examplesGatherAndSetTheScene() throws Exception {
        host(false);
        press(applet.butt);
        applet.slider1.setValue(80);

        frames(20);
        // Example 1 draws no anions.
        assertEquals(0, count(ANION, 0, 0, 601, 320));

        choose(1);
        assertGathered();
        int right = 0;
        for (int f = 0; f < 300; f++) {
            frames(1);
            // Column 223 is the membrane line; in Example 2, anions cross it.
            for (int i = 0; i < 150; i++) if (applet.ixanion[i] > 223) right++;
        }
        assertTrue(right > 0);
        assertTrue(count(ANION, 30, 30, 460, 261) > 0);
        assertEquals(0, count(MEMBRANE, 0, 0, 601, 320));

        choose(2);
        assertGathered();
        for (int f = 0; f < 300; f++) {
            frames(1);
            // In Example 3, anions never pass 223, and the membrane fills columns 220 to 225.
            for (int i = 0; i < 150; i++) assertTrue(applet.ixanion[i] <= 223);
        }
        assertTrue(count(MEMBRANE, 220, 30, 226, 261) > 1000);

        choose(3);
        assertGathered();
        // Example 4 sets exa1 to 4.0 and draws the membrane too.
        assertEquals(4.0, applet.exa1, 0);
        frames(1);
        assertTrue(count(MEMBRANE, 220, 30, 226, 261) > 1000);
    }

    @Test
    public void voltageFollowsThePreviousFramesCationCount() throws Exception {
        host(false);
        choose(3);
        press(applet.butt);
        applet.slider1.setValue(80);
        frames(1);
        // All 150 cations start left of 223 and the zero extracellular count becomes 1, so
        // 10*ln(1/150) is about -50.1, truncated to -50.
        assertEquals(-50, applet.ivoltage);
        for (int f = 0; f < 200; f++) {
            int intra = 0;
            for (int i = 0; i < 150; i++) if (applet.ixcation[i] < 223) intra++;
            // Counts are taken before painting because each frame's voltage uses the previous
            // positions; 1 replaces 0 to avoid log of zero.
            int extra = 150 - intra == 0 ? 1 : 150 - intra;
            frames(1);
            assertEquals((int) (10 * Math.log((double) extra / intra)), applet.ivoltage);
        }
        // The voltage readout draws red pixels in the strip below the box.
        assertTrue(count(RED, 180, 280, 360, 310) > 0);

        choose(2);
        frames(1);
        // In Example 3, no red readout is drawn and the strip stays light gray.
        assertEquals(0, count(RED, 140, 262, 370, 320));
        assertEquals(Color.lightGray.getRGB() & 0xffffff, screen.getRGB(200, 290) & 0xffffff);
    }

    @Test
    public void holdingAMouseButtonFreezesTheAnimation() throws Exception {
        host(true);
        // The frame is shown, so the applet's own thread paints; the press goes through the event
        // thread like a real click.
        EventQueue.invokeAndWait(() -> press(applet.butt));
        Thread.sleep(300);
        // A held button freezes motion; the sleeps let in-flight frames finish before the snapshot
        // and the comparison.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 300, 300, 1, false, MouseEvent.BUTTON1));
        Thread.sleep(100);
        int[] held = cations();
        Thread.sleep(400);
        assertArrayEquals(held, cations());
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 300, 1, false, MouseEvent.BUTTON1));
        Thread.sleep(400);
        // Releasing the button lets the walks resume.
        assertFalse(Arrays.equals(held, cations()));
    }
}
