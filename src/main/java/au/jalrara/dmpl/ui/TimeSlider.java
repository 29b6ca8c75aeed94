/*
 * Combines a point-in-time arrow slider, a time axis with optional interval markers and, when both
 * a lower and an upper bound are given, a draggable range bar, all spanning the dates from minimum
 * to maximum. The arrow slider works on a fixed 0 to 1000 scale: setCurrent maps a date onto it
 * and stateChanged maps a user move back to a date. The range bar is painted and hit-tested from
 * the width field that its own paint records, and TrackListener moves or rescales the range
 * through setLower and setUpper. State changes, including the start and end of drags, reach
 * registered ChangeListeners through notifyStateChanged.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.TimeSeriesAxisView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

public class TimeSlider extends JLoggablePanel implements ChangeListener,PropertyChangeListener,DMPLConstants {
	
	/**
	 * The current index for the slider, if set, must be within
	 * the time slider range @link minimum maximum
	 */
	protected Date current;
	/**
	 * The current lower index of the time or range slider, if set, must be within
	 * the time slider range @link minimum maximum
	 */
	protected Date lower;
	/**
	 * The current upper index of the range slider, if set, must be within
	 * the time slider range @link minimum maximum
	 */
	protected Date upper;

	/**
	 * Minimum possible value for the slider
	 */
	protected Date minimum;
	/**
	 * Maximum possible value for the slider
	 */
	protected Date maximum;
	
	/**
	 * Look-and-feel slider colours read once in the constructor and used only by the range bar's
	 * track and handle painting.
	 */
	protected Color highlightColor;
	protected Color shadowColor;
	protected Color focusColor; 

	/**
	 * Whether the user is dragging the slider
	 */
	protected boolean timeAdjusting;
	/**
	 * True from a left press inside the range handle until the next mouse release; mouseDragged
	 * ignores drags while it is false.
	 */
	protected boolean rangeAdjusting;
	
	//----------------------------------------------------------------
	// Track routines
	//----------------------------------------------------------------
	/** distance in pixels between the both ends of the track and 
	 * the scrollbar's ends
	 */
	protected int borderGap;
	/** track height */
	protected int handleHeight;
	
	/**
	 * Pixel size of the range bar, written by each ZoomSlider paint; TrackListener converts
	 * between pixels and dates with this width, so mouse handling uses the size from the last
	 * paint.
	 */
	protected int width;
	protected int height;
	
	/**
	 * Created on the first addChangeListener; while null, notifyStateChanged returns without doing
	 * anything.
	 */
	protected Vector listeners = null;
	
	
	
	/**
	 * Internal components of time slider
	 */
	protected ZoomSlider zoomSlider;
	/**
	 * Integer scale from 0 to 1000, so each position is a thousandth of the minimum-to-maximum
	 * span.
	 */
	protected ArrowSlider timeSlider;
	protected TimeSeriesAxisView axisView;
	protected PlotAxis axis;
	
	/**
	 * Pixel gap given both to the arrow slider's setInset and to every spacer panel, so the axis
	 * and range bar start and end where the arrow track does.
	 */
	protected static final int inset = 20;
	
	public TimeSlider(Date current, Date minimum, Date maximum) {
		this(current,minimum,maximum,null,null,null);
	}
	
	public TimeSlider(Date current, Date minimum, Date maximum, Date[] start, Date[] end, Color[] colour) {
		this(current,null,null,minimum,maximum,start,end,colour);
	}
	
	/**
	 * minimum and maximum are dereferenced here and must be non-null; range mode exists only if
	 * lower and upper are both non-null.
	 */
	public TimeSlider(Date current, Date lower, Date upper, Date minimum, Date maximum, Date[] start, Date[] end, Color[] colour) {
		
		super(new BorderLayout());

		this.lower = lower;
		this.upper = upper;
		this.minimum = minimum;
		this.maximum = maximum;
		setInheritsPopupMenu(false);

		this.highlightColor = UIManager.getColor("Slider.highlight");
		this.shadowColor = UIManager.getColor("Slider.shadow");
		this.focusColor = UIManager.getColor("Slider.focus");
		
		borderGap = 0; 
		handleHeight = 6;
		
		
	    // Main slider
		timeSlider = new ArrowSlider(ArrowSlider.HORIZONTAL_DOWN,0,1000,0);
		timeSlider.setBorder(new EmptyBorder(0,0,0,0));
		timeSlider.addChangeListener(this);
		timeSlider.setInset(inset);
		// Runs before any listener can be registered, so its notifyStateChanged returns early.
		setCurrent(current);
		this.add(timeSlider,BorderLayout.NORTH);

		// Glue top and bottom slider by a JPanel which
		// fakes the inset gap
		axis = new PlotAxis(minimum.getTime()/1000.0,maximum.getTime()/1000.0);
		axisView = new TimeSliderAxisView(axis,start,end,colour);

        JPanel fakePanel1 = new JPanel(new BorderLayout());
		fakePanel1.add(getSpacerPanel(),BorderLayout.WEST);
		fakePanel1.add(getSpacerPanel(),BorderLayout.EAST);
		fakePanel1.add(axisView,BorderLayout.CENTER);
		this.add(fakePanel1,BorderLayout.CENTER);
		//---------------------------------
		// layout zoom slider
		//---------------------------------
		if ((lower!=null) && (upper!=null)) {
			JPanel fakePanel3 = new JPanel(new BorderLayout());
			fakePanel3.add(getSpacerPanel(),BorderLayout.WEST);
			fakePanel3.add(getSpacerPanel(),BorderLayout.EAST);
		    zoomSlider = new ZoomSlider();
		    TrackListener tl = new TrackListener();
		    zoomSlider.addMouseListener(tl);
		    zoomSlider.addMouseMotionListener(tl);
		    fakePanel3.add(zoomSlider,BorderLayout.CENTER);
		    this.add(fakePanel3,BorderLayout.SOUTH);
		}

		//---------------------------------
		// register for time zone changes
		//---------------------------------
		DMPLFeatureManager.getInstance().addPropertyChangeListener("DMPL_TIMEZONE",this);

	}		
	public Date getLower() {
		return lower;
	}
	public Date getUpper() {
		return upper;
	}
	
	public void setLower(Date lower) {
		// Guards range mode: if no lower bound was given at construction, one can never be set.
		if (this.lower==null) return;
		// Null and unchanged values are ignored, so listeners hear only real changes; no check
		// against minimum, upper or maximum is made here.
		if ((lower!=null) && (!lower.equals(this.lower))) {
			this.lower = lower;
			revalidate();
			notifyStateChanged();
		}		
	}

	public void setUpper(Date upper) {
		if (this.upper==null) return;
		if ((upper!=null) && (!upper.equals(this.upper))) {
			this.upper = upper;
			revalidate();
			notifyStateChanged();
		}		
	}
	
	public Date getCurrent() {
		return current;
	}
	
	public void setCurrent(Date current) {
		if (current==null) return;
		if (!current.equals(this.current)) {
			this.current = current;
			// Maps the date to thousandths of the span; with minimum 0 ms, maximum 10000 ms and
			// current 2500 ms this gives 250.
			int value = (int)(1000.0*(current.getTime()-minimum.getTime())/
					(maximum.getTime()-minimum.getTime()));
			// The clamp only moves the slider; the stored current keeps a date outside the range
			// unchanged.
			timeSlider.setValue(Math.min(Math.max(value, 0),1000));
			revalidate();
			notifyStateChanged();
		}		
	}
	
	public Date getMinimum() {
		return minimum;
	}
	
	public void setMinimum(Date minimum) {
		// The axis extent is updated first; if it throws, the message is printed and the old
		// minimum stays.
		if (!minimum.equals(this.minimum)) {
			try {
				axis.setAxisExtent(minimum.getTime()/1000.0, maximum.getTime()/1000.0);
				this.minimum = minimum;
			}
			catch (Exception ex) {
				System.out.println(ex.getMessage());
				return;
			}
			// Clearing current makes the equals check in setCurrent fail, so the slider position
			// is recomputed for the new span and listeners are notified.
			Date newCurrent = this.current;
			this.current = null;
			setCurrent(newCurrent);
		}		
	}
	
	public Date getMaximum() {
		return maximum;
	}

	public void setMaximum(Date maximum) {
		// Mirrors setMinimum: the field changes only if the axis accepts the new extent.
		if (!maximum.equals(this.maximum)) {
			try {
				axis.setAxisExtent(minimum.getTime()/1000.0, maximum.getTime()/1000.0);
				this.maximum = maximum;
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				return;
			}
			Date newCurrent = this.current;
			this.current = null;
			setCurrent(newCurrent);
		}		
	}
	
	public boolean isTimeAdjusting() {
		return timeAdjusting;
	}
	
	protected void setTimeAdjusting(boolean timeAdjusting) {
		this.timeAdjusting = timeAdjusting;
		notifyStateChanged();
	}
	
	public boolean isRangeAdjusting() {
		return rangeAdjusting;
	}
	
	protected void setRangeAdjusting(boolean rangeAdjusting) {
		this.rangeAdjusting = rangeAdjusting;
		notifyStateChanged();
	}
	
	//------------------------
	// Slider events
	//------------------------
	public void stateChanged(ChangeEvent evt) {
		// assumed to be coming from time slider
		if (evt.getSource() instanceof ArrowSlider) {
			ArrowSlider as = (ArrowSlider)evt.getSource();
			// Only user drags and double-clicks rewrite current, so a setValue made by setCurrent
			// does not replace the exact date with a value rounded to the 0-1000 scale; value 250
			// over 0 to 10000 ms gives 2500 ms.
			if ((as.isSliderDragged()) || (as.isSliderDoubleClicked()))
				current = new Date((long)(timeSlider.getValue()/1000.0*(maximum.getTime()-minimum.getTime())+minimum.getTime()));
		}
		// Called for every slider change event, so each one reaches listeners, carrying the
		// slider's adjusting flag.
		setTimeAdjusting(timeSlider.getValueIsAdjusting());
	}
	
	public void addChangeListener(ChangeListener l) {
		// The same listener may be added twice and is then notified twice; removeElement drops
		// only the first copy.
		if (listeners==null) {
			listeners = new Vector();
		}
		listeners.addElement(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		if (listeners==null) return;
		listeners.removeElement(l);
	}

	protected void notifyStateChanged() {
		final Vector targets;
		synchronized(this) {
			if (listeners==null) return;
			// Listeners are called on a copy, so one that adds or removes listeners during the
			// callback does not disturb this loop.
			targets = (Vector)listeners.clone();
		}		
	    ChangeEvent changeEvent = new ChangeEvent(this);
        for(int i = 0;i<targets.size();i++) {
        	ChangeListener target = (ChangeListener)targets.elementAt(i); 
            target.stateChanged(changeEvent);
        }
	}
	
	//--------------------------
	// Helper method to create spacer
	//--------------------------
	private JComponent getSpacerPanel() {
		
		// Zero-height filler whose preferred width equals the inset, used on both sides of the
		// axis and range bar.
		JComponent panel = new JComponent() {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(inset,0);
			}			
		};
		return panel;
	}
	
	public class TimeSliderAxisView extends TimeSeriesAxisView {
		
		protected Date[] startData;
		protected Date[] endData;
		protected Color[] colourData;
		
		/**
		 * The three arrays are read in parallel by index, so endData and colourData need at least
		 * as many entries as startData.
		 */
		public TimeSliderAxisView(
				PlotAxis axis,
				Date[] startData,
				Date[] endData,
				Color[] colourData
				) {
			super(null,axis,TOP);
			
			this.startData = startData;
			this.endData = endData;
			this.colourData = colourData;
			setMajorLabelGap(8);
			setOuterBorderGap(0);
			setTitleGap(0);
			setTitle("");
			Font font = TimeSlider.this.getFont();
			setMajorFont(font.deriveFont(font.getSize2D()));
			setMinorFont(font.deriveFont(font.getSize2D()-2));
			// With an empty title and a 1-point title font, the axis title takes almost no space.
			setTitleFont(font.deriveFont(1.0f));
			this.setBorder(new EmptyBorder(0,0,0,0));
		}
			
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			super.paint(g);
		    
		    // Without interval data, only the axis itself is drawn.
		    if (startData==null) return;
			// Add markers
		    PlotAxis ax = getPlotAxis();
		    double l = ax.getLower();
		    // Span of the axis in seconds; positions are scaled from the axis's current lower
		    // bound, not from the slider minimum.
		    double r = ax.getUpper()-ax.getLower();
		    float width = getSize().width;
		    int[] px = new int[3];
		    int[] py = new int[3];
		    for(int i=0;i<startData.length;i++) {
		    	double st = startData[i].getTime()/1000.0;
		    	double et = endData[i].getTime()/1000.0;
		    	// An axis of 0 to 100 s drawn 200 px wide puts a start of 25 s at x = 50.
		    	double sx = width*(st-l)/r;
		    	double ex = width*(et-l)/r;
		    	g.setColor(colourData[i]);
		    	px[0] =((int)sx);
		    	py[0] = 0;
		    	px[1] =((int)sx+4);
		    	py[1] = 0;
		    	px[2] = ((int)sx);
		    	py[2] = 4;
		    	// A small right-pointing triangle marks each start and a left-pointing one each
		    	// end, joined by a line along the top edge.
		    	g.fillPolygon(px,py,3);
		    	px[0] =((int)ex);
		    	py[0] = 0;
		    	px[1] =((int)ex-4);
		    	py[1] = 0;
		    	px[2] = ((int)ex);
		    	py[2] = 4;
		    	g.fillPolygon(px,py,3);
		    	g.drawLine((int)sx,0,(int)ex,0);
		    }
		}
	}
	
	//----------------------------------------------
	// Time range slider
	//----------------------------------------------
	public class ZoomSlider extends JPanel {
		
		public Dimension getPreferredSize() {
			// Zero preferred width lets BorderLayout stretch the bar; height is the handle plus
			// both border gaps, 6 px by default.
			int h = borderGap*2 + handleHeight;
			return new Dimension(0,h);
		}
	    
		public void paint(Graphics g) {
			
			// repaint the panel
			super.paint(g);
			Dimension size = getSize();
			// Stored in the outer fields so TrackListener can use the same geometry.
			width = size.width;
			height = size.height;
			
			// draw track
			paintTrack(g);
			// draw the thumb
			paintHandle(g);
		}
	
		protected void paintTrack(Graphics g) {
			// draw track
			int sx = borderGap;
			int ex = width-borderGap;
			// With borderGap 0 and handleHeight 6 the groove sits at y = 1, just above the
			// handle's centre.
			int y = borderGap + handleHeight/2 - 2;
		    
			// paint shadow beneath thumb in track
			g.setColor(shadowColor);
			g.drawLine( sx, y,	ex-1, y);
		    g.drawLine( sx, y+1, ex, y+1);

			// paint highlight on bottom of thumb in track
			g.setColor(highlightColor);
			g.drawLine( sx,   y+3,	ex, y+3);
			g.drawLine( ex, y,	ex, y+3);
			g.setColor(getForeground());
			g.drawLine( sx+1, y+1, ex-2, y+1);

		}
		
		protected void paintHandle(Graphics g) {
		    long l = lower.getTime();
		    long u = upper.getTime();
		    long mn = minimum.getTime();
		    long mx = maximum.getTime();
		    
		    
			int trackLength = width -(2*borderGap);
			// With minimum 0, maximum 1000, lower 250, upper 750 and width 400, the handle runs
			// from x = 100 to x = 300.
			int lx = (int)((l-mn)*trackLength/(mx-mn))+borderGap;
			int ux = (int)((u-mn)*trackLength/(mx-mn))+borderGap;
			int y = borderGap + handleHeight/2;
			
			// paint shadow beneath thumb in track
			g.setColor(shadowColor);
			// Shadow, highlight and focus rectangles are drawn in that order, so the focus colour
			// covers the middle and the other two show only as offset edges.
			g.fillRoundRect(lx-1,y-handleHeight/2-1,ux-lx-1,handleHeight,handleHeight/4,handleHeight/4);
			

			// paint highlight on bottom of thumb in track
			g.setColor(highlightColor);
			g.fillRoundRect(lx+1,y-handleHeight/2+1,ux-lx+1,handleHeight,handleHeight/4,handleHeight/4);
			
			g.setColor(focusColor);
			g.fillRoundRect(lx,y-handleHeight/2,ux-lx,handleHeight,handleHeight/4,handleHeight/4);

		}

	}
	
	public class TrackListener extends MouseInputAdapter {
		/**
		 * Distance from the handle's left edge to the press point, kept so the handle does not
		 * jump under the pointer during a drag.
		 */
		protected transient int offset;
		protected transient int currentMouseX;
		protected transient int currentMouseY;
		
		public void mouseReleased(MouseEvent e) {
			if(!isEnabled()) {
				return;
			}				
			// Always ends range adjusting on release, even if the press began outside the handle.
			offset = 0;
			setRangeAdjusting(false);
			revalidate();
		}

		public void mousePressed(MouseEvent e) {
			if(!isEnabled()) {
				return;
			}
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK)==0) {
				// No drag unless left button depressed
				return;
			}
			currentMouseX = e.getX();
			currentMouseY = e.getY();

			    long l = lower.getTime();
			    long u = upper.getTime();
			    long mn = minimum.getTime();
			    long mx = maximum.getTime();
			    
				int trackLength = width -(2*borderGap);
				int lx = (int)((l-mn)*trackLength/(mx-mn))+borderGap;
				int ux = (int)((u-mn)*trackLength/(mx-mn))+borderGap;
				int y = borderGap + handleHeight/2;

			Rectangle rect = new Rectangle(lx,y-handleHeight/2,ux-lx,handleHeight);
			// A drag starts only if the press falls inside the handle; presses elsewhere on the
			// bar do nothing.
			if(rect.contains(currentMouseX,currentMouseY)) {
				offset = currentMouseX - rect.x;
				setRangeAdjusting(true);
				revalidate();
			}
		}
		
		public void mouseClicked(MouseEvent e) {
			if(!isEnabled()) {
				return;
			}
			// A right click opens the shared popup when one is set; otherwise it goes on to the
			// zoom handling below.
			if ((e.getButton() == MouseEvent.BUTTON3) && (hasPopupMenu())) {
				getComponentPopupMenu().show(TimeSlider.this,e.getX(),e.getY());
				return;
			}
			// Left clicks never zoom, as left presses belong to dragging.
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK)!=0) {
				return;
			}
			// With BUTTON2_MASK set the range is halved about its centre, otherwise it is doubled;
			// the ends are clamped to minimum and maximum.
			boolean zoomIn = (e.getModifiers() & MouseEvent.BUTTON2_MASK)!=0;
		    long l = lower.getTime();
		    long u = upper.getTime();
		    // For lower 200 and upper 600, m is 400 and diff 200: zooming in gives 300 to 500,
		    // zooming out gives 0 to 800 before clamping.
		    long m = (u+l)/2;
		    long diff = (u-l)/2;
		    if (zoomIn) {
		    	// The bounds are set one at a time, so listeners get a separate notification for
		    	// each.
		    	setLower(new Date(Math.max(minimum.getTime(),m-diff/2))); 
		    	setUpper(new Date(Math.min(maximum.getTime(),m+diff/2))); 
		    }
		    else {
		    	setLower(new Date(Math.max(minimum.getTime(),m-diff*2))); 
		    	setUpper(new Date(Math.min(maximum.getTime(),m+diff*2))); 

		    }
		}
		
		public void mouseDragged(MouseEvent e) {

			if(!isEnabled()) {
				return;
			}
			if(!isRangeAdjusting()) {
				return;
			}
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK)==0) {
				// Only drag if left button
				return;
			}
			
		    long l = lower.getTime();
		    long u = upper.getTime();
		    long mn = minimum.getTime();
		    long mx = maximum.getTime();
		    long trackDiff = mx-mn;
			int y = borderGap + handleHeight/2;

			int trackLength = width -(2*borderGap);
			int trackLeft = borderGap;
			int trackRight = trackLeft+(trackLength-1);
			int lx = (int)((l-mn)*trackLength/trackDiff)+trackLeft;
			int ux = (int)((u-mn)*trackLength/trackDiff)+trackLeft;
			int handleWidth = ux-lx;
			
			Rectangle rect = new Rectangle(lx,y-handleHeight/2,handleWidth,handleHeight);
			
			// Keeps the handle at the same pixel width and slides it with the pointer, less the
			// grab offset.
			int handleLeft = e.getX()-offset;
			handleLeft = Math.max( handleLeft, trackLeft );
			// Clamping keeps the whole handle on the track; with width 400 and handle width 200,
			// the left edge stays within 0 to 199.
			handleLeft = Math.min( handleLeft, trackRight - handleWidth );

			// Converts back to dates: left edge 150 on a 400 px track for 0 to 1000 ms gives lower
			// 375 and upper (150 + 200) * 1000 / 400 = 875.
			setLower(new Date((handleLeft-trackLeft)*trackDiff/trackLength+mn));
			setUpper(new Date((handleLeft+handleWidth-trackLeft)*trackDiff/trackLength+mn));
		}
	}
	
	
	
	/**
	 * Also registers on the arrow slider, so outside listeners get clicks made on it and not just
	 * on the panel.
	 */
	@Override
	public void addMouseListener(MouseListener ml) {
		// N.B. Intercept mouse listener events and route
		// through
		super.addMouseListener(ml);
		timeSlider.addMouseListener(ml);
	}
	
	@Override
	public void removeMouseListener(MouseListener ml) {
		super.removeMouseListener(ml);
		timeSlider.removeMouseListener(ml);
	}
	
	public boolean hasPopupMenu() {
		if (getComponentPopupMenu()!=null) return true;
		return false;
	}
	
	/**
	 * The popup is set on the arrow slider too, so the same menu opens over either part.
	 */
	public void setPopupMenu(JPopupMenu popup) {
		setComponentPopupMenu(popup);
		timeSlider.setComponentPopupMenu(popup);
	}

	public int getLastClickDirection() {
		return timeSlider.getLastClickDirection();
	}
	
	public TimeSeriesAxisView getTimeSeriesAxisView() {
		return axisView;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Repaints only for a feature-manager event named DMPL_PLOT whose propagation id is
		// DMPL_TIMEZONE; the labels are redrawn and no change event is sent.
		if ((event.getSource()==DMPLFeatureManager.getInstance()) && ("DMPL_PLOT".equals(event.getPropertyName())) &&
			  ("DMPL_TIMEZONE".equals(event.getPropagationId()))) {
			// No specific notification - just repaint
			repaint();
		}
	}

}
