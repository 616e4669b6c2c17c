/*
 * Drives Simulator inside a real AWT frame with stubbed parameters, then checks its public state
 * after injected mouse events and hand-stepped frames. Each test calls start, which disposes any
 * earlier frame and builds a fresh applet, so one test can try several inputs in turn. Mouse
 * events are dispatched straight to the applet, so hover and press handling finish on the test
 * thread before the next assertion runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/**
 * Plays the host's part: a frame holding the applet at 800 x 220, a stub giving the parameters,
 * then init(). Frames are drawn by calling update(), so no thread runs.
 */
public class SimulatorTest {

    private Frame frame;
    private Simulator applet;
    /**
     * Offscreen target the same size as the applet's bounds, reused for every frame.
     */
    private final Graphics screen = new BufferedImage(800, 220, BufferedImage.TYPE_INT_RGB).getGraphics();

    private void start(String values, String... names) {
        // Disposes the previous frame first, so a test that calls start several times leaves only
        // one frame alive.
        tearDown();
        final Map<String, String> params = new HashMap<>();
        params.put("values", values);
        params.put("units", "$");
        params.put("unitprompt", "+");
        params.put("unitdec", "2");
        // Names are optional and may be fewer than the values; names[i] becomes parameter
        // data(i+1).
        for (int i = 0; i < names.length; i++) {
            params.put("data" + (i + 1), names[i]);
        }
        applet = new Simulator();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        frame = new Frame();
        frame.setLayout(null);
        frame.add(applet);
        applet.setBounds(0, 0, 800, 220);
        // Creating the frame's peer makes the applet displayable before init runs.
        frame.addNotify();
        applet.init();
    }

