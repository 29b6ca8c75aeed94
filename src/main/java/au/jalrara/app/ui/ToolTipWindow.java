package au.jalrara.app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This creates a custom tool tip as a JWindow, allows more customization.
 * Use it just like you would use JLabel.setToolTipText(String s)
 * <p>There are only a couple differences. You have to know where 
 * you're clicking (your mouse when this is fired) and you have to
 * know when to dispose of this. There is an overhead in creating a
 * JWindow, calling JWindow.dispose() will clean up references to the JWindow.
 * Another way to use this is via the static methods.
 *  
 * <p>By default this clears after 30000 ms. To get more or less time
 * set the time to -1 for this to never disappear, other than loss of focus
 * of the app, or if you want to make a clean exit call dispose().
 */
public class ToolTipWindow extends JWindow
{
		/**
		 * Default lifetime, 30 s.
		 */
		public static final long MAXTIME = 30000; //ms
        private CustomToolTip toolTip;
        /**
         * Fade delay in ms. Zero or less means no timer ever hides or disposes the window.
         */
        long fadeTime = -1;
        /**
         * When true the fade task disposes the window; when false it only hides it so it can be
         * shown again.
         */
        boolean dispose = false;
        boolean fromTimer = false;
        private static ToolTipWindow _WINDOW = null;
        /**
         * _WINDOW is the shared text tip and _CWINDOW the shared component tip used by the static
         * show and hide calls.
         */
        private static ToolTipWindow _CWINDOW = null;
        private JLabel tiplabel = null;
        private JComponent tipComponent = null;
        private FadeTimer fadeTimer = null;
        /**
         * One intro timer shared by both static windows.
         */
        private static FadeTimer introTimer = null;
        /**
         * One Timer shared by every window, created by the first constructor. Its tasks run on the
         * Timer's own thread.
         */
        private static Timer timer = null;
        
        /**
         * Every constructor chains here, so the shared timer exists before any window schedules a
         * fade.
         */
        protected ToolTipWindow()         {
            if (timer == null) {
                timer = new Timer();
            }
        }
        
		/**
		 * component must be showing on screen, since its screen location places the tip. This
		 * window gets no fade delay, so it stays until hidden or disposed.
		 */
		public ToolTipWindow(Object tipData, JComponent component)
        {
			this();
            if (component==null)
            {
                    throw new IllegalArgumentException("If Component is set it must be not null!");
            }
            getContentPane().setLayout(new BorderLayout());
            toolTip = new CustomToolTip(tipData, false);
            getContentPane().add(toolTip, BorderLayout.CENTER);
            toolTip.getPane().addHyperlinkListener(new ToolTipHyperlinkListener());
            toolTip.setBorder(BorderFactory.createLineBorder(Color.black));
            setBackground(new Color(250,250,230));
            setAlwaysOnTop(true);

            // A third of the way across the component and 50 px above its bottom edge.
            int x = (component.getLocationOnScreen().x)+component.getWidth()/3;
            int y = (component.getLocationOnScreen().y)+component.getHeight()-50;

            // pack sizes the tip first; the window is then the tip's size plus 2 px each way.
            this.pack();
            this.setBounds(x,y, toolTip.getWidth()+2, toolTip.getHeight()+2);
        }

        /**
         * This creates a ToolTip which displays tip at Point p for 
         * MAXTIME (30s). For Java docs on the Tool Tips for further 
         * explanation.
         * @param tipData an array of lines to be displayed
         * @param p the point where this tool tip is to be displayed.
         * Do not forget to explicitly clean this up with window.dispose().
         */
        public ToolTipWindow(Object tipData, Point p)
        {
            this(tipData, p, MAXTIME);
        }
        /**
         * This creates a ToolTip which displays tip at Point p for 
         * the time ti. For Java docs on the Tool Tips for further 
         * explanation.
         * @param tipData an array of lines to be displayed
         * @param p the point where this tool tip is to be displayed.
         * Do not forget to explicitly clean this up with window.dispose().
         */
        public ToolTipWindow(Object tipData, Point p, long ti)
        {
        	this();
            getContentPane().setLayout(new BorderLayout());
            toolTip = new CustomToolTip(tipData, true);
            getContentPane().add(toolTip, BorderLayout.CENTER);
            toolTip.getPane().addHyperlinkListener(new ToolTipHyperlinkListener());
            toolTip.setBorder(BorderFactory.createLineBorder(Color.black));
            setBackground(new Color(250,250,230));
            setAlwaysOnTop(true);

            this.pack();
            this.setBounds(p.x,p.y, toolTip.getWidth()+2, toolTip.getHeight()+2);
            fadeTime = ti;

        }

