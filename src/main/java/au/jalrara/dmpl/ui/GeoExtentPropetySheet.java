/*
 * A property sheet with four coordinate spinners for a rectangular geographic region: origin
 * longitude and latitude, plus opposite-corner longitude and latitude. It exchanges that region
 * with other components as PropertyChangeEvents. Incoming GEO-SELECTION rectangles or
 * ParameterSets fill the spinners. Spinner edits and setParameters send a DEFAULT_ID event whose
 * old value is oldParams and whose new value is a fresh getParameters snapshot. The inNotify flag
 * drops nested notifications, and stateChanged ignores events that arrive while a notification is
 * running. oldParams and newParams move forward as a pair each time values are loaded.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.DoubleSpinner;
import au.jalrara.app.ui.ListeningPropertySheet;
import au.jalrara.app.util.containers.ParameterSet;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataUtilities;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class GeoExtentPropetySheet extends ListeningPropertySheet {

	public static final String DEFAULT_ID = "GeoPropertiesChanged";

	public static final String ZORIGIN = "z-origin";

	public static final String ZEXTENT = "z-extent";

	/**
	 * Step used by every spinner's increment and decrement.
	 */
	private double gridFraction = 0.2d;

	/**
	 * oldParams is the previous snapshot sent as an event's old value. newParams is the snapshot
	 * taken after the latest load.
	 */
	ParameterSet oldParams = null, newParams = null;

	boolean layoutVertical = true;
	
	public GeoExtentPropetySheet(String title, ParameterSet old) {
		this(title, old, true);
	}

	public GeoExtentPropetySheet(String title, ParameterSet old, boolean vertical) {
		super(title);
		this.layoutVertical = vertical;
		oldParams = old;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 4, 2, 4);

		// Vertical layout puts labels in column 0 and spinners in column 1, in rows Origin, x, y,
		// blank, Extent, x, y. Horizontal layout uses two rows: origin labels and spinners in
		// columns 0–2, extent in columns 3–5.
		add(new JLabel("Origin ", JLabel.LEFT), gbc);

		if (layoutVertical) {
			gbc.gridy += 1;
			// Each spinner's tooltip text doubles as its label.
			add(new JLabel(x0Spin.getToolTipText()), gbc);
			gbc.gridx = 1;
		} else {
			gbc.gridx = 1;
			add(new JLabel(x0Spin.getToolTipText()), gbc);
			gbc.gridx = 2;
		}

		// Any spinner edit sends a DEFAULT_ID notification.
		x0Spin.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				notifyListener();
			}
		});
		add(x0Spin, gbc);

		if (layoutVertical) {
			gbc.gridx = 0;
			gbc.gridy += 1;
			add(new JLabel(y0Spin.getToolTipText()), gbc);
			gbc.gridx += 1;
		} else {
			gbc.gridy += 1;
			gbc.gridx = 0;
			add(new JLabel(" "), gbc);
			gbc.gridx += 1;
			add(new JLabel(y0Spin.getToolTipText()), gbc);
			gbc.gridx += 1;
		}
		y0Spin.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				notifyListener();
			}
		});
		add(y0Spin, gbc);

		if (layoutVertical) {
			gbc.gridx = 0;
			gbc.gridy += 1;
			add(new JLabel(" ", JLabel.LEFT), gbc);

			gbc.gridy += 1;
			add(new JLabel("Extent ", JLabel.LEFT), gbc);

			gbc.gridy += 1;
			add(new JLabel(x1Spin.getToolTipText()), gbc);
			gbc.gridx += 1;
		} else {
			// Steps back to row 0 so the Extent block sits beside the Origin block.
			gbc.gridy -= 1;
			gbc.gridx += 1;
			add(new JLabel("Extent ", JLabel.LEFT), gbc);

			gbc.gridy += 1;
			add(new JLabel(" ", JLabel.LEFT), gbc);

			gbc.gridy -= 1;
			gbc.gridx += 1;
			add(new JLabel(x1Spin.getToolTipText()), gbc);
			gbc.gridx += 1;
		}

		x1Spin.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				notifyListener();
			}
		});
		add(x1Spin, gbc);

		if (layoutVertical) {
			gbc.gridx = 0;
			gbc.gridy += 1;
			add(new JLabel(y1Spin.getToolTipText()), gbc);
			gbc.gridx += 1;
		} else {
			gbc.gridy += 1;
			gbc.gridx -= 1;
			add(new JLabel(y1Spin.getToolTipText()), gbc);
			gbc.gridx += 1;
		}

		y1Spin.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				notifyListener();
			}
		});
		add(y1Spin, gbc);

		active = true;
	}
	
	@Override
	public void restoreSettings() {
		setParameters(oldParams);
	}
	
	public ParameterSet getParameters() {

		ParameterSet nParams = new ParameterSet();
		nParams.setParameter("type", "rectangular");

		// The keys written here are the ones setParameters reads back.
		nParams.setParameterAsDouble("x-origin", x0Spin.getValue());
		nParams.setParameterAsDouble("y-origin", y0Spin.getValue());
		nParams.setParameterAsDouble("x-extent", x1Spin.getValue());
		nParams.setParameterAsDouble("y-extent", y1Spin.getValue());

		return nParams;
	}

	public Rectangle2D.Double getExtent() {

		try {
			// get lat long

			GeoExtent rect = new GeoExtent();
			rect.x = x0Spin.getValue();
			rect.y = y0Spin.getValue();
			// The extent spinners hold the opposite corner, so width and height are differences.
			// For example, x0=140 and x1=142 give width 2.
			rect.width = x1Spin.getValue() - rect.x;
			rect.height = y1Spin.getValue() - rect.y;

			return rect;

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * A null set clears all four spinners and sends nothing. Otherwise each value passes through
	 * the longitude or latitude check.
	 */
	public void setParameters(ParameterSet psNew) {

		if (psNew == null) {
			x0Spin.setText("");
			y0Spin.setText("");
			x1Spin.setText("");
			y1Spin.setText("");
		} else {
			try {
				//
				// Geographical params
				//

				oldParams = getParameters();
				x0Spin.setEnabled(false);
				x0Spin.setValue(DataUtilities.verifyLongitude(psNew.getParameterAsDouble("x-origin")));
				x0Spin.setEnabled(true);
				y0Spin.setEnabled(false);
				y0Spin.setValue(DataUtilities.verifyLatitude(psNew.getParameterAsDouble("y-origin")));
				y0Spin.setEnabled(true);
				x1Spin.setEnabled(false);
				x1Spin.setValue(DataUtilities.verifyLongitude(psNew.getParameterAsDouble("x-extent")));
				x1Spin.setEnabled(true);
				y1Spin.setEnabled(false);
				y1Spin.setValue(DataUtilities.verifyLatitude(psNew.getParameterAsDouble("y-extent")));
				y1Spin.setEnabled(true);
				newParams = getParameters();

			} catch (IllegalArgumentException e) {
				// A rejected value is reported, and a notification still goes out with whatever
				// values were loaded.
				error("setParameters", e, true);
			}
			notifyListener();
		}
	}

	public void propertyChange(PropertyChangeEvent e) {

		String prop = e.getPropertyName();

		if ("GEO-SELECTION".equals(prop)) {

			if (e.getNewValue() instanceof Rectangle2D.Double) {

				Rectangle2D.Double extent = (Rectangle2D.Double) e.getNewValue();
				// Opposite corner of the selection. For example, x=140, y=-40, width 2, height 1
				// gives 142, -39.
				GeoPoint p1 = new GeoPoint(extent.x + extent.width, extent.y + extent.height);

				x0Spin.setEnabled(false);
				x0Spin.setValue(DataUtilities.verifyLongitude(extent.x));
				x0Spin.setEnabled(true);
				y0Spin.setEnabled(false);
				y0Spin.setValue(DataUtilities.verifyLatitude(extent.y));
				y0Spin.setEnabled(true);
				x1Spin.setEnabled(false);
				x1Spin.setValue(DataUtilities.verifyLongitude(p1.x));
				x1Spin.setEnabled(true);
				y1Spin.setEnabled(false);
				y1Spin.setValue(DataUtilities.verifyLatitude(p1.y));
				y1Spin.setEnabled(true);
				// The previous newParams becomes the old value for the next event.
				oldParams = newParams;
				newParams = getParameters();
			} else if (e.getNewValue() instanceof ParameterSet)
				setParameters((ParameterSet) e.getNewValue());

		} else if (DEFAULT_ID.equals(prop) && !equals(e.getSource())) {
			setParameters((ParameterSet) e.getNewValue());
			return;
		}

		// Every other property, handled or not, is passed on under its own name, unless a
		// notification is already running. A default-ID change is passed on by setParameters.
		notifyListener(prop);

	}

	@Override
	public void stateChanged(StateEvent e) {
		// Spinner updates during a running notification would otherwise start nested handling.
		if (inNotify)
			return;			// be aware it is reentrant

		// Loads the same corners as propertyChange does, but sends no notification.
		if ("GEO-SELECTION".equals(e.getContext()) && e.getNewObject() instanceof Rectangle2D.Double) {

			Rectangle2D.Double extent = (Rectangle2D.Double) e.getNewObject();
			GeoPoint p1 = new GeoPoint(extent.x + extent.width, extent.y + extent.height);

			x0Spin.setEnabled(false);
			x0Spin.setValue(DataUtilities.verifyLongitude(extent.x));
			x0Spin.setEnabled(true);
			y0Spin.setEnabled(false);
			y0Spin.setValue(DataUtilities.verifyLatitude(extent.y));
			y0Spin.setEnabled(true);
			x1Spin.setEnabled(false);
			x1Spin.setValue(DataUtilities.verifyLongitude(p1.x));
			x1Spin.setEnabled(true);
			y1Spin.setEnabled(false);
			y1Spin.setValue(DataUtilities.verifyLatitude(p1.y));
			y1Spin.setEnabled(true);
			oldParams = newParams;
			newParams = getParameters();
		}

	}

	public void notifyListener() {
		notifyListener(DEFAULT_ID);
	}

	private boolean inNotify = false;

	public void notifyListener(String key) {
		// Guard against nested calls: a spinner change fired while listeners run is dropped.
		if (inNotify)
			return;

		inNotify = true;

		ParameterSet ps = getParameters();

		notifyListeners(new PropertyChangeEvent(this, key, oldParams, ps));

		inNotify = false;

	}

	private DoubleSpinner x0Spin = new DoubleSpinner(0d, 5, "x") {

		@Override
		public double incrementValue(double value) {

			value += gridFraction;
			// Clamped to the spinner's own maximum. For example, with a step of 0.2, 179.9 becomes
			// 180 if the maximum is 180.
			return value > maximumValue ? maximumValue : value;
		}

		@Override
		public double decrementValue(double value) {

			value -= gridFraction;
			return value < minimumValue ? minimumValue : value;
		}

		@Override
		public void setValue(double value) {
			// Every value set goes through the longitude check, including values from the up and
			// down steps.
			super.setValue(DataUtilities.verifyLongitude(value));
		}

	};

	private DoubleSpinner y0Spin = new DoubleSpinner(0d, 5, "y") {

		@Override
		public double incrementValue(double value) {
			value += gridFraction;
			return value > maximumValue ? maximumValue : value;
		}

		@Override
		public double decrementValue(double value) {
			value -= gridFraction;
			return value < minimumValue ? minimumValue : value;
		}

		@Override
		public void setValue(double value) {
			// Every value set goes through the latitude check.
			super.setValue(DataUtilities.verifyLatitude(value));
		}

	};

	private DoubleSpinner x1Spin = new DoubleSpinner(0d, 5, "x") {

		@Override
		public double incrementValue(double value) {
			value += gridFraction;
			return value > maximumValue ? maximumValue : value;
		}

		@Override
		public double decrementValue(double value) {
			value -= gridFraction;
			return value < minimumValue ? minimumValue : value;
		}

		@Override
		public void setValue(double value) {
			// The corner longitude is checked the same way as the origin longitude.
			super.setValue(DataUtilities.verifyLongitude(value));
		}

	};

	private DoubleSpinner y1Spin = new DoubleSpinner(0d, 5, "y") {

		@Override
		public double incrementValue(double value) {

			value += gridFraction;
			return value > maximumValue ? maximumValue : value;
		}

		@Override
		public double decrementValue(double value) {

			value -= gridFraction;
			return value < minimumValue ? minimumValue : value;
		}

		public void setValue(double value) {
			// The corner latitude is checked the same way as the origin latitude.
			super.setValue(DataUtilities.verifyLatitude(value));
		}

	};

	public boolean isInNotify() {
		return inNotify;
	}

	/**
	 * Lets outside code suppress or re-enable notifications. Leaving it true blocks all later
	 * events.
	 */
	public void setInNotify(boolean inNotify) {
		this.inNotify = inNotify;
	}

}
