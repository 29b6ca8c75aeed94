/*
 * A height-selection panel that keeps a map from each data handler to the variable names
 * registered on it and drives a vertical slider from their vertical extents. addDataset and
 * addVariable register variables and widen the slider range through setExtents, and removeDataset
 * unregisters them. Slider drags and double clicks reach setDepth through stateChanged, and single
 * clicks reach it through doStepDepth. setDepth snaps the chosen value to the nearest level
 * offered by handlers with fixed levels and notifies depth listeners for each handler. It then
 * sends one context event to the property listener unless the slider is adjusting or addVariable
 * is running.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.event.ContextChangeEvent;
import au.jalrara.dmpl.plot.primitives.AxisExtent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own slider twice: as a ChangeListener for value changes and as a MouseListener
 * for clicks that step between levels.
 */
public class ZSlider extends ControlChangeListenerHandler implements
		ChangeListener, MouseListener {

	/**
	 * Each handler's vector holds no duplicates, because both registration paths check contains
	 * first; setDepth and doStepDepth read levels only from the first variable in each vector.
	 */
	private IndexMap<DataHandler, Vector<String>> dataHandlerList;

	private VerticalSlider slider;

	/**
	 * NaN means no extent is known yet; setExtents adopts the first extent it sees and afterwards
	 * only widens these bounds.
	 */
	private double sliderMinHeight = Double.NaN;

	private double sliderMaxHeight = Double.NaN;

	private int sliderMinValue = 0;

	private int sliderMaxValue = 0;

	/**
	 * Last value accepted by setDepth; setAxisExtent and setExtents compare it against new bounds
	 * to decide whether the slider must move.
	 */
	private double selectedValue = 0d;

	/**
	 * Starting point for doStepDepth; it changes only on a drag, a double click or a step, so
	 * stepping resumes from the last deliberate position.
	 */
	private double sliderValue = 0d;

	/**
	 * A single listener is held, so addListener replaces any earlier one.
	 */
	private DataPropertyChangeListener propertyListener = null;

	private String title;

	/**
	 * Set only while addVariable runs, which makes isAdjusting report true and so suppresses
	 * setDepth's context event.
	 */
	private boolean inprogress = false;

	public ZSlider() {
		this("Height");
	}

	public ZSlider(String title) {
		super();

		this.slider = new VerticalSlider(0, 0, 4000d);
		this.title = title;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(new JLabel(title), gbc);
		gbc.gridy = 1;
		gbc.weightx = 1.0d;

		gbc.gridy = 2;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0d;
		gbc.weighty = 1.0d;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		// The slider spans all remaining rows and takes all extra vertical space via weighty 1.0,
		// while the title stays at the top.
		this.add(slider, gbc);

		slider.addMouseListener(this);
		this.slider.addChangeListener(this);

		dataHandlerList = new IndexMap();
	}

	public boolean isInverted() {
		return slider.isInverted();
	}

	public void setInverted(boolean b) {
		slider.setInverted(b);
	}

	/**
	 * Replaces rather than appends, so only the most recent listener receives context events.
	 */
	public void addListener(DataPropertyChangeListener propertyListener) {
		this.propertyListener = propertyListener;
	}

	/**
	 * Registers the variable the same way testDataHandler does, but without setting inprogress, so
	 * a context event raised while the slider moves is not suppressed. A null vertical extent
	 * leaves the slider unchanged, and a DataException is passed to error.
	 */
	public void addDataset(DataChangeEvent event) {
		DataHandler dataHandler = event.dataHandler;
		if (dataHandlerList.containsKey(dataHandler)) {
			Vector<String> vars = dataHandlerList.get(dataHandler);
			if (!vars.contains(event.getVariable())) {
				vars.add(event.getVariable());
			}
		} else {
			Vector<String> vars = new Vector<String>();
			vars.add(event.getVariable());
			dataHandlerList.put(dataHandler, vars);
		}

		try {
			// update gui
			VerticalExtent ve = dataHandler.getVerticalExtent(event
					.getVariable());
			if (ve != null) {
				setExtents(ve);
			}
		} catch (DataException ex) {
			error(ex);
		}

	}

	/**
	 * This sets the depth across all variable by going through all loaded
	 * datasets and setting the closest depth if available.
	 * 
	 * @param selectedValue
	 */
	public synchronized void setDepth(double selectedValue) {
		double dhHeight = Double.NaN;
		double closestHeight = Double.NaN;
		double closestHeightDiff = Double.NaN;
		double[] heights = null;

		// A NaN request returns before any state changes, so the slider and listeners keep the
		// previous depth.
		if (new Double(selectedValue).isNaN())
			return;

		this.selectedValue = selectedValue;

		// Skipping the call when the value already matches avoids setting the slider again when
		// setDepth is itself reached from the slider's change event.
		if (slider.getValue() != selectedValue)
			slider.setValue(selectedValue);

		try {
			// First pass: handlers whose Z varies with time are notified at once with the raw
			// value. The others contribute their nearest level, and the level closest to the
			// request wins; if one handler yields 10 and another 5 for a request of 7, the
			// differences are 3 and 2, so 5 is chosen.
			Iterator keys = dataHandlerList.keySet().iterator();
			Vector<String> vars = new Vector();
			while (keys.hasNext()) {
				DataHandler dataHandler = (DataHandler) keys.next();
				Vector<String> v = dataHandlerList.get(dataHandler);

				if (dataHandler.isTimeVaryingZ(v.firstElement())) {
					vars.addAll(v);
					if (!Double.isNaN(selectedValue)) {
						notifyDepthChanged(StringSupport.concatenate(v, ","),
								selectedValue, dataHandler, null, this);
						closestHeight = selectedValue;
					}
					continue;
				}

				VerticalExtent vextent = dataHandler.getVerticalExtent(v
						.firstElement());
				heights = null;
				// Declared layers take precedence, and the ZArray at index 0 is the fallback; a
				// handler with neither is skipped and its variables are left out of the context
				// event.
				if (vextent != null && vextent.hasLayers())
					heights = vextent.getLayers();
				else {
					ZArray zarray = dataHandler.getZArray(v.firstElement(), 0);
					if (zarray != null)
						heights = zarray.getHeights();
				}

				if (heights == null)
					continue;
				vars.addAll(v);

				// The last argument tells the lookup that the levels run in descending order when
				// the first entry is larger than the last.
				dhHeight = DataHandlerUtilities.getActualValue(heights,
						selectedValue, heights[0] > heights[heights.length - 1]);

				if (Double.isNaN(closestHeightDiff)) {
					closestHeight = dhHeight;
					closestHeightDiff = Math.abs(dhHeight - selectedValue);
				} else {
					double dhDiff = Math.abs(dhHeight - selectedValue);
					if (dhDiff < closestHeightDiff) {
						closestHeightDiff = dhDiff;
						closestHeight = dhHeight;
					}
				}
			}

			// only do static depth variable here
			keys = dataHandlerList.keySet().iterator();
			// Every fixed-level handler is told the same winning height, not its own nearest
			// level, so all static plots show one common depth.
			while (keys.hasNext()) {
				DataHandler dataHandler = (DataHandler) keys.next();
				Vector<String> v = dataHandlerList.get(dataHandler);

				if (dataHandler.isTimeVaryingZ(v.firstElement()))
					continue;

				if (!Double.isNaN(closestHeight))
					notifyDepthChanged(StringSupport.concatenate(v, ","),
							closestHeight, dataHandler, null, this);

			}

			// The event lists the variables from both time-varying handlers and fixed-level
			// handlers that had levels.
			if (!this.isAdjusting() && propertyListener != null)
				propertyListener.stateChanged(new ContextChangeEvent(this,
						vars, PlotConstants.DEPTH_CONTEXT));

		} catch (DataException ex) {
			error(ex);
		}
	}

	/**
	 * True while the slider reports adjusting or while addVariable is in progress.
	 */
	public synchronized boolean isAdjusting() {
		if ((!slider.isAdjusting()) && !inprogress)
			return false;
		return true;
	}

	/**
	 * Depth notifications are delivered to each listener through its heightChanged method.
	 */
	@Override
	public void depthChanged(ControlChangeListener listener,
			DataChangeEvent event) {
		listener.heightChanged(event);
	}

	public void stateChanged(ChangeEvent e) {

		Object o = e.getSource();
		if (o instanceof VerticalSlider) {

			VerticalSlider s = (VerticalSlider) o;
			double val = s.getValue();
			ArrowSlider as = s.slider;

			// if this is a single click, ignore.
			if (as.isSliderSingleClicked()) {
				return;
			}

			// Only drags and double clicks move the stepping origin; other change sources still
			// update the depth but leave sliderValue alone.
			if (as.isSliderDragged() || as.isSliderDoubleClicked()) {
				sliderValue = val;
			}

			setDepth(val);

			// The tooltip shows the raw slider value in metres, not the snapped level.
			slider.setToolTipText(new String(new Double(val).toString()) + " m");
		}

	}

	/**
	 * Picks, across fixed-level handlers, the next level in the requested direction that lies
	 * closest to sliderValue. If sliderValue is 10 and two handlers offer 20 and 15 going up, 15
	 * wins. While nextDepth still equals sliderValue, no candidate has been taken yet; with no
	 * candidates the slider stays where it is.
	 */
	private void doStepDepth(boolean increaseHeight) {
		double dhNextDepth = 0;
		double nextDepth = sliderValue;
		double diff = 0, dhDiff = 0;

		for (int i = 0; i < dataHandlerList.size(); i++) {

			// get data handler
			DataHandler dh = dataHandlerList.keyAt(i);
			Vector<String> vars = dataHandlerList.get(dh);

			// check height varying. if so, escape.
			double[] heights = null;
			if (dh.isTimeVaryingZ(vars.firstElement()))
				continue;

			// use the first variable's vertical levels
			VerticalExtent vextent = dh
					.getVerticalExtent(vars.firstElement());
			if (vextent != null && vextent.hasLayers()) {
				dhNextDepth = DataHandlerUtilities.getNextValue(vextent
						.getLayers(), sliderValue, increaseHeight);
			} else {
				try {
					// may return null
					ZArray za = dh.getZArray(vars.firstElement(), 0);
					if (za == null) {
						// Only DataException is caught here, so this exception propagates out to
						// the mouse handler.
						throw new IllegalStateException(
								"Cannot work with varaibles which don't provide a valid vertical resolution: "
										+ vars.firstElement());
					}
					heights = za.getHeights();
				} catch (DataException ex) {
					error(ex);
				}
				dhNextDepth = DataHandlerUtilities.getNextValue(heights,
						sliderValue, increaseHeight);
			}

			// skip if NaN
			if (!Double.isNaN(dhNextDepth)) {

				// check first value
				if (nextDepth == sliderValue) {
					nextDepth = dhNextDepth;
					diff = Math.abs(sliderValue - dhNextDepth);
				} else {
					dhDiff = Math.abs(sliderValue - dhNextDepth);

					if (dhDiff < diff) {
						nextDepth = dhNextDepth;
						diff = dhDiff;
					}
				}
			}
		}

		// set the slider value & actual depth accordingly.
		sliderValue = nextDepth;
		slider.setValue(nextDepth);
		setDepth(nextDepth);
	}

	/**
	 * The handler is dropped when its last variable goes, or when it had no vector at all.
	 */
	public void removeDataset(DataChangeEvent event) {
		if (event.dataHandler == null)
			return;

		// check if data handler contains variables

		Vector<String> vars = dataHandlerList.get(event.getDataHandler());

		if (vars != null) {
			vars.remove(event.getVariable());
			if (vars.isEmpty())
				dataHandlerList.remove(event.dataHandler);
		} else
			dataHandlerList.remove(event.dataHandler);
	}

	/**
	 * Rebuilds the range from every variable of every handler and replaces the bounds rather than
	 * widening them, unlike setExtents, and without integer rounding. A variable with a null
	 * extent raises an exception that is caught below and reported. With no data, both bounds
	 * become 0.
	 */
	public void setAxisExtent() {
		double minHeight = Double.NaN;
		double maxHeight = Double.NaN;
		double nearSurfaceDepth = 0;

		try {
			Iterator<DataHandler> it = dataHandlerList.keySet().iterator();

			int j;
			while (it.hasNext()) {

				// get data handler
				DataHandler dataHandler = it.next();
				Vector<String> vars = dataHandlerList.get(dataHandler);

				if (vars == null)
					continue;

				// cycle though variables
				for (j = 0; j < vars.size(); j++) {

					VerticalExtent ve = dataHandler.getVerticalExtent(vars
							.get(j));
					double dhMinHeight = ve.getMinHeight();
					double dhMaxHeight = ve.getMaxHeight();

					if (Double.isNaN(minHeight))
						minHeight = dhMinHeight;
					else if (dhMinHeight < minHeight)
						minHeight = dhMinHeight;

					if (Double.isNaN(maxHeight))
						maxHeight = dhMaxHeight;
					else if (dhMaxHeight > maxHeight)
						maxHeight = dhMaxHeight;
				}
			}

			// if no extent was found, reset extent to zero
			if (Double.isNaN(maxHeight) || Double.isNaN(minHeight)) {
				maxHeight = 0;
				minHeight = 0;
			}

			sliderMinHeight = minHeight;
			sliderMaxHeight = maxHeight;

			slider.setMinimum(sliderMinHeight);
			slider.setMaximum(sliderMaxHeight);

			// An out-of-range selection moves to the bound nearer zero: for the range -50 to 10,
			// |-50| is not less than |10|, so the depth becomes 10.
			if (selectedValue < sliderMinHeight
					|| selectedValue > sliderMaxHeight) {
				nearSurfaceDepth = Math.abs(sliderMinHeight) < Math
						.abs(sliderMaxHeight) ? sliderMinHeight : sliderMaxHeight;
				setDepth(nearSurfaceDepth);
			}

		} catch (Exception e) {
			error(e);
		}

	}

	/**
	 * When not inverted, the axis's upper value becomes the slider minimum; the bounds are swapped
	 * when inverted. The selected depth is not revalidated.
	 */
	public void setAxisExtent(AxisExtent extent) {
		if (!slider.isInverted()) {
			sliderMinHeight = extent.getUpper();
			sliderMaxHeight = extent.getLower();
			slider.setMinimum(sliderMinHeight);
			slider.setMaximum(sliderMaxHeight);
		} else {
			sliderMinHeight = extent.getLower();
			sliderMaxHeight = extent.getUpper();
			slider.setMinimum(sliderMinHeight);
			slider.setMaximum(sliderMaxHeight);
		}
	}

	/**
	 * Only the slider position is clamped; the selectedValue field is untouched, so listeners are
	 * not told about the clamped value here.
	 */
	private void setExtents(VerticalExtent za) throws DataException {
		double copySelectedValue = selectedValue;
		double minHeight = Double.NaN;
		double maxHeight = Double.NaN;
		double nearSurfaceDepth = 0;

		maxHeight = za.getMaxHeight();
		minHeight = za.getMinHeight();

		// also set slider extents.
		if (Double.isNaN(sliderMinHeight))
			sliderMinHeight = minHeight;
		else if (minHeight < sliderMinHeight)
			sliderMinHeight = minHeight;

		if (Double.isNaN(sliderMaxHeight))
			sliderMaxHeight = maxHeight;
		else if (maxHeight > sliderMaxHeight)
			sliderMaxHeight = maxHeight;

		// The bounds are rounded outward, so 12.7 becomes 13 and -3.4 becomes -4.
		sliderMinValue = (int) Math.floor(sliderMinHeight);
		sliderMaxValue = (int) Math.ceil(sliderMaxHeight);

		// setup slider
		slider.setMinimum((double) sliderMinValue);
		slider.setMaximum((double) sliderMaxValue);

		// For bounds 0 to 5 and a selection of 7, |0| is less than |5|, so the slider moves to 0.
		if (copySelectedValue < sliderMinValue
				|| copySelectedValue > sliderMaxValue) {
			nearSurfaceDepth = Math.abs(sliderMinValue) < Math
					.abs(sliderMaxValue) ? sliderMinValue : sliderMaxValue;
			copySelectedValue = nearSurfaceDepth;
		}

		slider.setValue(copySelectedValue);
		slider.setToolTipText("Drag slider to set new height. Surface is at depth "
				+ copySelectedValue + ".");

	}

	/**
	 * A null extent returns before inprogress is set. The finally block clears the flag even when
	 * registration or setExtents fails.
	 */
	public void addVariable(DataChangeEvent event) {
		DataHandler dataHandler = event.dataHandler;

		if (dataHandler == null)
			return;

		VerticalExtent ve = null;

		try {

			ve = dataHandler.getVerticalExtent(event.getVariable());
			if (ve == null)
				return;

			inprogress = true;
			testDataHandler(dataHandler, event.getVariable());

			setExtents(ve);

		} catch (Exception e) {
			error(e);
		} finally {
			inprogress = false;
		}
	}

	/*
	 * Registers the variable under its data handler, adding the handler if
	 * it is not yet known.
	 */
	protected void testDataHandler(DataHandler dataHandler, String variable) {

		if (dataHandlerList.containsKey(dataHandler)) {
			Vector<String> vars = dataHandlerList.get(dataHandler);
			if (!vars.contains(variable))
				vars.add(variable);
		} else {
			Vector<String> vars = new Vector<String>();
			vars.add(variable);
			dataHandlerList.put(dataHandler, vars);
		}
	}

	/**
	 * Time changes are ignored; this control handles depth only.
	 */
	@Override
	public void timeChanged(ControlChangeListener listener,
			DataChangeEvent event) {
		// do nothing here (only for depth)
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void addControlChangeListener(EventListener listener) {
		// Uses the list held by the superclass.
		controlChangeListeners.add(listener);
	}

	/**
	 * True once any handler has been registered, even if none of its variables has vertical
	 * levels.
	 */
	public boolean hasValidData() {
		if (dataHandlerList != null && !dataHandlerList.isEmpty()) {
			return true;
		}
		return false;
	}

	public void mouseClicked(MouseEvent e) {
		// Right-button clicks are ignored.
		if (e.getButton() != e.BUTTON3) {

			// a single click steps to the next available depth
			if (e.getClickCount() == 1) {
				// A last click direction of -1 means step to a greater height; any other value
				// steps the other way. Double clicks have a click count of 2 and are handled
				// through stateChanged instead.
				doStepDepth(slider.getLastClickDirection() == -1 ? true : false);
			}
		}

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

}