        /**
         * This creates a ToolTip which displays tip at Point p for 
         * MAXTIME (30s). For Java docs on the Tool Tips for further 
         * explanation.
         * @param tip the JComponent to be displayed ToolTip, this has to be pre-constructed
         * @param p the point where this tool tip is to be displayed.
         */
        public ToolTipWindow(JComponent tip, Point p)
        {
            this(tip, p, MAXTIME);
        }
        /**
         * This creates a ToolTip which displays tip at Point p for 
         * the time ti. For Java docs on the Tool Tips for further 
         * explanation.
         * @param tip the JComponent to be displayed ToolTip, this has to be pre-constructed
         * @param p the point where this tool tip is to be displayed.
         */
        public ToolTipWindow(JComponent tip, Point p, long ti)
        {
            this(tip, p, ti, true);
        }
        /**
         * This creates a ToolTip which displays tip at Point p for 
         * the time ti. For Java docs on the Tool Tips for further 
         * explanation.
         * @param tip the JComponent to be displayed ToolTip, this has to be pre-constructed
         * @param p the point where this tool tip is to be displayed.
         * @param dispose Will instruct the disposal mechanism to discard of this
         * window after the time ti has expired. If set to false, instead of
         * disposing, each time the ti window completes, the display will be removed
         * and on recall will be re-added to the window.
         */
        public ToolTipWindow(JComponent tip, Point p, long ti, boolean dispose)
        {
        	this();
        	// A JLabel tip is kept as tiplabel and any other component as tipComponent, so hide
        	// can find it.
        	if (tip instanceof JLabel)
        	{
        		tiplabel = (JLabel)tip;
        		tiplabel.setBorder(BorderFactory.createLineBorder(Color.black));
        	}
        	else
        	{
        		tipComponent = tip;
        		tipComponent.setBorder(BorderFactory.createLineBorder(Color.black));
        	}
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(tip, BorderLayout.CENTER);
            this.setBackground(new Color(250,250,230));
            this.setAlwaysOnTop(true);

            this.dispose = dispose;
            fadeTime = ti;
            this.pack();
            this.setBounds(p.x,p.y, tip.getWidth()+2, tip.getHeight()+2);
        }

        /**
         * This creates a ToolTip which displays tip at Point p. 
         * For Java docs on the Tool Tips for further explanation.
         * @param tip the text to be displayed.
         * @param p the point where this tool tip is to be displayed.
         */
        public ToolTipWindow(String tip, Point p)
        {
            this(tip, p, MAXTIME);
        }
        /**
         * This creates a ToolTip which displays tip at Point p. 
         * For Java docs on the Tool Tips for further explanation.
         * @param tip the text to be displayed.
         * @param p the point where this tool tip is to be displayed.
         */
        public ToolTipWindow(String tip, Point p, long ti)
        {
            this(tip, p, ti, true);
        }


        /**
         * This creates a ToolTip which displays tip at Point p for 
         * the time ti. For Java docs on the Tool Tips for further 
         * explanation.
         * @param tip the text to be displayed.
         * @param p the point where this tool tip is to be displayed.
         */
        public ToolTipWindow(String tip, Point p, long ti, boolean dispose)
        {
        	this();
            this.getContentPane().setLayout(new BorderLayout());
            tiplabel = new JLabel();
            tiplabel.setText(tip);        
            this.getContentPane().add(tiplabel, BorderLayout.CENTER);
            tiplabel.setBorder(BorderFactory.createLineBorder(Color.black));
            this.setBackground(new Color(250,250,230));
            this.setAlwaysOnTop(true);
            this.pack();
            this.setBounds(p.x,p.y, tiplabel.getWidth()+2, tiplabel.getHeight()+2);
            this.dispose = dispose;
            fadeTime = ti;
        }


