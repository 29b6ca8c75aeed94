/*
 * Draws a horizontal plot axis. setSize fixes the pixel box, drawBackground draws the axis line or
 * lines, drawLabels draws major then minor ticks and labels, and drawTitle places the title beyond
 * them. setAxisView must be called before any drawing, because every method reads view for fonts,
 * gaps, tick sizes and iterators. Each tick's x comes from its iterator's fractional distance
 * along the axis times the axis length. Subclasses change label units by overriding getScale and
 * label placement by overriding drawMajorLabel.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.layers.ProfilePlotPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Default Axis view renderer.
 * 
 */
public class StandardXAxisViewRenderer implements StandardAxisViewRenderer {

	/**
	 * Pixel bounds of the drawing area, set only by setSize: left and top are always 0, so right
	 * is the width and bottom the height.
	 */
	protected float left;
	protected float right;
	protected float bottom;
	protected float top;
	/** The StandardAxisView to be rendered */
	protected StandardAxisView view;

	/**
	 * {@inheritDoc}
	 */
	public void setAxisView(PlotAxisView view) {
		// The cast throws ClassCastException for any PlotAxisView that is not a StandardAxisView.
		this.view = (StandardAxisView) view;
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension getPreferredSize() {
		// Calculate bounds
		float titleHeight = view.getFontMetrics(view.getTitleFont())
		.getHeight();
		float majorHeight = view.getMaximumMajorLabelHeight();
		// A negative tick size counts as a third of its magnitude, so -9 gives a height of 3.
		float tickHeight = view.getMajorTickSize() > 0 ? view
				.getMajorTickSize() : Math.abs(view.getMajorTickSize()) / 3f;
				// The height stacks both border gaps, the tick, the label gap, the tallest major
				// label, a title gap on each side of the title, and the title height; for example
				// 2+2+6+3+12+2*4+14 gives 47. Width is returned as 0.
				float h = view.getInnerBorderGap() + view.getOuterBorderGap()
				+ tickHeight + view.getMajorLabelGap() + majorHeight
				+ 2f * view.getTitleGap() + titleHeight;
				return new Dimension(0, Math.round(h));
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSize(int width, int height) {
		left = 0f;
		right = width;
		bottom = height;
		top = 0f;
	}

	/**
	 * {@inheritDoc}
	 */
	public float getAxisLength() {
		// Because left is always 0, this equals the width last passed to setSize.
		return right - left;
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawLabels(Graphics g) {

		// The major pass runs if either ticks or labels are visible; drawMajorLabels then tests
		// each flag on its own.
		if (view.getMajorTickVisible() || view.getMajorLabelVisible()) {
			drawMajorLabels(g);
		}

		if (view.getMinorTickVisible() || view.getMinorLabelVisible()) {
			drawMinorLabels(g);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawMajorLabels(Graphics g) {
		// Bottom axes sit view.varOffset above the bottom edge; top axes sit at 0.
		float ypos = view.isBottom() ? bottom - view.varOffset : top;
		// top/bottom dependent gap score
		float borderOffset = view.getInnerBorderGap() * (view.isBottom() ? -1
				: 1);

		// Draw tickmarks and labels
		float xpos;
		double value;
		String label;
		g.setFont(view.getMajorFont());

		// Determine next tick and record positions
		AxisIterator iterator = view.getMajorAxisIterator();
		while ((iterator != null) && iterator.hasNext()) {
			// Calculate value
			value = iterator.nextValue();
			// The distance along is a fraction of the extent, so 0.25 on a 400 pixel axis gives x
			// = 100.
			xpos = left + (iterator.getDistanceAlong() * getAxisLength());

			// Check
			if ((xpos < (left - 1f)) || (xpos > (right + 1f))) {
				// Ticks more than one pixel outside the bounds are skipped; the one pixel
				// tolerance keeps end ticks despite float rounding.
				continue;
			}

			// Draw label
			if (view.getMajorLabelVisible()) {
				// getScale is passed so subclasses can label in other units.
				label = view.getMajorAxisLabel(value, getScale());
				drawMajorLabel(g, label, xpos, ypos);
			}

			// Draw tick
			if (view.getMajorTickVisible()) {
				// borderOffset is negative on bottom axes, so ticks start one inner gap inside
				// ypos and extend up on bottom axes and down on top axes.
				float y = ypos + borderOffset;
				if (view.isTop()) {
					au.jalrara.app.ui.Draw.line(g, xpos, y, xpos, y
							+ view.getMajorTickSize());
				} else {
					au.jalrara.app.ui.Draw.line(g, xpos, y, xpos, y
							- view.getMajorTickSize());
				}
			}
		}
	}

	/**
	 * @return the scale used in label appearance
	 */
	public double getScale() {
		// Values are labelled unscaled here.
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawMinorLabels(Graphics g) {
		float ypos = view.isBottom() ? bottom - view.varOffset : top;
		// top/bottom dependent gap score
		float borderOffset = view.getInnerBorderGap() * (view.isBottom() ? -1
				: 1);

		// Guard
		if (view.getMinorBins() == 0) {
			// Returning on zero bins avoids a division by zero in count % getMinorBins() below.
			return;
		}

		// Draw tickmarks and labels
		int count;
		float xpos, majorStart, el;
		AxisExtent e;
		double value;
		String label;
		g.setFont(view.getMinorFont());

		// Determine next tick and record positions
		AxisIterator majorIterator = view.getMajorAxisIterator();
		while ((majorIterator != null) && majorIterator.hasNext()) {
			// Get start position
			majorStart = left
			+ (majorIterator.getDistanceAlong() * getAxisLength());

			// Get extent
			e = majorIterator.nextAxisExtent();
			// el is the fraction of the axis the interval spans; with majorStart 100, el 0.25 and
			// a 400 pixel axis, a minor fraction of 0.5 lands at 100 + 400*0.5*0.25 = 150.
			el = majorIterator.getAxisExtentLength();

			// Check
			count = 0;
			AxisIterator minorIterator = view.getMinorAxisIterator(e);
			while ((minorIterator != null) && minorIterator.hasNext()) {
				// Calculate value
				value = minorIterator.nextValue();
				xpos = majorStart + (getAxisLength()
						* minorIterator.getDistanceAlong() * el);
				// Minor steps whose count is a multiple of getMinorBins, including the first step
				// of every interval, get no label.
				int isMajor = count % view.getMinorBins();
				// Draw label
				if (view.getMinorLabelVisible() && (isMajor != 0)) {
					// Minor labels always use scale 1, whatever getScale returns.
					label = view.getMinorAxisLabel(value, 1);
					drawMinorLabel(g, label, xpos, ypos);
				}

				// Increment
				++count;

				// Draw tick
				if ((xpos < left) || (xpos > right)) {
					// The label was already drawn before this check, but drawMinorLabel applies
					// its own bounds check; here ticks get no tolerance.
					continue;
				}
				if (view.getMinorTickVisible()) {
					float y = ypos + borderOffset;
					if (view.isTop()) {
						au.jalrara.app.ui.Draw.line(g, xpos, y, xpos, y
								+ view.getMinorTickSize());
					} else {
						au.jalrara.app.ui.Draw.line(g, xpos, y, xpos, y
								- view.getMinorTickSize());
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawTitle(Graphics g, String t) {
		// varOffset is not applied to ypos here; it is subtracted from bottom titles below.
		float ypos = view.isBottom() ? bottom : top;
		// The centre is truncated to a whole pixel and measured from left, which is 0.
		float center = (int) ((right - left) / 2f);

		// Set font
		g.setFont(view.getTitleFont());
		FontMetrics fm = view.getFontMetrics(view.getTitleFont());

		// Calculate bounds
		float majorHeight = view.getFontMetrics(view.getMajorFont())
		.getHeight();
		float tickHeight = view.getMajorTickSize() > 0 ? view
				.getMajorTickSize() : Math.abs(view.getMajorTickSize()) / 3f;
				float titleypos = view.getInnerBorderGap() + tickHeight
				+ view.getMajorLabelGap() + majorHeight + view.getTitleGap();
				// Top titles go below the top edge, bottom titles above the bottom edge less
				// varOffset, past the gap, tick, label and title gap.
				float tpos = view.isTop() ? ypos + titleypos : ypos - titleypos
						- view.varOffset;

						// Draw labels adjusted for available width
						String tt = au.jalrara.app.text.StringSupport.trimName(t,
								(view.getSize().width / fm.stringWidth("W")) + 1);
						// The title is trimmed to the view width divided by the width of "W", plus
						// one; a 300 pixel view with a 10 pixel "W" allows 31 characters.
						au.jalrara.app.ui.Draw.string(g, tt, center, tpos, 0.5f,
								view.isTop() ? 1f : 0F);
	}

	/**
	 * Draw the axis line(s) for this axis.
	 * 
	 * @param g
	 *            to draw the lines into
	 */
	public void drawBackground(Graphics g) {
		// The same ypos and borderOffset as the tick drawing, so the line meets the ticks.
		float ypos = view.isBottom() ? bottom - view.varOffset : top;
		// top/bottom dependent gap score
		float borderOffset = view.getInnerBorderGap() * (view.isBottom() ? -1
				: 1);

		// vertical spacing between the axis lines of each variable
		int lineOffSet = StandardAxisView.getLineOffset();

		// Profile plot panels get one axis line per data variable, spaced getLineOffset apart; any
		// other panel gets a single line.
		if(view.getPlotPanel() instanceof ProfilePlotPanel) {
			Color origColor = g.getColor();

			ProfilePlotPanel ppp = (ProfilePlotPanel) view.getPlotPanel();

			Vector<DataVariable> dataVariables = view.getDataVariables();
			if (dataVariables.isEmpty()) {

				// With no data variables nothing is drawn, not even the single line.
				return;
			}

			DataVariable dv = dataVariables.firstElement();
			PlotLineStyleProvider plsp = ppp.getPlotLineStyleProvider();
			PlotLineStyle pls = plsp.getPlotLineStyle(dv);

			// if we don't have a plot line style at this point then we'll skip this signifying that the initial line styles have not been established
			if (pls == null) {
				// Returns before drawing anything, so no axis line appears.
				return;
			}

			float[] lineData = pls.getLineData();
			Color axisColour = pls.getAxisColour();

			// If the number of sample points for a curve is greater than 1 then draw the new axis with
			// background_3, foreground_1 and background_2 segments
			if ((plsp.hasMultipleSamplePoints())) {
				// Each variable gets three stacked black 1 pixel lines, then a yellow line over
				// the middle row stroked with the style's line data.
				for (int i = 0; i < dataVariables.size(); i++) {
					dv = dataVariables.get(i);
					pls = ppp.getPlotLineStyleProvider().getPlotLineStyle(dv);
					if (pls == null) {
						continue;
					}
					au.jalrara.app.ui.Draw.setStroke(g, 1,new float[]{});
					for (int j = 0; j < 3; j++) {
						g.setColor(Color.black);
						au.jalrara.app.ui.Draw.line(g, left, ypos + borderOffset + (lineOffSet * i) + j, right,
								ypos + borderOffset + (lineOffSet * i) + j);
					}
					lineData = pls.getLineData();
					au.jalrara.app.ui.Draw.setStroke(g, 1, lineData);
					g.setColor(Color.yellow.brighter());
					au.jalrara.app.ui.Draw.line(g, left, ypos + borderOffset + (lineOffSet * i) + 1, right, ypos
							+ borderOffset + (lineOffSet * i) + 1);
				}
				// The stroke is reset so later drawing does not inherit the last variable's line
				// data.
				au.jalrara.app.ui.Draw.setStroke(g, 1, new float[]{});
			} else {
				// Each variable gets two adjacent lines in its style's axis colour.
				for (int i = 0; i < dataVariables.size(); i++) {
					dv = dataVariables.get(i);
					pls = ppp.getPlotLineStyleProvider().getPlotLineStyle(dv);
					axisColour = pls.getAxisColour();
					g.setColor(axisColour);
					for (int j = 0; j < 2; j++) {
						au.jalrara.app.ui.Draw.line(g, left, ypos + (i * lineOffSet) + j + borderOffset, right, ypos
								+ (i * lineOffSet) + j + borderOffset);
					}
				}
			}
			// Restores the caller's colour after the per-variable colours.
			g.setColor(origColor);
		} else {
			// Single line, one inner border gap inside ypos.
			au.jalrara.app.ui.Draw.line(g, left, ypos + borderOffset, right, ypos
					+ borderOffset);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void prePaint(Graphics g) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawMajorLabel(Graphics g, String label, float x, float y) {
		// Calculate bounds
		float tickHeight = view.getMajorTickSize() > 0 ? view
				.getMajorTickSize() : Math.abs(view.getMajorTickSize()) / 3f;
				float offsetpos = view.getInnerBorderGap() + tickHeight
				+ view.getMajorLabelGap();
				// The label sits past the inner gap, the tick height and the label gap, below top
				// axes and above bottom axes.
				float lpos = view.isTop() ? y + offsetpos : y - offsetpos;
				au.jalrara.app.ui.Draw.string(g, label, x, lpos, 0.5f, view
						.isTop() ? 1f : 0F);
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawMinorLabel(Graphics g, String label, float x, float y) {
		// Check
		if ((x < left) || (x > right)) {
			// Labels outside the axis bounds are dropped, with no tolerance.
			return;
		}

		// Calculate bounds
		float tickHeight = view.getMinorTickSize() > 0 ? view
				.getMinorTickSize() : Math.abs(view.getMinorTickSize()) / 3f;
				float offsetpos = view.getInnerBorderGap() + tickHeight
				+ view.getMinorLabelGap();
				float lpos = view.isTop() ? y + offsetpos : y - offsetpos;
				au.jalrara.app.ui.Draw.string(g, label, x, lpos, 0.5f, view
						.isTop() ? 1f : 0F);
	}

}