    @After
    public void tearDown() {
        if (frame != null) {
            frame.dispose();
        }
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            applet.update(screen);
        }
    }

    private void mouse(int id, int x, int y) {
        // Fields are source, id, time 0, no modifiers, position, one click, not a popup trigger.
        applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, x, y, 1, false));
    }

    private void click(int x, int y) {
        // The move goes first so the hover state matches the point being pressed.
        mouse(MouseEvent.MOUSE_MOVED, x, y);
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
    }

    private int cursor() {
        return applet.getCursor().getType();
    }

    @Test(timeout = 10000)
    public void chartFromParameters() {
        start("1234.5,300,50,20", "Rent", "Food", "Travel");
        // The total is 1604.5, so 1234.5 gives 76.9 and 300 gives 18.7. Both are truncated to 76
        // and 18, and these percentages come from the raw inputs.
        assertArrayEquals(new int[] {76, 18, 3, 1}, Arrays.copyOf(applet.pvalue, 4));
        // ivalue keeps the input 20, while value[3] is raised so every slice is at least 7% of the
        // adjusted total.
        assertEquals(20, applet.ivalue[3], 0);
        assertTrue(applet.value[3] > 20);
        float sum = 0;
        for (int i = 0; i < 4; i++) {
            assertTrue(applet.value[i] / applet.total >= 0.07);
            sum += applet.value[i];
        }
        assertEquals(sum, applet.total, 0.01);
        assertEquals("Travel", applet.names[2]);
        assertEquals("Source Unknown", applet.names[3]);
        // Up to five slices give offset 175, and six or more give 0.
        assertEquals(175, applet.offset);
        start("1,1,1,1,1");
        assertEquals(175, applet.offset);
        start("1,1,1,1,1,1");
        assertEquals(0, applet.offset);
        start("1,1,1,1,1,1,1,1,1,1");
        assertEquals(10, applet.numSlices);
        start("3,0");
        // A zero value stays a 0% slice and does not reach the same floor.
        assertArrayEquals(new int[] {100, 0}, Arrays.copyOf(applet.pvalue, 2));
    }

    @Test
    public void hoverShowsHandAndCommand() {
        start("1,1,1,1");
        // Legend rows are 20 px apart, so y 62 is slice 0 and y 82 is slice 1. Hovering a swatch
        // shows the hand cursor but sets no command.
        mouse(MouseEvent.MOUSE_MOVED, 442, 82);
        assertEquals(Cursor.HAND_CURSOR, cursor());
        assertEquals(0, applet.myListener.cmd);
        mouse(MouseEvent.MOUSE_MOVED, 442, 142);    // row of a fifth slice, which is not there
        assertEquals(Cursor.DEFAULT_CURSOR, cursor());
        // Near x 760, y 195 is command 1 (reset) and y 180 is command 2 (explode).
        mouse(MouseEvent.MOUSE_MOVED, 760, 195);
        assertEquals(1, applet.myListener.cmd);
        assertEquals(Cursor.HAND_CURSOR, cursor());
        mouse(MouseEvent.MOUSE_MOVED, 760, 180);
        assertEquals(2, applet.myListener.cmd);
        mouse(MouseEvent.MOUSE_EXITED, 760, 180);
        assertEquals(0, applet.myListener.cmd);
        // y 185 lies between the two buttons, so neither command is set.
        mouse(MouseEvent.MOUSE_MOVED, 760, 185);
        assertEquals(0, applet.myListener.cmd);
        assertEquals(Cursor.DEFAULT_CURSOR, cursor());
    }

    @Test
    public void swatchSelectsSliceThatRises() {
        start("1,1,1,1");
        click(442, 82);
        assertEquals(1, applet.sSlice);
        frames(1);
        // The selected slice rises 1 px per frame, and indent is also set during that first frame.
        assertEquals(-1, applet.heights[1]);
        assertEquals(-51, applet.indent);
        frames(10);
        // After eleven frames the height is still -10, so the rise stops there.
        assertEquals(-10, applet.heights[1]);
        click(442, 62);
        assertEquals(0, applet.sSlice);
        frames(10);
        // The newly selected slice rises while the old one drops back to 0 within the same ten
        // frames.
        assertArrayEquals(new int[] {-10, 0, 0, 0}, Arrays.copyOf(applet.heights, 4));

        start("1,1,1,1,1,1,1");
        click(512, 82);
        assertEquals(6, applet.sSlice);
        click(512, 102);    // second column, row of an eighth slice
        assertEquals(6, applet.sSlice);
    }

    @Test
    public void hitBoxMatchesDrawnSwatch() {
        start("1234.5,300,50,20");
        // x 433 is left of the swatch and x 447 is inside it, on the row of slice 2.
        click(433, 101);
        assertEquals(-1, applet.sSlice);
        click(442, 40);     // above the legend
        assertEquals(-1, applet.sSlice);
        click(447, 101);
        assertEquals(2, applet.sSlice);
        start("1,1,1,1,1,1,1");
        click(512, 30);
        assertEquals(-1, applet.sSlice);
    }

    @Test
    public void animationRunsFromStartToStop() throws Exception {
        start("1,1,1,1");
        Field updateThread = Simulator.class.getDeclaredField("updateThread");
        updateThread.setAccessible(true);
        applet.start();
        // get(null) works because updateThread is static.
        Thread game = (Thread) updateThread.get(null);
        applet.stop();
        game.join(1000);
        assertFalse(game.isAlive());
        applet.start();
        // A second start must create a new live thread, since the old one has ended.
        assertTrue(((Thread) updateThread.get(null)).isAlive());
        applet.stop();
    }

    @Test
    public void explodeMovesSlicesOutAlongTheirMiddle() {
        start("1,1,1,1");
        click(760, 180);
        assertTrue(applet.explode);
        frames(1);
        // Four equal slices move out 1 px per frame along right, up, left and down, with y growing
        // downward.
        assertArrayEquals(new int[][] {{1, 0}, {0, -1}, {-1, 0}, {0, 1}}, Arrays.copyOf(applet.explodexy, 4));
        // After twelve frames the offset is 11, so the outward move stops there.
        frames(11);
        assertArrayEquals(new int[][] {{11, 0}, {0, -11}, {-11, 0}, {0, 11}}, Arrays.copyOf(applet.explodexy, 4));
    }

    @Test
    public void resetClearsSelectionAndImplodes() {
        start("1,1,1,1");
        click(442, 82);
        frames(10);
        click(760, 195);
        assertEquals(-1, applet.sSlice);
        // Reset drops the raised slice at once and starts no implode when nothing is exploded.
        assertEquals(0, applet.heights[1]);
        assertFalse(applet.implode);

        click(760, 180);
        frames(11);
        click(760, 195);
        assertTrue(applet.implode);
        assertFalse(applet.explode);
        frames(1);
        // Implode pulls each offset back 5 px per frame, from 11 to 6.
        assertEquals(6, applet.explodexy[0][0]);
        frames(11);
        assertFalse(applet.implode);
        // Once every offset reaches zero, implode switches itself off.
        assertArrayEquals(new int[][] {{0, 0}, {0, 0}, {0, 0}, {0, 0}}, Arrays.copyOf(applet.explodexy, 4));
    }
}
