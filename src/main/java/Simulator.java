import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * Draws an animated 3D pie chart with a clickable legend, rendered through an offscreen image.
 */
public class Simulator extends Applet implements Runnable {

    /**
     * Static, so one update thread is shared by all instances of the class.
     */
    private static Thread updateThread;
    /**
     * 20 frames a second gives a MIN_SLEEP of 50 ms.
     */
    private static final int MAX_FPS = 20;
    private static final int MIN_SLEEP = 1000 / MAX_FPS;
    static Image offImage;
    static Graphics offGraphics;
    private static long startTime;
    // boundaries of applet
    public int ix, iy;
    int depth;		// thickness of the pie
    int radius;		// width of the pie
    Color colors[] = {
        new Color(0x00, 0xBD, 0x00), // dark green
        new Color(0x10, 0x63, 0x9c), // lightly dark blue
        new Color(0x08, 0x42, 0x6b), // darkly dark blue
        new Color(0xEF, 0xEF, 0x00), // dark yellow
        new Color(0xBD, 0x31, 0x08), // dark red
        new Color(0x8c, 0x8c, 0xde), // sky blue
        Color.blue,
        Color.gray,
        Color.orange,
        Color.magenta
    };
    final double aspectFudge = 2.5;	// sometimes ovals look better if they're flatter
    int called = 1;
    int numSlices = 0;	// number of "pie slices" to draw
    float total = 0;	// total of all data values
    /**
     * value holds draw sizes, which init() may enlarge; ivalue keeps the original data for
     * display.
     */
    float value[] = new float[10];// actual data value
    double ivalue[] = new double[10];
    int pvalue[] = new int[10];
    int indent = -45;	// starting angle of the first slice
    int sSlice = -1;    // selected pie slice index, -1 if none
    /**
     * Vertical lift of each slice in pixels: 0 at rest, down to -10 while selected. Negative
     * values draw higher.
     */
    int heights[] = new int[10];
    String names[] = new String[10];
    Cursor HandCursor;
    Cursor DefaultCursor;
    int offset = 0;
    int yoffset = 50;
    String units;
    boolean ispost = true;
    int unitdec = 0;
    boolean explode = false, implode = false;
    /**
     * explodexy holds each slice's x and y pixel offset for the explode animation; step counts its
     * frames.
     */
    int step, explodexy[][] = new int[10][2];
    MyMouseListener myListener;

