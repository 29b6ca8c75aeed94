/*
 * Draws a draggable triangular marker along one edge of a panel and maps its position to an
 * integer value between a minimum and a maximum. Mouse listeners installed by the constructor turn
 * presses, drags and clicks into value changes through getValueAt and setValue. In the other
 * direction, getKnob turns the current value back into a pixel position for painting and hit
 * tests. Both conversions share the track rectangle from getExtent and the orientation and
 * inverted flags. Property changes, adjusting transitions and single clicks are sent to the
 * registered ChangeListeners, which can then ask isSliderDragged and its siblings what caused the
 * event.
 */
package au.jalrara.dmpl.ui;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

@SuppressWarnings("serial")
class ArrowSlider extends org.jdesktop.swingx.JXPanel {

    /**
     * Orientation codes: HORIZONTAL_* lay the track along the width and VERTICAL_* along the
     * height, while the suffix gives the direction the triangle points when drawn;
     * checkOrientation accepts only these four values.
     */
    public static final int HORIZONTAL_UP = 0;
    public static final int HORIZONTAL_DOWN = 1;
    public static final int VERTICAL_LEFT = 2;
    public static final int VERTICAL_RIGHT = 3;

    /**
     * Codes stored in sliderAction for the last mouse gesture; -1 means no gesture is recorded.
     */
    public static final int SLIDER_DRAGGED = 0;
    public static final int SLIDER_SINGLE_CLICKED = 1;
    public static final int SLIDER_DOUBLE_CLICKED = 2;
    /**
     * Side length in pixels of the square the triangle is drawn in, also used as the hit box for
     * pressing the knob and as the panel's preferred thickness.
     */
    public static final int KNOBSIZE = 12;

    protected int orientation;
    /**
     * Holds one of the SLIDER_* codes; the mouse listeners set it and it stays until
     * clearSliderAction resets it, so a listener can read the gesture after being notified.
     */
    protected int sliderAction = -1;
    protected boolean inverted = false;
    protected int minimum = 0;
    protected int maximum = 100;
    protected int value = 0;
    /**
     * True from a press on the knob until the release; drags move the value only while it is set.
     */
    protected boolean isAdjusting = false;
    protected int triangleSize = KNOBSIZE;
    /**
     * Guarded by synchronizing on the list itself in add, remove and notify.
     */
    protected java.util.ArrayList<javax.swing.event.ChangeListener> listeners =
            new java.util.ArrayList<javax.swing.event.ChangeListener>();
    protected java.awt.Color focusColor;
    protected java.awt.Color highlightColor;
    protected java.awt.Color shadowColor;
    protected java.awt.Color foregroundColor;
    protected java.awt.Color backgroundColor;

    // keep track of the last clicked direction
    protected int lastClickDirection = 1;
    /**
     * Pixels that getExtent trims from both ends of the track along the sliding axis.
     */
    protected int inset = 0;

    public ArrowSlider() {
        this(ArrowSlider.HORIZONTAL_DOWN, 0, 100, 0);
    }

    public ArrowSlider(int orientation) {
        this(orientation, 0, 100, 0);
    }

    public ArrowSlider(int min, int max) {
        this(ArrowSlider.HORIZONTAL_DOWN, min, max, min);
    }

    public ArrowSlider(int min, int max, int def) {
        this(ArrowSlider.HORIZONTAL_DOWN, min, max, def);
    }

