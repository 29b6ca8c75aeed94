package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.Draw;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.layers.TSPlotPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A class that draws and lays out a y-axis.
 * 
 */
public class StandardYAxisViewRenderer implements StandardAxisViewRenderer {
    /**
     * The pixel location of the left hand side of the axis.
     */
    protected float left;
    /**
     * The pixel location of the right hand side of the axis.
     */
    protected float right;
    /**
     * The pixel location of the bottom of the axis.
     */
    protected float bottom;
    /**
     * The pixel location of the top of the axis.
     */
    protected float top;

    /**
     * The standard axis view associated with this renderer
     */
    protected StandardAxisView view;

    /**
     * Sets the standard axis view associated with this renderer.
     * 
     * @param view
     *            The standard axis view associated with this renderer
     */
    public void setAxisView(PlotAxisView view) {
        // Only a StandardAxisView is accepted; any other PlotAxisView fails here with a
        // ClassCastException.
        this.view = (StandardAxisView) view;
    }

    /**
     * Get the preferred size of the axis. The width is determined by all of the
     * preferred sizes and graphical gaps within the axis. The height is
     * arbitrary.
     * 
     * @return The preferred size of the axis.
     */
    @Override
	public Dimension getPreferredSize() {
        float maxLabelWidth = view.getMaximumMajorLabelLength();
        FontMetrics fm = view.getFontMetrics(view.getTitleFont());
        // The title is one character wide, either stacked upright or rotated, so the width of "W"
        // is enough.
        float titleWidth = fm.stringWidth("W");
        // A non-positive tick size counts as a third of its magnitude, e.g. -9 gives 3 and 0 gives
        // 0. drawTitle and drawMajorLabel use the same rule, so the title and labels line up with
        // this width.
        float tickWidth =
            view.getMajorTickSize() > 0 ? view.getMajorTickSize() : Math
                .abs(view.getMajorTickSize() / 3);

        // The title gap is counted twice, once on each side of the title. For example, gaps 2 + 3,
        // tick 5, label gap 4, labels 40, "W" 10 and title gap 6 give 76.
        float w =
            view.getInnerBorderGap() + view.getOuterBorderGap() + tickWidth
                + view.getMajorLabelGap() + maxLabelWidth + titleWidth + 2
                * view.getTitleGap();
        // The height is 0 because the panel layout decides it.
        return new Dimension(Math.round(w), 0);
    }

    /**
     * Sets the axis size.
     * 
     * @param width
     *            The width
     * @param height
     *            The height
     */
    @Override
	public void setSize(int width, int height) {
        // The origin is always at 0,0, so the axis length equals the height passed in.
        left = 0;
        right = width;
        bottom = height;
        top = 0;
    }

    /**
     * Gets the physical length of the axis.
     * 
     * @return The length of the axis.
     */
    @Override
	public float getAxisLength() {
        return bottom - top;
    }

    /**
     * Draws the axis labels onto a graphics device.
     * 
     * @param g
     *            The graphics device.
     */
    @Override
	public void drawLabels(Graphics g) {
        if (view.getMajorTickVisible() || view.getMajorLabelVisible()) {
            drawMajorLabels(g);
        }
        if (view.getMinorTickVisible() || view.getMinorLabelVisible()) {
            drawMinorLabels(g);
        }
    }