    public void init() {
        ix = getBounds().width;
        iy = getBounds().height;

        System.gc();

        // create offscreen graphics
        offImage = MediaCreator(ix, iy);
        offGraphics = offImage.getGraphics();
        offGraphics.setColor(Color.white);	// color of background canvas
        offGraphics.fillRect(0, 0, ix, iy);

        // read in applet parameters
        String s;

        units = getParameter("units");
        // "-" puts the units after the number, anything else before it.
        ispost = getParameter("unitprompt").intern() == "-".intern();
        // Parsed as a float then truncated, so "2.7" gives 2 decimal places.
        unitdec = (int) Float.valueOf(getParameter("unitdec")).floatValue();

        radius = 100;
        depth = 20;

        // read data values, fill arrays
        s = getParameter("values");
        // Each value takes the next color, so at most ten values fit the colors table.
        StringTokenizer st = new StringTokenizer(s, ",");
        int cc = 0;
        while (st.hasMoreTokens()) {
            heights[cc] = 0;
            addSlice(Float.valueOf(st.nextToken()).floatValue(), colors[cc++]);
        }
        for (int i = 0; i < numSlices; i++) {
            // Percentages come from the raw values before enlarging and are truncated: 1 of 3
            // gives 33.
            pvalue[i] = (int) ((value[i] / total) * 100);
            ivalue[i] = value[i];
        }

        // read slice names and enlarge slices below 7% so they stay visible
        for (int i = 0; i < numSlices; i++) {
            names[i] = getParameter("data" + (i + 1));
            if (names[i] == null) {
                names[i] = "Source Unknown";
            }
            // Each pass grows a small slice by 25% and adds that growth to total, so total stays
            // the sum. Growing one slice raises total and can push another under 7%, hence
            // repeated passes. For values 1 and 99, the 1 grows ten times to about 9.3, 8.6% of
            // the new total. A zero value never grows, so it is left as it is.
            for (int j = 0; j < numSlices; j++) {
                if (value[j] > 0 && value[j] / total < 0.07) {
                    while (value[j] / total < 0.07) {
                        total += value[j] * 0.25;
                        value[j] *= 1.25;
                    }
                }
            }
        }

        // Up to five slices fit one legend column shifted right by 175; more use two columns of
        // five with offset 0.
        if (numSlices < 6) {
            offset = 175;
            for (int i = 0; i < numSlices; i++) {
                offGraphics.setColor(Color.black);
                offGraphics.drawString(names[i] + " (" + pvalue[i] + "%)", offset + 275 + 5, yoffset + (i * 20) + 18);
                offGraphics.setColor(colors[i]);
                offGraphics.fillRect(offset + 255 + 5, yoffset + (i * 20) + 5, 15, 15);
            }
            offGraphics.setColor(Color.black);
            offGraphics.drawRect(offset + 255, yoffset + 0, 255, 105);
        } else {
            offset = 0;
            for (int i = 0; i < 5; i++) {
                offGraphics.setColor(Color.black);
                offGraphics.drawString(names[i] + " (" + pvalue[i] + "%)", offset + 275, yoffset + (i * 20) + 18);
                offGraphics.setColor(colors[i]);
                offGraphics.fillRect(offset + 255, yoffset + (i * 20) + 5, 15, 15);
            }
            for (int i = 5; i < numSlices; i++) {
                offGraphics.setColor(Color.black);
                offGraphics.drawString(names[i] + " (" + pvalue[i] + "%)", offset + 525, yoffset + ((i - 5) * 20) + 18);
                offGraphics.setColor(colors[i]);
                offGraphics.fillRect(offset + 505, yoffset + ((i - 5) * 20) + 5, 15, 15);
            }
            offGraphics.setColor(Color.black);
            offGraphics.drawRect(offset + 246, yoffset + 0, 550 - offset, 105);
        }

        Font myfont = new Font("Sans", Font.BOLD, 8);
        offGraphics.setFont(myfont );
        offGraphics.setColor(Color.gray);
        // Update() redraws these labels in the same place to show the highlight.
        offGraphics.drawString("RESET", 750, 200);
        offGraphics.drawString("EXPLODE", 750, 185);

        /******************
         * mouse handling *
         ******************/
        HandCursor = new Cursor(Cursor.HAND_CURSOR);
        DefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        myListener = new MyMouseListener(this);
        addMouseListener(myListener);
        addMouseMotionListener(myListener);
    }

    public void addSlice(float v, Color c) {
        // add given (numeric) value to the array of slices	
        value[numSlices++] = v;

        // set/change total value of all slices
        total += v;
    }

    public void start() {
        if (updateThread == null) {
            updateThread = new Thread(this, "Game");
            updateThread.start();
            startTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        updateThread = null;
    }

    /**
     * Loops until updateThread refers to another thread, or stop() clears it.
     */
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // run the animation loop while this is the update thread
        while (Thread.currentThread() == updateThread) {
            try {
                // Sleeps at least MIN_SLEEP, so frames come no faster than every 50 ms.
                Thread.sleep(Math.max(startTime - System.currentTimeMillis(), MIN_SLEEP));
            } catch (InterruptedException e) {
            }
            startTime = System.currentTimeMillis() + MIN_SLEEP;
            repaint();
        }
    }

    public void paint(Graphics g) {
        // Delegates to update(), which redraws the whole frame from the offscreen image.
        update(g);
    }