    /**
     * Stores min, max and the default without clamping the default, so a default outside the range
     * is kept as given until the next setValue.
     */
    public ArrowSlider(int orientation, int min, int max, int def) {
        checkOrientation(orientation);
        this.orientation = orientation;
        this.minimum = min;
        this.maximum = max;
        this.value = def;
        // Right clicks then show only a popup menu set directly on this component, which is what
        // hasPopupMenu checks.
        this.setInheritsPopupMenu(false);

        this.addMouseListener(getKnobMouseListener());
        this.addMouseMotionListener(getKnowMotionMouseListener());
        switch (orientation) {
            case ArrowSlider.HORIZONTAL_UP:
            case ArrowSlider.HORIZONTAL_DOWN:
                // The preferred thickness across the track is one knob size (12 pixels by
                // default), and the length along the track comes from the panel's own preferred
                // size.
                setPreferredSize(new Dimension(super.getPreferredSize().width, triangleSize));
                break;
            case ArrowSlider.VERTICAL_LEFT:
            case ArrowSlider.VERTICAL_RIGHT:
                setPreferredSize(new Dimension(triangleSize, super.getPreferredSize().height));
                break;
        }

        // Colours are read from the current look and feel once, here, and are not read again
        // later.
        this.focusColor = javax.swing.UIManager.getColor("Slider.focus");
        this.highlightColor = javax.swing.UIManager.getColor("Slider.highlight");
        this.shadowColor = javax.swing.UIManager.getColor("Slider.shadow");
        this.foregroundColor = javax.swing.UIManager.getColor("Slider.foreground");
        this.backgroundColor = javax.swing.UIManager.getColor("Slider.background");
    }

    protected MouseListener getKnobMouseListener() {
        return new ArrowMouseListener();
    }

    protected MouseMotionListener getKnowMotionMouseListener() {
        return new ArrowMouseMotionListener();
    }

    // inset keeps the triangles from being clipped at the edges
    public void setInset(int inset) {
        // Does not repaint; getExtent reads the inset each time, so the new value applies at the
        // next paint or mouse event.
        this.inset = inset;
    }

    public int getMinimum() {
        return minimum;
    }

    /**
     * Changing the bound notifies listeners and repaints but leaves the current value as it is;
     * the value is only clamped to the new range on the next setValue.
     */
    public void setMinimum(int min) {
        double oldMin = this.minimum;
        this.minimum = min;
        if (min != oldMin) {
            notifyChangeListeners();
            repaint();
        }
    }

    public int getMaximum() {
        return maximum;
    }

    /**
     * As with setMinimum, the current value is not re-clamped here.
     */
    public void setMaximum(int max) {
        int oldMax = this.maximum;
        this.maximum = max;
        if (max != oldMax) {
            notifyChangeListeners();
            repaint();
        }
    }

    /**
     * Clamps into [minimum, maximum] and notifies only if the stored value actually changes; with
     * a range of 0 to 100, setValue(150) stores 100, and a second setValue(150) sends nothing.
     */
    public void setValue(int value) {
        int old = this.value;
        // clamp to min and max
        this.value = Math.min(Math.max(value, this.minimum), this.maximum);
        if (this.value != old) {
            notifyChangeListeners();
            repaint();
        }
    }

    public int getValue() {
        return this.value;
    }

    public boolean getValueIsAdjusting() {
        return this.isAdjusting;
    }