    /**
     * Draw the major axis labels only.
     * 
     * @param g
     *            A graphics device.
     */
    @Override
	public void drawMajorLabels(Graphics g) {
        // On the right-hand side the axis line is pulled in by varOffset.
        float xpos = view.isLeft() ? left : right - view.varOffset;
        // The sign turns the inner gap toward the plot side of the axis.
        float borderOffset =
            view.getInnerBorderGap() * (view.isLeft() ? 1 : -1);
        g.setFont(view.getMajorFont());

        AxisIterator iterator = view.getMajorAxisIterator();
        while (iterator != null && iterator.hasNext()) {
            double value = iterator.nextValue();
            // Distance 0 is at the bottom and 1 at the top, because screen y grows downward. For
            // example, bottom 200, length 200 and distance 0.25 give ypos 150.
            float ypos = bottom - (iterator.getDistanceAlong() * getAxisLength());

            // One pixel of slack keeps ticks that land exactly on an edge after rounding. Minor
            // ticks below use strict bounds.
            if (ypos > bottom + 1 || ypos < top - 1) {
                // suppress off the page labels.
            } else {
                /*
                 * Draw the tick mark
                 */
                if (view.getMajorTickVisible()) {
                    float x = xpos + borderOffset;
                    if (view.isLeft()) {
                        Draw.line(g, x, ypos, x + view.getMajorTickSize(), ypos);
                    } else {
                        Draw.line(g, x, ypos, x - view.getMajorTickSize(), ypos);
                    }
                }

                /*
                 * Draw the Label
                 */
                if (view.getMajorLabelVisible()) {
                    String label = view.getMajorAxisLabel(value, 1.0);
                    drawMajorLabel(g, label, xpos, ypos);
                }
            }
        }
    }

    /**
     * Draw the minor axis labels and ticks.
     * 
     * @param g
     *            The graphics device.
     */
    @Override
	public void drawMinorLabels(Graphics g) {
        float xpos = view.isLeft() ? left : right - view.varOffset;
        float borderOffset =
            view.getInnerBorderGap() * (view.isLeft() ? 1 : -1);

        // This also guards the count % getMinorBins() below against division by zero.
        if (view.getMinorBins() == 0) {
            // Don't display minor axis labels if they are not wanted.
            return;
        }

        g.setFont(view.getMinorFont());

        AxisIterator majorIterator = view.getMajorAxisIterator();
        while (majorIterator != null && majorIterator.hasNext()) {
            // majorStart is read before nextAxisExtent is called, while drawMajorLabels reads the
            // distance after nextValue. Keep each order as it is.
            float majorStart =
                bottom - (majorIterator.getDistanceAlong() * getAxisLength());
            AxisExtent e = majorIterator.nextAxisExtent();
            float el = majorIterator.getAxisExtentLength();

            // The count restarts for each major extent.
            int count = 0;
            AxisIterator minorIterator = view.getMinorAxisIterator(e);
            while (minorIterator != null && minorIterator.hasNext()) {
                double value = minorIterator.nextValue();
                // Minor positions are fractions of this extent's length, measured upward from
                // majorStart.
                float ypos =
                    majorStart
                        - (getAxisLength()
                            * minorIterator.getDistanceAlong() * el);
                // only draw minor labels that lie on the page.
                if (ypos >= top && ypos <= bottom) {
                    float x = xpos + borderOffset;
                    /*
                     * Draw the tick mark
                     */
                    if (view.getMinorTickVisible()) {
                        if (view.isLeft()) {
                            Draw.line(g, x, ypos, x + view.getMinorTickSize(),
                                ypos);
                        } else {
                            Draw.line(g, x, ypos, x - view.getMinorTickSize(),
                                ypos);
                        }
                    }

                    /*
                     * Draw the Label
                     */
                    int isMajor = count % view.getMinorBins();
                    // Every getMinorBins()-th minor position gets a tick but no label. With 5
                    // bins, counts 0, 5 and 10 are unlabelled.
                    if (view.getMinorLabelVisible() && isMajor != 0) {
                        String label = view.getMinorAxisLabel(value, 1.0);
                        drawMinorLabel(g, label, xpos, ypos);
                    }
                }
                // The count also advances for off-page ticks, so the skipping stays in step with
                // the axis values.
                count++;
            }
        }
    }

