/*
 * Turns mouse positions into pie-slice selections or RESET/EXPLODE commands on the Simulator.
 * mouseMoved stores the pointer position and calls checker, which sets selSlice or cmd and picks
 * the cursor. mousePressed runs checker again on that stored position and applies the result to
 * the parent. Simulator's update reads cmd to highlight the matching label.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MyMouseListener extends MouseAdapter implements MouseMotionListener {

    Simulator parent;
    /**
     * Presses use the last moved position, not the press event's coordinates; cmd is 1 for reset,
     * 2 for explode, 0 for none.
     */
    int ix, iy, selSlice, cmd;

    public MyMouseListener(Simulator p) {
        parent = p;
    }

    public void mousePressed(MouseEvent me) {
        if (checker()) {
            if (selSlice != -1) {
                parent.sSlice = selSlice;
            } else if (cmd == 1) {
                parent.sSlice = -1;
                for (int i = 0; i < parent.numSlices; i++) {
                    parent.heights[i] = 0;
                }
                if (parent.explode) {
                    parent.startImplode();
                }
                cmd = 0;
            } else if (cmd == 2) {
                parent.sSlice = -1;
                parent.startExplode();
                cmd = 0;
            }
        }
    }

    public void mouseReleased(MouseEvent me) {
    }
    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
        cmd = 0;
    }

    public void mouseDragged(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
        ix = me.getX();
        iy = me.getY();
        // Clearing cmd first means moving off a label removes its highlight.
        cmd = 0;
        if (checker()) {
            parent.setCursor(parent.HandCursor);
        } else {
            parent.setCursor(parent.DefaultCursor);
        }
    }

    /**
     * Legend rows are 20 px apart, each with a 15 px hit band. With yoffset 50 and iy 97,
     * (97-55)%20 is 2, so row 2 is hit; with iy 70 the remainder is 15, which falls in the gap.
     */
    public boolean checker() {
        selSlice = -1;
        if (parent.numSlices < 6) {
            if (ix > parent.offset + 260 && ix < parent.offset + 275 && iy - 5 - parent.yoffset >= 0 && (iy - 5 - parent.yoffset) % 20 < 15) {
                int i = (iy - 5 - parent.yoffset) / 20;
                if (i < parent.numSlices) {
                    selSlice = i;
                    return true;
                }
            }
        } else {
            if (ix > parent.offset + 255 && ix < parent.offset + 270 && iy - 5 - parent.yoffset >= 0 && (iy - 5 - parent.yoffset) % 20 < 15) {
                int i = (iy - 5 - parent.yoffset) / 20;
                if (i < 5) {
                    selSlice = i;
                    return true;
                }
            }
            // Slices from index 5 on sit in a second legend column.
            if (ix > parent.offset + 505 && ix < parent.offset + 520 && iy - 5 - parent.yoffset >= 0 && (iy - 5 - parent.yoffset) % 20 < 15) {
                int i = (iy - 5 - parent.yoffset) / 20;
                if (i < parent.numSlices - 5) {
                    selSlice = i + 5;
                    return true;
                }
            }
        }

        // These fixed boxes cover the RESET and EXPLODE labels drawn at x 750.
        if (ix > 750 && ix < 780 && iy < 200 && iy > 185) {
            cmd = 1;
            return true;
        }
        if (ix > 750 && ix < 780 && iy < 185 && iy > 170) {
            cmd = 2;
            return true;
        }

        return false;
    }
}
