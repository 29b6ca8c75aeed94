/*
 * Wraps an integer ArrowSlider with a fixed 0 to 1000 range in a panel that maps it linearly onto
 * a double range and draws a matching vertical axis beside it. Moving the handle converts its
 * position to a double in stateChanged, and setValue converts back to a clamped slider position.
 * Changes are then forwarded to this panel's own ChangeListeners. Changing the range, inversion or
 * mouse listeners updates both the axis and the slider so the two stay aligned.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.StandardAxisView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Vertical slider with an axis showing its range of values.
 * 
 */
public class VerticalSlider extends JPanel implements ChangeListener {
	protected double value;

	protected double minimum;

	protected double maximum;

	protected Color highlightColor;

	protected Color shadowColor;

	protected Color focusColor;

	protected boolean adjusting;

	protected int borderGap;

	protected int handleHeight;

	protected int width;

	protected int height;

	/**
	 * Created lazily by the first addChangeListener; while null, notifyStateChanged returns at
	 * once.
	 */
	protected Vector listeners = null;

	/**
	 * Integer slider whose 0 to 1000 range is the resolution of the double value: one step is
	 * (maximum - minimum) / 1000.
	 */
	protected ArrowSlider slider;

	protected StandardAxisView axisView;

	protected PlotAxis axis;

	// gap between displayed axis and slider
	protected static final int inset = 20;

	public VerticalSlider(double value, double minimum, double maximum) {

		super(new BorderLayout());

		this.minimum = minimum;
		this.maximum = maximum;

		highlightColor = UIManager.getColor("Slider.highlight");
		shadowColor = UIManager.getColor("Slider.shadow");
		focusColor = UIManager.getColor("Slider.focus");

		borderGap = 0;
		handleHeight = 6;

		slider = new ArrowSlider(ArrowSlider.VERTICAL_RIGHT, 0, 1000, 0);

		// This runs before this object is added as a slider listener and before any external
		// listeners exist, so it causes no feedback. The field is set to NaN first so the call
		// positions the slider even when value is 0.
		this.value = Double.NaN;
		setValue(value);

		slider.setBorder(new EmptyBorder(0, 0, 0, 0));
		slider.addChangeListener(this);

		slider.setInset(inset);

		axis = new PlotAxis(minimum, maximum);
		axisView = new VerticalSliderAxisView(axis);

		add(axisView, BorderLayout.CENTER);

		// axisView is moved here from the CENTER of this panel, since a Swing component has only
		// one parent; fakePanel1 then takes the CENTER slot.
		JPanel fakePanel1 = new JPanel(new BorderLayout());
		fakePanel1.add(getSpacerPanel(), BorderLayout.NORTH);
		fakePanel1.add(getSpacerPanel(), BorderLayout.SOUTH);
		fakePanel1.add(axisView, BorderLayout.CENTER);

		add(fakePanel1, BorderLayout.CENTER);

		add(slider, BorderLayout.WEST);

	}

	/**
	 * The axis and the slider are flipped together so labels and handle stay aligned; isInverted
	 * reads the slider alone.
	 */
	public void setInverted(boolean inverted) {
		axis.setInverted(inverted);
		slider.setInverted(inverted);
		revalidate();
	}

	public boolean isInverted() {
		return slider.isInverted();
	}

	/**
	 * Returns the <code>Slider</code>'s current value as a
	 * <code>double</code>.
	 */
	public double getValue() {
		return value;
	}

