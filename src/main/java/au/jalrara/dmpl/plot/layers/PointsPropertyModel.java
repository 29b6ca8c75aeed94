/*
 * Holds the display settings for a points layer on top of the colour settings inherited from
 * ColourPropertyModel: whether the whole track is kept, whether waypoints are shown, how many
 * points the tail holds, and the total point count. update copies these from a
 * PointsPropertyPanel, or passes a ColourPropertyPanel to the superclass. The keep-track, waypoint
 * and tail-length setters report each change through changeSupport under a "grid.scalar.*"
 * property name.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIConstants;

public class PointsPropertyModel extends ColourPropertyModel {

	private boolean keepTrack;
	private boolean showWaypoints;
	private int tailLength;
	private int totalPoints;

	/**
	 * Uses the "Purple to Red" colour table through the one-argument constructor.
	 */
	public PointsPropertyModel() {
		this("Purple to Red");
	}

	/**
	 * After the superclass has set the table, the colour extent is reset to the UIConstants axis
	 * bounds, with auto-scaling on and no inversion.
	 */
	public PointsPropertyModel(String colourtable) {
		super(colourtable);
		colourExtent = new AxisExtent(UIConstants.COLOUR_AXIS_LOWER, UIConstants.COLOUR_AXIS_UPPER);
		autoScale = true;
		invertColour = false;
	}

	/**
	 * Passes the colour settings straight through, so the points fields keep their Java defaults:
	 * keepTrack and showWaypoints start false and tailLength starts at 0.
	 */
	public PointsPropertyModel(final AxisExtent colourExtent,
			final boolean autoScale, final boolean invertColour,
			final String colourTableName) {
		super(colourExtent, autoScale, invertColour, colourTableName);
	}

	@Override
	public void update(final PropertyUpdateListener propPanel) {
		if (propPanel instanceof ColourPropertyPanel) {
			super.update(propPanel);
		} else if (propPanel instanceof PointsPropertyPanel) {
			final PointsPropertyPanel ppp = (PointsPropertyPanel) propPanel;
			this.setKeepTrack(ppp.isKeepTrackChecked());
			this.setTailLength(ppp.getTailLength());
			this.setShowWaypoints(ppp.isDisplayWayPointsChecked());
		}
	}

	public boolean isKeepTrack() {
		return keepTrack;
	}

	public void setKeepTrack(final boolean keepTrack) {
		// The event takes the previous field as the old value, so it is kept before the
		// assignment.
		final boolean oldKeepTrack = this.keepTrack;
		this.keepTrack = keepTrack;
		changeSupport.firePropertyChange("grid.scalar.keep.track",
				oldKeepTrack, keepTrack);
	}

	public boolean isShowWaypoints() {
		return showWaypoints;
	}

	public void setShowWaypoints(final boolean showWaypoints) {
		final boolean oldShowWaypoints = this.showWaypoints;
		this.showWaypoints = showWaypoints;
		changeSupport.firePropertyChange("grid.scalar.show.waypoints",
				oldShowWaypoints, showWaypoints);
	}

	public int getTailLength() {
		return tailLength;
	}

	public void setTailLength(final int tailLength) {
		final int oldTailLength = this.tailLength;
		this.tailLength = tailLength;
		changeSupport.firePropertyChange("grid.scalar.tail.length",
				oldTailLength, tailLength);
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	/**
	 * Unlike the other setters, this one fires no property change event.
	 */
	public void setTotalPoints(final int totalPoints) {
		this.totalPoints = totalPoints;
	}

}