    /**
     * Resetting step replays the outward animation from the center.
     */
    public void startExplode() {
        implode = false;
        explode = true;
        step = 0;
    }

    /**
     * Runs once per frame for 11 frames, moving each slice step pixels outward along its middle
     * angle. AWT angles run counterclockwise from 3 o'clock, so y is negated for the screen. With
     * indent -45 and a first slice of 90 degrees, the middle is 0, giving an offset of (step, 0).
     */
    public void explode() {
        int i, j;
        sSlice = -1;
        if (step > 10) {
            return;
        }
        step++;
        // start with the first "pie slice" at the current rotation angle

        j = indent;
        for (i = 0; i < numSlices; i++) {
            float currentValue = value[i];

            // determines what percent of 360 degrees this slice takes up
            float percentage = (currentValue / total);

            // extent of this slice in degrees
            float extent = Math.round(360 * percentage);
            double xj = (Math.round(360 * percentage) / 2.0 + j);
            // Brings negative angles into 0..360.
            if (xj < 0) {
                xj += 360;
            }
            double xjj = xj % 360;
            explodexy[i][0] = (int) (step * Math.cos(((xjj) / 360) * 2 * Math.PI));
            explodexy[i][1] = (int) (-step * Math.sin(((xjj) / 360) * 2 * Math.PI));
            j += extent;
        } // for i...	
    }

    public void startImplode() {
        implode = true;
        explode = false;
        step = 0;
    }

    /**
     * Shrinks offsets to 60% each frame with int truncation, so 11 goes to 6, 3, 1, 0. Clears
     * implode after 11 frames.
     */
    public void implode() {
        int i;
        sSlice = -1;
        if (step > 10) {
            implode = false;
            return;
        }
        step++;
        for (i = 0; i < numSlices; i++) {
            explodexy[i][0] *= .6;
            explodexy[i][1] *= .6;
        }
    }