        @Override
		public void setVisible(boolean b)
        {
            super.setVisible(b);
            // Only a positive fadeTime starts a timer. Showing again reschedules through restart
            // rather than creating a second FadeTimer.
            if (fadeTime>0)
            {
                    if (b)
                    {
                            if (fadeTimer == null)
                            {
                                fadeTimer = new FadeTimer(fadeTime, this);
                                timer.schedule(fadeTimer, fadeTimer.time);
                            }
                            else
                            {
                                fadeTimer.restart(fadeTime);
                            }
                            
                    }
                    else
                    {
                    	if (fadeTimer != null)
                        {
                    		fadeTimer.cancel();
                        }
                    	if (tiplabel != null)
                    	{
                    		// Hiding clears a label's text, so the old text does not linger in the
                    		// label.
                    		tiplabel.setText(null);
                    	}
                    }
            }
            
        }

        protected class ToolTipHyperlinkListener implements HyperlinkListener
        {

                public void hyperlinkUpdate(HyperlinkEvent e)
                {
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                        {
                                // Links open only when activated, not on hover.
                                BrowserLaunch.open(e.getURL());
                        }

                }

        }
        /**
         * This is a dedicated fade timer for the JWindow (singualular)
         */
        public static class FadeTimer extends TimerTask
        {
            boolean show = false;
            long time;
            ToolTipWindow window;
            public FadeTimer(long time, ToolTipWindow w)
            {
                this(false, time, w);
            }
            public FadeTimer(boolean s, long time, ToolTipWindow w)
            {
                show = s;
                this.time = time;
                window = w;
            }
            @Override
			public void run()
            {
                // An intro task carries show true and makes the window visible. A fade task
                // carries false and hides it, unless dispose is set, in which case the window is
                // disposed.
                if (window.dispose)
                {
                    window.dispose();
                }
                else
                {
                    // Showing from an intro task goes through setVisible, which then schedules the
                    // fade when fadeTime is positive.
                    window.setVisible(show);
                }
            }
            public void restart(long time)
            {
                this.time = time;
                this.restart();
            }
            public void restart()
            {
                try
                {
                    cancel();
                    // A TimerTask cannot be scheduled twice, so a fresh task with the same show
                    // flag, delay and window replaces the cancelled one.
                    FadeTimer ft = new FadeTimer(show, time, window);
                    timer.schedule(ft, ft.time);
                    // The field that held this task now holds its replacement, so a later cancel
                    // or restart reaches the task that is scheduled.
                    if (window.fadeTimer == this)
                    {
                        window.fadeTimer = ft;
                    }
                    else if (introTimer == this)
                    {
                        introTimer = ft;
                    }
                }
                catch (Exception ignore){}
            }
        }
        
        /**
		 * This is a very simple static call to create one static window, that
		 * may be set visible and disposed by static calls. Therefore it is highly
		 * un-thread-safe: not only one call to this, because each call 
		 * will just reset the tiplabel, but many calls to the other ones. Make 
		 * sure to call hide as another calls will have undetermined results. 
		 * For this to be of any use the methods: 
		 * show, hide and setTimer are grouped together.
		 * This just makes coding with tooltips more light weight.
		 * @param tip String set to be displayed at absolute p with 
		 * lifetime ti after the intro
		 * @param p for display at
		 * @param ti for display
		 */
        public static void show(String tip, Point p, long ti)
        {
            show(tip, p, ti, -1, false);
        }
        /**
		 * This is a very simple static call to create one static window, that
		 * may be set visible and disposed by static calls. Therefore it is highly
		 * un-thread-safe: not only one call to this, because each call 
		 * will just reset the tiplabel, but many calls to the other ones. Make 
		 * sure to call hide as another calls will have undetermined results. 
		 * For this to be of any use the methods: 
		 * show, hide and setTimer are grouped together.
		 * This just makes coding with tooltips more light weight.
		 * @param tip String set to be displayed at absolute p with 
		 * lifetime ti after the intro
		 * @param p for display at
		 * @param ti for display
		 * @param intro time delay before set visible
		 */
        public static void show(String tip, Point p, long ti, long intro)
        {
            show(tip, p, ti, intro, false);
        }
        