    /**
     * Draw the axis title in the centre of the axis, at the default position
     * (outside).
     * 
     * @param g
     *            A graphics device instance
     * @param t
     *            The axis title
     */
    @Override
	public void drawTitle(Graphics g, String t) {

        // Set the graphics instance to title font.
        g.setFont(view.getTitleFont());
        FontMetrics fm = view.getFontMetrics(view.getTitleFont());

        // Compute the x offset of the title from the axis line, past the
        // ticks and the major labels.
        float maxLabelWidth = view.getMaximumMajorLabelLength();
        float tickWidth =
            view.getMajorTickSize() > 0 ? view.getMajorTickSize() : Math
                .abs(view.getMajorTickSize() / 3);

        float titlexoff =
            view.getInnerBorderGap() + tickWidth + view.getMajorLabelGap()
                + maxLabelWidth + view.getTitleGap();
        
        // When rotation is not allowed, the title is stacked one upright character per line.
        if (!Draw.allowStringRotation(g)) {
            // Write the title one upright character below the other
            float charHeight = fm.getHeight();
            float charWidth = fm.stringWidth("M");
            // trim the name at the length it fit the plot size
            String tt =
                StringSupport.trimName(t,
                    (int) ((view.getSize().height / charHeight) + 1));

            // The coordinate of start writing
            float numChars = tt.length();
            float titleHeight = numChars * charHeight;
            
            // On the right-hand side the character width is also subtracted, because each
            // character is drawn from its left edge.
            float xpos =
                view.isLeft() ? left + titlexoff : right - titlexoff - charWidth - view.varOffset;
                
            // The first y is a baseline, so it is one line below the top of the centred block. For
            // example, 5 characters of height 12 centred on 100 start at 82.
            float ypos =
                (top + bottom) / 2 - titleHeight / 2 + charHeight;

            for (int i = 0; i < numChars; i++) {
                Draw.string(g, new Character(tt.charAt(i)).toString(),
                    xpos, ypos);
               
                // Compute the new y offset for the next character
                ypos = ypos + (charHeight - fm.getLeading());
            }
        } else {
            // Write the title vertically
            if (t.length() == 0) {
                // An empty title draws nothing.
                return;
            }
            float xpos =
                view.isLeft() ? left + titlexoff : right - titlexoff - view.varOffset;
            float ypos = (top + bottom) / 2;
            
            Draw.string(g, t, xpos, ypos, 0.5f, 0, -(float) Math.PI / 2);
        }
    }