	public void setValue(double v) {
		// The NaN reset used by the constructor, setMinimum and setMaximum makes this test pass
		// even when the value is unchanged, because NaN is unequal to every number.
		if (v != value) {
			value = v;
			// Example: minimum 0, maximum 50, v 12.5 gives 1000 * 12.5 / 50 = 250; values outside
			// the range are clamped to 0 or 1000.
			int iv = (int) (1000. * (v - minimum) / (maximum - minimum));
			slider.setValue(Math.min(Math.max(iv, 0), 1000));
			revalidate();
			notifyStateChanged();
		}
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		if (minimum != this.minimum) {
			try {
				// The new minimum is applied with the current maximum. If the axis rejects the
				// extent, the minimum stays as it was and the slider is not repositioned.
				axis.setAxisExtent(minimum, maximum);
				this.minimum = minimum;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				return;
			}
			// The same value is reapplied so the slider position is recomputed for the new range
			// and listeners are notified.
			double newValue = value;
			this.value = Double.NaN;
			setValue(newValue);
		}
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		if (maximum != this.maximum) {
			try {
				axis.setAxisExtent(minimum, maximum);
				this.maximum = maximum;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				return;
			}

			double newValue = value;
			this.value = Double.NaN;
			setValue(newValue);
		}
	}

	/**
	 * Returns the valueIsAdjusting property from the slider
	 */
	public boolean isAdjusting() {
		return adjusting;
	}

	protected void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
		notifyStateChanged();
	}

	public void stateChanged(ChangeEvent e) {
		if (!(e.getSource() instanceof ArrowSlider)) {
			return;
		}
		// Inverse of setValue: slider position 250 with range 0 to 50 gives 250 / 1000 * 50 + 0 =
		// 12.5. Listeners are notified once by setValue, then again with the adjusting flag
		// updated.
		if (e.getSource() == slider) {
			setValue(slider.getValue() / 1000. * (maximum - minimum) + minimum);
			setAdjusting(slider.getValueIsAdjusting());
		}
	}

	public void addChangeListener(ChangeListener l) {
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.addElement(l);
	}

	public void removeChangeListener(ChangeListener l) {
		if (listeners == null) {
			return;
		}
		listeners.removeElement(l);
	}

	protected void notifyStateChanged() {
		Vector targets;

		// Listeners get a snapshot of the list, so additions or removals during dispatch do not
		// affect this round.
		synchronized (this) {
			if (listeners == null) {
				return;
			}
			targets = (Vector) listeners.clone();
		}

		ChangeEvent changeEvent = new ChangeEvent(this);

		for (int i = 0; i < targets.size(); i++) {
			ChangeListener target = (ChangeListener) targets.elementAt(i);
			target.stateChanged(changeEvent);
		}
	}

	private JComponent getSpacerPanel() {
		// Zero-width filler that reserves inset pixels of height.
		JComponent panel = new JComponent() {
			public Dimension getPreferredSize() {
				return new Dimension(0, inset);
			}
		};

		return panel;
	}

	// //
	// AXIS VIEW FOR VERTICAL SLIDER
	// //
	public class VerticalSliderAxisView extends StandardAxisView {

		public VerticalSliderAxisView(PlotAxis axis) {
			// Vertical axis with its labels on the left. Fonts come from the enclosing panel's
			// font, with minor labels 2 points smaller.
			super(null, axis, VERTICAL, LEFT);
			setMajorTickSize(10);
			setMinorTickSize(5);
			setMajorLabelGap(8);
			setOuterBorderGap(0);
			setTitleGap(0);
			setTitle("");
			setMajorLabelLengthPattern("XXXXX");

			Font font = VerticalSlider.this.getFont();
			setMajorFont(font.deriveFont(font.getSize2D()));
			setMinorFont(font.deriveFont(font.getSize2D() - 2));
			setTitleFont(font.deriveFont(1.0F));

			setBorder(new EmptyBorder(0, 0, 0, 0));
		}
	}

	public int getLastClickDirection() {
		return slider.getLastClickDirection();
	}

	/**
	 * Registered on both the panel and the inner slider, so listeners also hear clicks that land
	 * on the slider.
	 */
	public void addMouseListener(MouseListener ml) {
		super.addMouseListener(ml);
		slider.addMouseListener(ml);
	}

	public void removeMouseListener(MouseListener ml) {
		super.removeMouseListener(ml);
		slider.removeMouseListener(ml);
	}

}