    public void update(Graphics g) {
        int i, j;          // index variables

        // check if offGraphics has been initialized yet, exit if it hasn't
        if (offGraphics == null) {
            return;
        }

        // paint the graphics to the offscreen graphics
        offGraphics.setColor(Color.white);

        // erase old graphics
        // Clears only the pie area; the legend drawn in init() stays on the image.
        offGraphics.fillRect(0, yoffset + 0, 230 + offset, 145);

        Font myfont = new Font("Sans", Font.BOLD, 8);
        offGraphics.setFont(myfont );
        offGraphics.setColor(myListener.cmd != 1 ? Color.gray : new Color(158, 46, 42));
        offGraphics.drawString("RESET", 750, 200);
        offGraphics.setColor(myListener.cmd != 2 ? Color.gray : new Color(158, 46, 42));
        offGraphics.drawString("EXPLODE", 750, 185);

        if (explode) {
            explode();
        }

        if (implode) {
            implode();
        }

        // display currently selected "pie slice" info
        if (sSlice != -1) {

            Font font;
            FontMetrics fontm;

            font = new Font("Sans", Font.BOLD, 12);
            fontm = getFontMetrics(font);

            offGraphics.setFont(font);
            // Centers the name around x 125, relative to offset.
            int fontx = 125 - fontm.stringWidth(names[sSlice]) / 2;

            offGraphics.setColor(Color.gray);
            offGraphics.drawString(names[sSlice], offset + fontx, yoffset + 90 + 18);
            offGraphics.setColor(colors[sSlice]);
            offGraphics.fillRect(offset + fontx - 20, yoffset + 90 + 5, 15, 15);

            offGraphics.setColor(Color.gray);
            String out = "";
            if (unitdec > 0) {
                out += ".";
                for (int u = 0; u < unitdec; u++) {
                    out += "0";
                }
            }
            // unitdec 2 gives the pattern "###,###.00", which formats 1234.5 as "1,234.50".
            DecimalFormat df = new DecimalFormat("###,###" + out);
            out = df.format(ivalue[sSlice]);
            out = (ispost ? "" : units + " ")
                    + out
                    + (ispost ? " " + units : "") + ". (" + pvalue[sSlice] + "%)";
            fontx = 125 - fontm.stringWidth(out) / 2;
            offGraphics.drawString(out, offset + fontx, yoffset + 90 + 20 + 18);
        }

        /*****************************
         * Some tricky math and such *
         *****************************/
        for (i = 0; i < numSlices; i++) {
            // Unselected slices return toward rest one pixel a frame while the selected one rises
            // to -10.
            if (heights[i] < 0) {
                if (i != sSlice) {
                    heights[i]++;
                }
            }
        }
        if (sSlice != -1) {
            if (heights[sSlice] > -10) {
                heights[sSlice]--;
            }
        }
        // Layers are drawn from h = depth, lowest on screen, up to -10. Side bands use the darker
        // color where h is 1 to depth-1 pixels below a slice's lift. The top is drawn when h
        // equals the lift, after the sides of that layer.
        for (int h = depth; h >= -10; h--) {
            // start with the first "pie slice" at the current rotation angle
            j = indent;

            for (i = 0; i < numSlices; i++) {
                float currentValue = value[i];

                // determines what percent of 360 degrees this slice takes up
                float percentage = (currentValue / total);

                float extent = Math.round(360 * percentage);

                if (heights[i] - h > -depth && heights[i] - h < 0) {
                    offGraphics.setColor(colors[i].darker());

                    // draw this "pie slice"
                    offGraphics.fillArc(explodexy[i][0] + offset + 75, explodexy[i][1] + yoffset + h + 10, radius, (int) (radius / aspectFudge), j, (int) extent);
                }
                // increment the starting angle with the current extent
                j += extent;

            } // for i...	

            for (i = 0; i < numSlices; i++) {
                if (heights[i] == h) {
                    // add previous extents to create a new starting point
                    int start = indent;
                    // Sums the same rounded extents as the side loop so top and side arcs line up.
                    for (int w = 0; w < i; w++) {
                        start += Math.round(360 * (value[w] / total));
                    }

                    float currentValue = value[i];

                    // determines what percent of 360 degrees this slice takes up
                    float percentage = (currentValue / total);

                    // extent of this slice in degrees
                    float extent = Math.round(360 * percentage);

                    // draw this "pie slice"
                    offGraphics.setColor(colors[i]);
                    offGraphics.fillArc(explodexy[i][0] + offset + 75, explodexy[i][1] + yoffset + heights[i] + 10, radius, (int) (radius / aspectFudge), start, (int) extent);
                }
            }
        }
        // Start angle of the selected slice; with no selection the loop is skipped and this is
        // indent.
        int start = indent;
        for (int w = 0; w < sSlice; w++) {
            start += Math.round(360 * (value[w] / total));
        }

        // Moves indent by 15% of that start angle, truncated to int, only while it is more than 10
        // degrees from -45. Start angle 45 with indent -45 gives indent -51.
        if (Math.abs(start + 45) > 10) {
            if (start > -45) {
                if (start != 0) {
                    indent = (int) (indent - start * 0.15);
                } else {
                    indent -= 0.15;
                }
            } else if (start < -45) {
                if (start != 0) {
                    indent = (int) (indent - start * 0.15);
                } else {
                    indent += 0.15;
                }
            }
        }
        while (offGraphics == null) {
        }
        // display the offscreen image
        g.drawImage(offImage, 0, 0, this);
    }

    /**
     * Blocks until the tracker reports the offscreen image ready, polling every 20 ms and retrying
     * after interrupts.
     */
    public Image MediaCreator(int width, int height) {
        MediaTracker tr = new MediaTracker(this);
        Image image = createImage(width, height);
        tr.addImage(image, 0);
        boolean result = false;
        do {
            try {
                result = tr.waitForAll(20);
            } catch (java.lang.InterruptedException excep) {
            }
        } while (!result);
        return (image);

    } //MediaCreator
} //applet