        /**
		 * This is a very simple static call to create one static window, that
		 * may be set visible and disposed by static calls. Therefore it is highly
		 * un-thread-safe: not only one call to this, because each call 
		 * will just reset the tiplabel, but many calls to the other ones. Make 
		 * sure to call hide as another calls will have undetermined results. 
		 * For this to be of any use the methods: 
		 * show, hide and setTimer are grouped together.
		 * This just makes coding with tooltips more light weight.
		 * @param tip String set to be displayed at absolute p with 
		 * lifetime ti after the intro
		 * @param p for display at
		 * @param ti for display
		 * @param intro time delay before set visible
		 * @param add append tip to the current text instead of replacing it
		 */
        public static void show(String tip, Point p, long ti, long intro, boolean add)
        {
            if (_WINDOW == null)
            {
                // Created with dispose false, so the fade only hides the shared window and later
                // calls can reuse it.
                _WINDOW = new ToolTipWindow(tip, p, ti, false);
            }
            else
            {
            	// A faded tip has had its text cleared, so there is nothing to append to.
            	if (add && _WINDOW.tiplabel.getText() != null)//appends to the existing text
            	{
            		String t = _WINDOW.tiplabel.getText();
            		// HTML text is joined with a br tag, plain text with a newline.
            		if (t.toLowerCase().indexOf("<html")>-1)//$NON-NLS-1$ no i18n
            		{
            			_WINDOW.tiplabel.setText(t+"<br>"+tip); //$NON-NLS-1$ no i18n
            		}
            		else
            		{
            			_WINDOW.tiplabel.setText(t+"\n"+ tip); //$NON-NLS-1$ no i18n
            		}            		
            	}
            	else
            	{
            		_WINDOW.tiplabel.setText(tip);
            	}
            	
            	// New text and point: repack and resize to fit before showing.
            	_WINDOW.fadeTime = ti;
            	_WINDOW.pack();
            	_WINDOW.setBounds(p.x,p.y, _WINDOW.tiplabel.getWidth()+2, _WINDOW.tiplabel.getHeight()+2);

            }
            // A positive intro delays showing; the fade is scheduled only once the window appears.
            if (intro >0)
            {
            	if (introTimer == null)
            	{
            		introTimer = new FadeTimer(true, intro, _WINDOW);
            		timer.schedule(introTimer, introTimer.time);
            	}
            	else
            	{
            		// The shared intro may last have been for the other window, so it is pointed at
            		// this one before it is restarted.
            		introTimer.window = _WINDOW;
            		introTimer.restart(intro);
            	}
            }
            else
            {
            	_WINDOW.setVisible(true);
            }
        }
        
        /**
         * This is a very simple static call to create one static window, that
         * may be set visible and disposed by static calls. Therefore it is highly
         * un-thread-safe: not only one call to this, because each call 
         * will just reset the tiplabel, but many calls to the other ones. Make 
         * sure to call hide as another calls will have undetermined results. 
         * For this to be of any use the methods: 
         * show, hide and setTimer are grouped together.
         * This just makes coding with tooltips more light weight.
         * @param tip Component to be displayed at absolute p with 
         * lifetime ti
         * @param p for display at
         * @param ti for display
         */
        public static void show(JComponent tip, Point p, long ti)
        {
            show(tip, p, ti, -1);
        }
        
