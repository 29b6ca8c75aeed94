package au.jalrara.app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner panel for {@link Date}, with a TimeZone button that gives a JComboBox of
 * timezone IDs. The spinner allows for
 * selection of cumulative elements of a date - year, month, day, hour, minutes,
 * seconds - and then time zone and a shortcut to setting the current date.
 * These are {@link #YEAR}, {@link #MONTH}, {@link #DAY}, {@link #HOUR},
 * {@link #MIN}, {@link #SEC}, {@link #TZ} and {@link #NOW} respectively.
 * Convenience constants are supplied for combinations and permutations:
 * {@link #DATE} is YEAR&amp;MONTH&amp;DAY, {@link #TIME} is HOUR&amp;MIN&amp;SEC,
 * and {@link #DATE_TIME} is a cumulative combination of {@link #DATE} and
 * {@link #TIME}. {@link #ALL} is yet another cumulative combination of
 * {@link #DATE}, {@link #TIME}, {@link #TZ} and {@link #NOW}.
 */
public class TimestampSpinner extends JPanel implements ChangeListener, PropertyChangeListener
{

	public static final int YEAR = 1, MONTH = 2, DAY = 4, HOUR = 8, MIN = 16, SEC = 32, MILLI = 64;
	public static final int DATE = YEAR | MONTH | DAY, TIME = HOUR | MIN | SEC;
	public static final int DATE_TIME = DATE | TIME;
	public static final int TZ = 128, NOW = 256, ALL = DATE_TIME | TZ | NOW;
	// Day/month/year ordering flag:
	protected static final int DMY = 512;
	public static final int DMY_DATE = DMY | DATE, DMY_DATE_TIME = DMY | DATE_TIME;
	public static final int DMY_ALL = DMY | ALL;
	public static final TimeZone LOCAL_TIME;
	protected static final int[] FIELD = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
	protected static final int DMY_FIELD[] = { Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
	protected GregorianCalendar calendar_;
	protected SpinnerDateModel model_;

	protected IntegerSpinner[] field_;

	protected JButton zoneButton_;

	protected int[] fieldFormat_;
	static
	{
		// Setting the default to null makes the next getDefault re-read the system zone.
		// LOCAL_TIME is therefore the platform zone even if the application changed the default,
		// and the earlier default is then restored.
		TimeZone oldDefault = TimeZone.getDefault();
		TimeZone.setDefault(null);
		LOCAL_TIME = TimeZone.getDefault();
		if (!oldDefault.equals(LOCAL_TIME))
		{
			TimeZone.setDefault(oldDefault);
		}
	}

	/** Creates a new TimestampSpinner for the curent date, all values */
	public TimestampSpinner()
	{
		// No bounds; the model steps by day.
		this(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH), ALL);
	}

	public TimestampSpinner(int format)
	{
		this(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH), format);
	}

	public TimestampSpinner(Date time)
	{
		this(time, null);
	}

	public TimestampSpinner(Date time, TimeZone zone)
	{
		this(new SpinnerDateModel(time, null, null, Calendar.DAY_OF_MONTH));
		setTimeZone(zone);
	}

	public TimestampSpinner(Date time, double zoneOffset, String tooltip)
	{
		this(time, zoneOffset, tooltip, DATE_TIME);
	}

	public TimestampSpinner(Date time, double zoneOffset, String tooltip, int format)
	{
		this(new SpinnerDateModel(time, null, null, Calendar.DAY_OF_MONTH), format);
		// Exactly zero maps to GMT without looking up IDs.
		if (zoneOffset == 0)
		{
			setTimeZone(new SimpleTimeZone(0, "GMT"));
		}
		else
		{
			// Hours to milliseconds, e.g. 9.5 gives 34,200,000. The first ID with that raw offset
			// is used; if none matches, the zone is left as it was.
			int offset = (int) (zoneOffset * 1000 * 60 * 60);
			String[] zones = TimeZone.getAvailableIDs(offset);
			if (zones.length > 0)
			{
				setTimeZone(TimeZone.getTimeZone(zones[0]));
			}
		}
		setToolTipText(tooltip);
	}

	/**
	 * Create an instance from an existing SpinnerDateModel
	 * 
	 * @param model
	 */
	public TimestampSpinner(SpinnerDateModel model)
	{
		this(model, ALL);
	}

	/**
	 * Create an instance from an existing SpinnerDateModel and specified
	 * formats.
	 * 
	 * @param model
	 * @param format fields to display, formatting, and operations (use
	 *        constants above)
	 */
	public TimestampSpinner(SpinnerDateModel model, int format)
	{
		super();
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		model_ = model;
		if (model_ == null)
		{
			model_ = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);
		}
		model_.addChangeListener(this);
		calendar_ = new GregorianCalendar();
		calendar_.setTime(model_.getDate());
		// DMY orders the spinners day, month, year and joins them with a slash instead of a
		// hyphen.
		fieldFormat_ = ((format & DMY) == DMY) ? DMY_FIELD : FIELD;
		field_ = new IntegerSpinner[fieldFormat_.length];
		IntegerSpinner spinner;
		for (int x, i = 0; i < fieldFormat_.length; i++)
		{
			final int xx = x = i;
			// Calendar.MONTH counts from 0, so January is shown as 1. Years get four digits, other
			// fields two.
			field_[i] = spinner = new IntegerSpinner(calendar_.get(fieldFormat_[x]) + (fieldFormat_[x] == Calendar.MONTH ? 1 : 0),
					fieldFormat_[x] == Calendar.YEAR ? 4 : 2, null); //$NON-NLS-1$
			field_[i].setFormatPattern(fieldFormat_[x] == Calendar.YEAR ? "0000" : "00"); //$NON-NLS-1$ //$NON-NLS-2$
			spinner.addChangeListener(new ChangeListener()
			{

				@Override
				public void stateChanged(ChangeEvent ce)
				{
					/*	Calendar months are 0-based	*/
					calendar_.set(fieldFormat_[xx], field_[xx].getValue() - (fieldFormat_[xx] == Calendar.MONTH ? 1 : 0));
					rejig();
					model_.setValue(calendar_.getTime());
				}
			});
			// Bit i of format selects display position i, so under DMY the YEAR bit shows the day
			// spinner and the DAY bit shows the year. Hidden spinners are still built and kept in
			// step by rejig.
			if ((format & (1 << i)) == 0)
			{
				continue;
			}
			// A space separates the date and time groups only when both groups have a bit set.
			if (((format & DATE) != 0) && ((format & TIME) != 0) && (i == 3))
			{
				add(new JLabel(" ")); //$NON-NLS-1$
			}

			// Minutes and seconds fall through, adding the colon and then the spinner.
			switch (i)
			{
				case 4:
				case 5:
					add(new JLabel(":")); //$NON-NLS-1$
				case 0:
				case 3:
					add(spinner);
					break;
				case 1:
				case 2:
				{
					if ((format & DMY) == DMY)
					{
						add(new JLabel("/")); //$NON-NLS-1$
					}
					else
					{
						add(new JLabel("-")); //$NON-NLS-1$
					}
					add(spinner);
					break;
				}
			}
		}
		zoneButton_ = new JButton(getZoneCode());
		zoneButton_.setMargin(new Insets(0, 0, 0, 0));
		zoneButton_.setToolTipText("Select TimeZone"); //$NON-NLS-1$
		zoneButton_.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				askTimeZone();
			}
		});
		if ((format & TZ) == TZ)
		{
			add(new JLabel(" ")); //$NON-NLS-1$
			add(zoneButton_);
		}
		if ((format & NOW) == NOW)
		{
			JButton now = new JButton("Now"); //$NON-NLS-1$ NO i18n
			now.setMargin(new Insets(0, 0, 0, 0));
			now.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent ae)
				{
					model_.setValue(new Date());
				}
			});
			add(new JLabel(" ")); //$NON-NLS-1$
			add(now);
		}

		fixSize(this);
	}

	/**
	 * Copies every calendar field into its spinner, hidden ones included, adding 1 to the month.
	 */
	protected void rejig()
	{
		for (int i = 0; i < field_.length; i++)
		{
			field_[i].setValue(calendar_.get(fieldFormat_[i]) + (fieldFormat_[i] == Calendar.MONTH ? 1 : 0));
		}
	}

	protected String getZoneCode()
	{
		TimeZone zone = calendar_.getTimeZone();
		// Raw offset in minutes, ignoring daylight saving; e.g. 19,800,000 ms gives 330, shown as
		// +05:30. A trailing D marks a zone that uses daylight time.
		long offset = zone.getRawOffset() / (60 * 1000);
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumIntegerDigits(2);

		String retval = format.format(offset / 60L) + ":" + format.format(Math.abs(offset % 60L)); //$NON-NLS-1$
		if (offset >= 0)
		{
			retval = "+" + retval; //$NON-NLS-1$	no i18n
		}
		if (zone.useDaylightTime())
		{
			retval += "D"; //$NON-NLS-1$	no i18n
		}
		return retval;
	}

	protected void askTimeZone()
	{
		final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(this), "Select time zone", true);	//$NON-NLS-1$
		final JComboBox<String> timezones = new JComboBox<String>(TimeZone.getAvailableIDs());
		timezones.setSelectedItem(calendar_.getTimeZone().getID());
		timezones.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent ie)
			{
				setTimeZone(TimeZone.getTimeZone(timezones.getSelectedItem().toString()));
			}
		});
		JButton gmt = new JButton("GMT"); //$NON-NLS-1$	NO i18n
		gmt.setToolTipText("Set time zone to GMT (+00:00)");	//$NON-NLS-1$
		gmt.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
				timezones.setSelectedItem("GMT"); //$NON-NLS-1$
			}
		});
		/* Add button for local time: */
		JButton local = new JButton(LOCAL_TIME.getID());
		local.setToolTipText("Set time zone to local time"); //$NON-NLS-1$
		local.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				setTimeZone(LOCAL_TIME);
				timezones.setSelectedItem(LOCAL_TIME.getID());
			}
		});

		JButton done = new JButton("OK"); //$NON-NLS-1$
		done.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		JComponent pane = new JPanel(new GridLayout(0, 1));
		pane.add(gmt);
		pane.add(local);
		pane.add(timezones);
		pane.add(done);

		dialog.setContentPane(pane);
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Walks the component tree. The first container found holding an ArrowButton is fixed at its
	 * minimum size, and its remaining children are skipped.
	 */
	protected void fixSize(Container c)
	{
		Component[] comps = c.getComponents();
		for (Component comp : comps)
		{
			if (comp instanceof ArrowButton)
			{
				c.setPreferredSize(c.getMinimumSize());
				return;
			}
			if (comp instanceof Container)
			{
				fixSize((Container) comp);
			}
		}
	}

	public void setDate(Date time)
	{
		// No model update when the calendar already holds this instant.
		if (calendar_.getTime().equals(time))
		{
			return; /* Nothing to do */
		}
		model_.setValue(time);
	}

	public Date getDate()
	{
		return model_.getDate();
	}

	public SpinnerDateModel getModel()
	{
		return model_;
	}

	public void setTimeZone(TimeZone zone)
	{
		if (zone == null)
		{
			return;
		}
		// Returning on an equal zone keeps two components listening to each other's TimeZone
		// property from firing back and forth. The instant is unchanged; rejig only redisplays the
		// fields in the new zone.
		TimeZone old = calendar_.getTimeZone();
		if (old.equals(zone))
		{
			return; /* May trigger another change if we aren't careful! */
		}
		calendar_.setTimeZone(zone);
		zoneButton_.setText(getZoneCode());
		rejig();
		firePropertyChange("TimeZone", old, zone); //$NON-NLS-1$	NO i18n
	}

	@Override
	public void stateChanged(ChangeEvent ce)
	{
		// Setting a field spinner writes back to the model, which can call this method again; the
		// equality check ends that loop once calendar and model agree.
		Date time = model_.getDate();
		if (calendar_.getTime().equals(time))
		{
			return; /* May be triggered after each set below so we must be careful! */
		}
		calendar_.setTime(time);
		// Milliseconds are dropped because no field spinner holds them.
		calendar_.set(Calendar.MILLISECOND, 0);
		rejig();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (!"TimeZone".equals(evt.getPropertyName()))	//$NON-NLS-1$	NO i18n
		{
			return; // Don't react to property changes we don't support
		}
		Object o = evt.getNewValue();
		if ((o == null) || !(o instanceof TimeZone))
		{
			return; // We can't set anything to the null TimeZone
		}
		TimeZone zone = (TimeZone) o;
		setTimeZone(zone);
	}
}
