package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;

/**
 * PropertyModel class for TemporalProperty panel
 * property panel.
 * 
 *
 */
public class TemporalPropertyModel 
	extends PropertyModel {

	/*
	 * whether a time offset is applied
	 */
	private boolean offset = false;
	
	/*
	 * @see au.jalrara.dmpl.ui.PropertyModel#update(au.jalrara.dmpl.ui.PropertyUpdateListener)
	 */
	public void update(PropertyUpdateListener propPanel) {
		// The listener must be a TemporalPropertyPanel; any other type throws ClassCastException.
		// All five settings are copied from the panel in one pass.
		TemporalPropertyPanel props = (TemporalPropertyPanel) propPanel;
		this.setOffset(props.isOffset());
		this.setOffsetStartTime(props.getOffsetStartTime());
		this.setLimitRange(props.isLimitRange());
		this.setStartTime(props.getStartTime());
		this.setEndTime(props.getEndTime());
		
	}
	
	/*
	 * @see au.jalrara.dmpl.ui.PropertyModel#clone()
	 */
	public Object clone() {
		return null;
	}
	
	/*
	 * @see au.jalrara.dmpl.ui.PropertyModel#copy(au.jalrara.dmpl.ui.PropertyModel)
	 */
	public void copy(PropertyModel propertyModel) {
		
	}

	/**
	 * contains whether start and end times are set
	 * 
	 */
	
	private boolean limitRange = false;
	
	/**
	 * Offset start time is in seconds since the epoch, because the panel divides the spinner's
	 * milliseconds by 1000.
	 */
	private double offsetStartTime = 0;
	/**
	 * set Start time
	 * 
	 */
	private double startTime = 0;
	
	
	private double endTime = 0;

	/**
	 * @return the endTime
	 */
	public double getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the limitRange
	 */
	public boolean isLimitRange() {
		return limitRange;
	}

	/**
	 * @param limitRange the limitRange to set
	 */
	public void setLimitRange(boolean limitRange) {
		this.limitRange = limitRange;
	}

	/**
	 * @return the offset
	 */
	public boolean isOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public void setOffset(boolean offset) {
		this.offset = offset;
	}

	/**
	 * @return the offsetStartTime
	 */
	public double getOffsetStartTime() {
		return offsetStartTime;
	}

	/**
	 * @param offsetStartTime the offsetStartTime to set
	 */
	public void setOffsetStartTime(double offsetStartTime) {
		this.offsetStartTime = offsetStartTime;
	}

	/**
	 * @return the startTime
	 */
	public double getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}
}