        /**
         * <p>This is a very simple static call to create one static window, that
         * may be set visible and disposed by static calls. Therefore it is highly
         * un-thread-safe: not only one call to this, because each call 
         * will just reset the tiplabel, but many calls to the other ones. Make 
         * sure to call hide as another calls will have undetermined results. 
         * For this to be of any use the methods: 
         * show, hide and setTimer are grouped together.
         * This just makes coding with tooltips more light weight.
         *
		 * @param tip Component to be displayed at absolute p with 
		 * lifetime ti after intro
		 * @param p to be positioned on
		 * @param ti or an expiring delay of selection
		 * @param intro pause between back to back ToolTips.
		 */
    	public static void show(JComponent tip, Point p, long ti, long intro)
        {
            // A null tip is ignored.
            if (tip == null)
            {
                return;
            }
            if (_CWINDOW == null)
            {
                _CWINDOW = new ToolTipWindow(tip, p, ti, false);
            }
            else
            {
            	Object constraints;
            	// The old content is removed, but its BorderLayout constraint is kept for the new
            	// tip. If nothing was there, CENTER is used.
            	if (_CWINDOW.tipComponent!=null)
            	{
            		//Get constraints from this component:
            		constraints = (((BorderLayout)_CWINDOW.getContentPane().getLayout()).getConstraints(_CWINDOW.tipComponent));
            		_CWINDOW.getContentPane().remove(_CWINDOW.tipComponent);
            	}
            	else if (_CWINDOW.tiplabel!=null)
            	{
            		//Get constraints from this component:
            		constraints = (((BorderLayout)_CWINDOW.getContentPane().getLayout()).getConstraints(_CWINDOW.tiplabel));
            		_CWINDOW.getContentPane().remove(_CWINDOW.tiplabel);
            	}
            	else if (_CWINDOW.toolTip!=null)
            	{
            		//Get constraints from this component:
            		constraints = (((BorderLayout)_CWINDOW.getContentPane().getLayout()).getConstraints(_CWINDOW.toolTip));
            		_CWINDOW.getContentPane().remove(_CWINDOW.toolTip);
            	}
            	else
            	{
            		constraints = BorderLayout.CENTER;
            	}
            	// The new tip is recorded so hide can match it by identity, and the other kind's
            	// record is cleared, since that tip has just been removed.
            	if (tip instanceof JLabel)
            	{
            		_CWINDOW.tiplabel = (JLabel)tip;
            		_CWINDOW.tipComponent = null;
            	}
            	else
            	{
            		_CWINDOW.tipComponent = tip;
            		_CWINDOW.tiplabel = null;
            	}
            	_CWINDOW.getContentPane().add(tip, constraints);
            }
            _CWINDOW.fadeTime = ti;
            _CWINDOW.pack();
            _CWINDOW.setBounds(p.x,p.y, tip.getWidth()+2, tip.getHeight()+2);
            // Revalidated so the re-added tip lays out in the reused window.
            tip.revalidate();

            if (intro >0)
            {
            	if (introTimer == null)
            	{
            		introTimer = new FadeTimer(true, intro, _CWINDOW);
            		timer.schedule(introTimer, introTimer.time);
            	}
            	else
            	{
            		// The shared intro may last have been for the other window, so it is pointed at
            		// this one before it is restarted.
            		introTimer.window = _CWINDOW;
            		introTimer.restart(intro);
            	}
            }
            else
            {
            	_CWINDOW.setVisible(true);
            }
        }
        /**
         * <p>This is a very simple static call to hide one static window, that
         * may be set visible and disposed by static calls. Therefore it is highly
         * un-thread-safe: not only one call to this, because each call 
         * will just reset the tiplabel, but many calls to the other ones. Make 
         * sure to call hide as another calls will have undetermined results. 
         * For this to be of any use the methods: 
         * show, hide and setTimer are grouped together.
         * This just makes coding with tooltips more light weight.
         * <br>This does nothing if the previous Component is not the current one
         * being viewed
		 * @param tip to be suppressed
		 */
    	public static void hide(JComponent tip)
        {
            if (_CWINDOW == null)
            {
                return;
            }
            else
            {
            	// Only hides when tip is the very component currently recorded. Any other tip does
            	// nothing, and so does calling before the component window exists.
            	if (_CWINDOW.tipComponent!=null && _CWINDOW.tipComponent == tip)
            	{
            		if (_CWINDOW.fadeTimer != null)
            		{
            			_CWINDOW.fadeTimer.cancel();
            		}
            		_CWINDOW.setVisible(false);
            	}
            	else if (_CWINDOW.tiplabel!=null && _CWINDOW.tiplabel == tip)
            	{
            		if (_CWINDOW.fadeTimer != null)
            		{
            			_CWINDOW.fadeTimer.cancel();
            		}
            		_CWINDOW.setVisible(false);
            	}	
            	else if (_CWINDOW.toolTip!=null && _CWINDOW.toolTip == tip)
            	{
            		if (_CWINDOW.fadeTimer != null)
            		{
            			_CWINDOW.fadeTimer.cancel();
            		}
            		_CWINDOW.setVisible(false);
            	}	
            }
            	
        }
        
        
        /**
		 * @return the timer
		 */
		public long getTimer()
		{
			// Returns the fade delay in ms, not the Timer.
			return fadeTime;
		}
		
		
		/**
		 * @param timer the timer to set
		 */
		public void setTimer(long timer)
		{
			// Read on the next setVisible(true).
			fadeTime = timer;
		}

        
}