    /**
     * Fires a change event on each transition, so listeners hear once when a knob press starts
     * adjusting and once when the release ends it.
     */
    protected void setValueIsAdjusting(boolean b) {
        if (b != this.isAdjusting) {
            this.isAdjusting = b;
            notifyChangeListeners();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        checkOrientation(orientation);
        int old = this.orientation;
        this.orientation = orientation;
        if (orientation != old) {
            notifyChangeListeners();
            repaint();
        }
    }

    public boolean isInverted() {
        return this.inverted;
    }

    public void setInverted(boolean invert) {
        boolean old = this.inverted;
        this.inverted = invert;
        if (invert != old) {
            notifyChangeListeners();
            repaint();
        }
    }

    public void addChangeListener(javax.swing.event.ChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeChangeListener(javax.swing.event.ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Copies the list under the lock and calls the listeners outside it, so a listener may add or
     * remove listeners during its callback without disturbing the loop; each listener gets its own
     * ChangeEvent with this slider as the source.
     */
    protected void notifyChangeListeners() {
        java.util.ArrayList<javax.swing.event.ChangeListener> list = new java.util.ArrayList<javax.swing.event.ChangeListener>();
        synchronized (listeners) {
            list.addAll(listeners);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i)
                    .stateChanged(new javax.swing.event.ChangeEvent(this));
        }
    }

    private void checkOrientation(int orientation) {
        switch (orientation) {
            case ArrowSlider.HORIZONTAL_UP:
            case ArrowSlider.HORIZONTAL_DOWN:
            case ArrowSlider.VERTICAL_LEFT:
            case ArrowSlider.VERTICAL_RIGHT:
                return;
        }
        throw new IllegalArgumentException("Orientation must be VERTICAL or HORIZONTAL");
    }

    /**
     * The knob is painted after the panel and its children, so it lies on top of them.
     */
    public void paint(Graphics g) {
        super.paint(g);
        drawLocal(g);
    }

    protected void drawLocal(java.awt.Graphics g) {
        // Knob.draw needs Graphics2D for its translate and rotate calls.
        getKnob().draw((Graphics2D) g);
    }

    public boolean hasPopupMenu() {
        if (this.getComponentPopupMenu() != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh Knob from the current value on each call; nothing caches the position, so it
     * follows resizes, inset changes and value changes.
     */
    protected Knob getKnob() {

        int x = 0;
        int y = 0;
        java.awt.Rectangle r = getExtent();

        // scale value
        double fv = (double) (this.value - this.minimum) / (this.maximum - this.minimum);

        switch (this.orientation) {
            case HORIZONTAL_UP:
                fv = this.inverted ? 1 - fv : fv;
                // With a width of 200 and an inset of 10 the extent starts at 10 and is 180 wide,
                // so a fraction of 0.25 puts the knob at x = 10 + 45 = 55; the knob centre sits
                // half a knob below the top edge.
                x = (int) ((r.width * fv) + r.x);
                y = r.y + (triangleSize / 2);
                break;
            case HORIZONTAL_DOWN:
                fv = this.inverted ? 1 - fv : fv;
                x = (int) ((r.width * fv) + r.x);
                y = r.y + (triangleSize / 2);
                break;
            case VERTICAL_RIGHT:
                // Screen y grows downward, so the fraction is flipped unless inverted, which puts
                // the minimum at the bottom of a vertical track by default.
                fv = this.inverted ? fv : 1 - fv;
                x = r.x + (triangleSize / 2);
                y = (int) ((r.height * fv) + r.y);
                break;
            case VERTICAL_LEFT:
                fv = this.inverted ? fv : 1 - fv;
                x = r.x + (triangleSize / 2);
                y = (int) ((r.height * fv) + r.y);
                break;
        }

        return new Knob(x, y, orientation);
    }

    // converts x,y coordinates to a value (based on orientation as well)
    protected int getValueAt(int x, int y) {
        // Does the reverse of getKnob: the position becomes a fraction of the extent, is flipped
        // in the same cases, and is scaled to the range. With the extent at x 10, width 180 and
        // range 0 to 100, x = 100 gives 0.5 and so 50. The cast truncates toward zero, and points
        // outside the extent give values outside the range, which setValue then clamps.
        double fd = 0;
        java.awt.Rectangle r = getExtent();

        // determine the ratio
        switch (this.orientation) {
            case VERTICAL_RIGHT:
                fd = (y - r.y) / (double) r.height;
                fd = this.inverted ? fd : 1 - fd;
                break;
            case HORIZONTAL_DOWN:
                fd = (x - r.x) / (double) r.width;
                fd = this.inverted ? 1 - fd : fd;
                break;
            case HORIZONTAL_UP:
                fd = (x - r.x) / (double) r.width;
                fd = this.inverted ? 1 - fd : fd;
                break;
            case VERTICAL_LEFT:
                fd = (y - r.y) / (double) r.height;
                fd = this.inverted ? fd : 1 - fd;
                break;
        }

        // convert the ratio back to its actual value
        return (int) (fd * (maximum - minimum) + minimum);
    }

    /**
     * Track rectangle shared by getKnob and getValueAt: the full panel, shortened by the inset at
     * both ends along the sliding axis.
     */
    protected java.awt.Rectangle getExtent() {
        java.awt.Rectangle r = null;
        java.awt.Dimension sz = this.getSize();

        switch (this.orientation) {
            case HORIZONTAL_UP:
            case HORIZONTAL_DOWN:
                r = new java.awt.Rectangle(inset, 0, (sz.width - (2 * inset)), sz.height);
                break;
            case VERTICAL_RIGHT:
            case VERTICAL_LEFT:
                r = new java.awt.Rectangle(0, inset, sz.width, (sz.height - (2 * inset)));
                break;
        }
        return r;
    }

    public int getLastClickDirection() {
        return this.lastClickDirection;
    }

    /**
     * The three isSlider* tests read the gesture recorded by the mouse listeners, which persists
     * across later events until clearSliderAction is called.
     */
    public boolean isSliderDragged() {
        if (this.sliderAction == SLIDER_DRAGGED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSliderSingleClicked() {
        if (this.sliderAction == SLIDER_SINGLE_CLICKED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSliderDoubleClicked() {
        if (this.sliderAction == SLIDER_DOUBLE_CLICKED) {
            return true;
        } else {
            return false;
        }
    }

    public void clearSliderAction() {
        this.sliderAction = -1;
    }

    /**
     * Position and drawing of the marker; x and y are the centre of its knob-sized square in panel
     * pixels.
     */
    protected class Knob {
        protected int x, y;
        private int orientation;

        protected Knob() {
        }

        public Knob(int x, int y, int orientation) {
            this.x = x;
            this.y = y;
            this.orientation = orientation;
        }

        public void draw(Graphics2D g) {

            double angle = 0;
            boolean brightLeft = true;

            switch (this.orientation) {
                case ArrowSlider.HORIZONTAL_UP:
                    angle = 180;
                    brightLeft = false;
                    break;
                case ArrowSlider.HORIZONTAL_DOWN:
                    angle = 0;
                    brightLeft = true;
                    break;
                case ArrowSlider.VERTICAL_LEFT:
                    angle = 90;
                    brightLeft = true;
                    break;
                case ArrowSlider.VERTICAL_RIGHT:
                    angle = -90;
                    brightLeft = false;
                    break;
            }

            // Moves the origin to the knob centre and rotates, so that one downward-pointing
            // triangle serves all four orientations: 180 degrees points it up, 90 points it left
            // and -90 points it right.
            g.translate(this.x, this.y);
            g.rotate(angle * Math.PI / 180);

            int w = triangleSize;
            int cw = w / 2;
            int h = triangleSize;
            int ch = h / 2;

            // fill it with the background color + bit more
            g.setColor(backgroundColor);
            if (brightLeft) {
                // The gradient runs from a brighter background colour at the tip to the plain
                // background at the far corner, mirrored by brightLeft so the lit side matches the
                // edge colouring below.
                g.setPaint(new GradientPaint(0, ch, backgroundColor.brighter(), cw, -ch,
                        backgroundColor));
            } else {
                g.setPaint(new GradientPaint(0, ch, backgroundColor.brighter(), -cw, -ch,
                        backgroundColor));
            }
            // Vertices at the two top corners and the bottom centre make the triangle point down
            // before rotation.
            g.fillPolygon(new int[]{-cw, cw, 0}, new int[]{-ch, -ch, ch}, 3);
            g.setPaint(null);

            // highlight the edges
            g.setColor(brightLeft ? highlightColor : shadowColor.darker());
            // One slanted edge gets the highlight colour and the other a darker shadow, swapped by
            // brightLeft, which gives a bevelled look.
            g.drawPolyline(new int[]{-cw, 0}, new int[]{-ch, ch}, 2);
            g.setColor(!brightLeft ? highlightColor : shadowColor.darker());
            g.drawPolyline(new int[]{cw, 0}, new int[]{-ch, ch}, 2);

            // Undoes the rotation and the translation in reverse order, so the shared Graphics is
            // left as it was found for later painting.
            g.rotate(-angle * Math.PI / 180);
            g.translate(-this.x, -this.y);
        }

        /**
         * Hit test against the knob's square; for a knob at (55, 6) with size 12 it covers x 49 to
         * 60 and y 0 to 11.
         */
        public boolean contains(java.awt.Point xy) {
            java.awt.Rectangle r =
                    new java.awt.Rectangle(this.x - (triangleSize / 2), this.y
                            - (triangleSize / 2), triangleSize, triangleSize);
            return r.contains(xy);
        }

        // determine the click direction relative to the knob
        public boolean directionUpRight(java.awt.Point xy) {
            java.awt.Rectangle r =
                    new java.awt.Rectangle(this.x - (triangleSize / 2), this.y
                            - (triangleSize / 2), triangleSize, triangleSize);
            // For the vertical orientations (codes 2 and 3) it reports whether the point is above
            // the knob's square, and otherwise whether the point is left of it; any other point
            // gives false.
            return (this.orientation >= ArrowSlider.VERTICAL_LEFT) ? r.getY() > xy.y
                    : r.getX() > xy.x;
        }

        /**
         * Adds the offset to each channel, clamps each result to 0 to 255 and returns an opaque
         * colour; (250, 10, 100) with offset 10 becomes (255, 20, 110).
         */
        public java.awt.Color offsetColor(java.awt.Color c, int offset) {
            return new java.awt.Color(Math.min(Math.max(c.getRed() + offset, 0), 255), Math.min(
                    Math.max(c.getGreen() + offset, 0), 255), Math.min(
                    Math.max(c.getBlue() + offset, 0), 255));
        }
    }

    // mouse event hooks for knob
    class ArrowMouseListener extends java.awt.event.MouseAdapter {
        /**
         * Knob captured at the last press and replaced on every press.
         */
        Knob knob = null;

        public void mousePressed(java.awt.event.MouseEvent e) {
            knob = getKnob();
            // remember which direction the slider needs to move
            lastClickDirection = knob.directionUpRight(e.getPoint()) ? -1 : 1;

            // Adjusting starts only when the press lands on the knob itself; presses elsewhere
            // still record a direction and may count as clicks.
            if (knob.contains(e.getPoint())) {
                ArrowSlider.this.setValueIsAdjusting(true);
            }
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
            // Ends adjusting on release, wherever the pointer is.
            if (ArrowSlider.this.getValueIsAdjusting()) {
                ArrowSlider.this.setValueIsAdjusting(false);
            }
        }

        public void mouseClicked(java.awt.event.MouseEvent event) {
            // Swing reports a double click as a count-1 click followed by a count-2 click, so a
            // double click first records a single click and notifies before the second event moves
            // the value.
            if ((event.getButton() == MouseEvent.BUTTON1) && event.getClickCount() == 1) {
                sliderAction = SLIDER_SINGLE_CLICKED;
                notifyChangeListeners(); // notify the listeners that a
                                         // single click occurred
            }
            // double click or context menu
            else if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() > 1) {
                sliderAction = SLIDER_DOUBLE_CLICKED;
                // A double click jumps the value to the clicked point; setValue clamps it and
                // notifies only if the value changed, so recording the double click does not by
                // itself produce an event.
                setValue(getValueAt(event.getX(), event.getY()));
            } else if (event.getButton() == MouseEvent.BUTTON3 && hasPopupMenu()) {
                // Right clicks show only a popup menu set on this slider, at the click position.
                getComponentPopupMenu().show(ArrowSlider.this, event.getX(), event.getY());
            }
        }

    }

    class ArrowMouseMotionListener extends MouseMotionAdapter {
        public void mouseDragged(java.awt.event.MouseEvent e) {
            // Every drag is recorded as a drag, even one that started off the knob, but only a
            // drag that began with a knob press changes the value.
            sliderAction = SLIDER_DRAGGED;
            if (ArrowSlider.this.getValueIsAdjusting()) {
                ArrowSlider.this.setValue(getValueAt(e.getX(), e.getY()));
            }
        }
    }
}