    /**
     * Draws the region of the plot axis onto a graphics device.
     * 
     * @param g
     *            The graphics device.
     */
    @Override
	public void drawBackground(Graphics g) {
        float xpos = view.isLeft() ? left : right - view.varOffset;
        float borderOffset =
            view.getInnerBorderGap() * (view.isLeft() ? 1 : -1);
        int lineOffSet = StandardAxisView.getLineOffset();
        if (view.getPlotPanel() instanceof TSPlotPanel) {
            Color origColor = g.getColor();
            TSPlotPanel tspp = (TSPlotPanel) view.getPlotPanel();
            // Draw axis lines in plots that may require it.
            Vector<DataVariable> dataVariables = view.getDataVariables();
            // firstElement throws NoSuchElementException on an empty Vector, which would abort the
            // paint.
            if (dataVariables.isEmpty()) {
                // try to avoid aborting the paint.
                return;
            }
            DataVariable dv = dataVariables.firstElement();
            PlotLineStyleProvider plsp = tspp.getPlotLineStyleProvider();
            PlotLineStyle pls = plsp.getPlotLineStyle(dv);
            // If the first variable has no style, no axis lines are drawn for any variable.
            if (pls == null) {
                return;
            }
            float[] lineData = pls.getLineData();
            Color axisColour = pls.getAxisColour();

            // Draw axis lines for all the data variables. For plot types which
            // have multiple sample points, each data variable has black lines
            // overlaid by a yellow line in its line style; otherwise each
            // data variable gets lines in its axis colour.
            if (plsp.hasMultipleSamplePoints()) {
                for (int i = 0; i < dataVariables.size(); i++) {
                    dv = dataVariables.get(i);
                    pls = tspp.getPlotLineStyleProvider().getPlotLineStyle(dv);
                    if (pls == null) {
                        continue;
                    }
                    Draw.setStroke(g, 1.0f, new float[0]);
                    // draw the solid black lines
                    for (int j = 0; j < 3; j++) {
                        g.setColor(Color.black);
                        // Each variable's lines are shifted by i * lineOffSet. Three one-pixel
                        // black lines make a band three pixels wide.
                        Draw.line(g, xpos + (i * lineOffSet) + j + borderOffset,
                            top, xpos + (i * lineOffSet) + j + borderOffset,
                            bottom);
                    }
                    lineData = pls.getLineData();
                    Draw.setStroke(g, 1.0f, lineData);
                    g.setColor(Color.yellow.brighter());
                    // The yellow line sits on the middle pixel of the black band and uses the
                    // variable's dash pattern.
                    Draw.line(g, xpos + (i * lineOffSet) + 1 + borderOffset,
                        top, xpos + (i * lineOffSet) + 1 + borderOffset, bottom);
                }
                Draw.setStroke(g, 1.0f, new float[0]);
            } else {
                for (int i = 0; i < dataVariables.size(); i++) {
                    dv = dataVariables.get(i);
                    pls = tspp.getPlotLineStyleProvider().getPlotLineStyle(dv);
                    // In this branch, a variable without a style is skipped and the others are
                    // still drawn.
                    if (pls != null) {
                        axisColour = pls.getAxisColour();
                        g.setColor(axisColour);
                        for (int j = 0; j < 2; j++) {
                            Draw.line(g, xpos + (i * lineOffSet) + j
                                + borderOffset, top, xpos + (i * lineOffSet) + j
                                + borderOffset, bottom);
                        }
                    }
                }
            }
            // The caller's colour is restored after the per-variable colours.
            g.setColor(origColor);
        } else {
            // Other panels get a single plain axis line.
            Draw.line(g, xpos + borderOffset, top, xpos + borderOffset, bottom);
        }
    }

    /**
     * Draw a major axis label, given the axis location.
     * 
     * @param g
     *            The graphics device
     * @param label
     *            The label
     * @param x
     *            the x location of the tick mark on the axis.
     * @param y
     *            the y location of the tick mark on the axis.
     */
    @Override
	public void drawMajorLabel(Graphics g, String label, float x, float y) {
        float tickWidth =
            view.getMajorTickSize() > 0 ? view.getMajorTickSize() : Math
                .abs(view.getMajorTickSize() / 3);
        float offsetpos =
            view.getInnerBorderGap() + tickWidth + view.getMajorLabelGap();
        // The label is placed past the gap, the tick and the label gap, on the side given by
        // isLeft.
        float lpos = view.isLeft() ? (x + offsetpos) : (x - offsetpos);
        Draw.string(g, label, lpos, y, view.isLeft() ? 0.0f : 1.0f, 0.5f);
    }

    /**
     * Draw a minor axis label, given the axis location.
     * 
     * @param g
     *            The graphics device
     * @param label
     *            The label
     * @param x
     *            the x location of the tick mark on the axis.
     * @param y
     *            the y location of the tick mark on the axis.
     */
    @Override
	public void drawMinorLabel(Graphics g, String label, float x, float y) {
        float tickWidth =
            view.getMinorTickSize() > 0 ? view.getMinorTickSize() : Math
                .abs(view.getMinorTickSize() / 3);
        float offsetpos =
            view.getInnerBorderGap() + tickWidth + view.getMinorLabelGap();
        float lpos = view.isLeft() ? (x + offsetpos) : (x - offsetpos);
        Draw.string(g, label, lpos, y, view.isLeft() ? 0.0f : 1.0f, 0.5f);
    }

    @Override
	public void prePaint(Graphics g) {
    }

}
