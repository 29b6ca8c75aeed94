package au.jalrara.app.text;

import au.jalrara.app.Constants;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

/** Class for converting (our) ISO date formats.<br>
    The following ISO date format is supported:
    [<..text..> since ]yyyy-MM-dd [hh[:mm[:ss[.sss]]][ +|-hh[:ss][UTC,GMT]]]<br>
    e.g.<br>
    days since 1970-01-01<br>
    seconds since 1970-01-01 00:00:00<br>
    seconds since 1970-01-01 00:00:00 UTC<br>
    1970-01-01 00:00:00 GMT<br>
    1970-01-01 00:00:00 UTC<br>
 */
public class ISODateFormat extends DateFormat implements Constants
{

    /**
     The standard ISO date format.
     */
    public static final ISODateFormat DEFAULT_FORMAT=new ISODateFormat();

    private static final int millisPerMinute = 60000; // For use in time zone manipulation
    private static final int millisPerHour = 3600000; // For use in time zone manipulation

    public final static String EXAMPLE_STRING="['units' since ]yyyy-MM-dd [hh[:mm[:ss[.sss]]][ +|-hh[:ss][UTC,GMT]]]";

        // numberFormat is used to produce zero padded integer fields without grouping
        public ISODateFormat()
    {
        // Grouping is turned off so a year such as 2024 is written "2024" and not "2,024"; this
        // one formatter serves every zeroPaddedInteger call.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setGroupingUsed(false);
        if (numberFormat instanceof DecimalFormat) {
            ((DecimalFormat)numberFormat).setDecimalSeparatorAlwaysShown(false);
        }
        numberFormat.setParseIntegerOnly(true);
    }





  /**
   * Formats a Date into a date/time string. The date is always formatted
   * in the UTC time zone.
   *
   * @param date      a date to be formatted into a date/time string.
   * @param toAppendTo   the string buffer for the returning date/time string.
   * @param pos       the FieldPosition.
   * @return          the formatted date/time string.
   */
 public StringBuffer format( Date date, StringBuffer toAppendTo, FieldPosition pos )
 {
    String current="";


    // The calendar is always in a zero-offset zone with no daylight rules, so the fields below are
    // UTC and the offset computed further down is 0, which leaves the zone suffix unwritten.
    TimeZone tz = new SimpleTimeZone(0, "UTC");
    calendar = Calendar.getInstance(tz);
    calendar.setTime(date);
    calendar.setTimeZone(new SimpleTimeZone(0, "UTC"));

    // Minimum and maximum digits are both four, so a year past 9999 keeps only its last four
    // digits, e.g. 12345 gives "2345".
    current=zeroPaddedInteger(calendar.get(Calendar.YEAR), 4);  // Year
    current+="-";
    // Calendar.MONTH counts from 0, so January is written "01".
    current+=zeroPaddedInteger(calendar.get(Calendar.MONTH)+1, 2); // Month
    current+="-";
    current+=zeroPaddedInteger(calendar.get(Calendar.DAY_OF_MONTH), 2);   // Day Of Month
    current+=" ";
    current+=zeroPaddedInteger(calendar.get(Calendar.HOUR_OF_DAY), 2);
    current+=":";
    current+=zeroPaddedInteger(calendar.get(Calendar.MINUTE), 2);
    current+=":";
    current+=zeroPaddedInteger(calendar.get(Calendar.SECOND), 2);
    // Milliseconds appear only when non-zero, giving "00:00:00" but "00:00:00.250".
    if (calendar.get(Calendar.MILLISECOND)!=0) {
    	current+=".";
    	current+=zeroPaddedInteger(calendar.get(Calendar.MILLISECOND), 3);
    }

        long value = calendar.get(Calendar.ZONE_OFFSET)+calendar.get(Calendar.DST_OFFSET);
        if (value != 0) {
            current+=" ";
            if (value < 0) {
                current+="-";
                value = -value;
            }
            else {
                current+="+";
            }
            // Example: an offset of -5400000 ms is written "-01:30".
            current+=zeroPaddedInteger((int) (value / millisPerHour), 2); // Hours
            current+=":";
            current+=zeroPaddedInteger((int) ((value % millisPerHour)/millisPerMinute),2); // Minutes
        }

 toAppendTo.append(current);
 return toAppendTo;
 }




  /**
   * Method to convert a time string in ISO format to a correspondent Calendar
   * object. Information of the time is inherited if the ISO format does not
   * provide such.
   *
   * @param isodate The ISO date string to be converted.
   * @return The equivalent calendar object.
   * @throws ParseException Exception thrown when an error occurs while parsing
   * the supplied String.
   */
    private static Calendar parseToCalendar (String isodate)
        throws ParseException
    {
    	 int year  = 1970;
         int month = 0;   // 0 = January
         int day   = 1;
         int hour  = 0;
         int minute = 0;
         double seconds = 0;
         int tz_millis = 0;

      String token="";
      // Quotes are dropped and the rest is split on whitespace into date, time and zone tokens.
      StringTokenizer st = new StringTokenizer(StringSupport.removeAllQuotes( isodate ));

      if (st.hasMoreTokens()==false)
          throw new ParseException( "Invalid ISO date/time string.", 0 );

      token=st.nextToken();

      // A leading letter marks a "<units> since" prefix; the units word is skipped and the next
      // token must be "since" in any letter case.
      if (Character.isLetter( token.charAt(0) )) {
          /* we do have an unit */
          if (st.hasMoreTokens()==false)
              throw new ParseException( "Invalid ISO date/time string.", 0 );

          if (st.nextToken().toLowerCase().equals("since")==false)
              throw new ParseException( "Invalid ISO date/time string.", 0 );

          if (st.hasMoreTokens()==false)
              throw new ParseException( "Invalid ISO date/time string.", 0 );

          token=st.nextToken();

      }


      try {
          // The date token needs exactly three '-' parts; the month is 1-based here and converted
          // when the calendar is set.
          StringTokenizer date_st = new StringTokenizer( token, "-" );
          if (date_st.countTokens()!=3)
              throw new ParseException( "Invalid year in ISO date/time string.", 0 );
          year=Integer.valueOf( date_st.nextToken() ).intValue();
          month=Integer.valueOf( date_st.nextToken() ).intValue();
          day=Integer.valueOf( date_st.nextToken() ).intValue();

          if (st.hasMoreTokens()) {
              StringTokenizer time_st = new StringTokenizer( st.nextToken(), ":" );

              if (time_st.hasMoreTokens())
                  hour=Integer.valueOf( time_st.nextToken() ).intValue();

              // Minutes are read as a double so that, with no seconds field, a fractional minute
              // adds seconds, e.g. "10:30.5" gives minute 30 and 30 seconds; -1 marks that no
              // minute was given.
              Double mm=-1.;
              if (time_st.hasMoreTokens()) {
                  minute=(mm=Double.valueOf( time_st.nextToken() )).intValue();
              }

              // An explicit seconds field takes precedence over a fractional minute.
              if (time_st.hasMoreTokens())
                  seconds=Double.valueOf(time_st.nextToken()).doubleValue();
              else
              if (mm.doubleValue()>0.) {
                  seconds=(mm.doubleValue()-minute)*60.;
                  }
              }

          // Timezone as numeric offset or name string
          if (st.hasMoreTokens()) {

              String nt=st.nextToken();
              // A non-numeric zone token is accepted only if it contains "GMT" or "UTC"; any other
              // ends in a ParseException.
              TimeZone zone = TimeZone.getTimeZone(nt);

              // This code block forces GMT/UTC in the Calendar object
              // try first numeric ("+03:40")
              try {
                  // A numeric zone is read as hours and minutes, e.g. "+10" gives 36000000 ms and
                  // "-05:30" minus five and a half hours.
                  String[] hm=nt.split(":");
                  double hours=Double.valueOf( hm[0] );
                  if (hm.length > 1) hours+=(nt.startsWith("-") ? -1. : 1.)*Double.valueOf( hm[1] )/60.;
                  tz_millis=(int)(hours*60.*millisPerMinute);
              }
              catch (NumberFormatException nfe) {
                  // ok, we are no numbers, lets test by zoneName;
                  if (zone!=null && (nt.indexOf("GMT")>=0 || nt.indexOf("UTC")>=0))
                      {tz_millis=zone.getRawOffset();}
                  else // we have a mis-formated string here, throw an expception
                     throw nfe;
              }
          }

      }
      catch (NumberFormatException nfe) {
          // A number error in the date, time or zone is reported as a ParseException at offset 0
          // quoting the input.
          throw new ParseException( new StringBuilder("Numeric format error at '").append(nfe.getMessage()).append("' of '").append(isodate).append("'").toString(), 0 );
     }
      // The fields are local time at the parsed offset, so "12:00 -05:30" is 17:30 UTC.
      TimeZone tz = new SimpleTimeZone(tz_millis, "UTC");
      // getInstance starts from the current time, so every field down to MILLISECOND has to be
      // set. The calendar is lenient, so month 13 of 1970 rolls over to January 1971.
      Calendar calendar = Calendar.getInstance(tz);
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month-1);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, (int)seconds );
      // The fractional second is truncated to whole milliseconds, e.g. 5.2509 s gives 5 s and 250
      // ms.
      calendar.set(Calendar.MILLISECOND, ((int)((seconds-((int)seconds))*1000.)));

      // return
    return calendar;
    }

  private Date parseAndCheck( String isodate, ParsePosition pos )
      throws ParseException
  {
      // The parsed calendar replaces the inherited calendar field, so the instance keeps state
      // from its last call.
      calendar = parseToCalendar(isodate);
      return calendar.getTime();
  }

  /**
   * Parses the given ISO date string. If not a valid ISO date, returns null without
   * throwing exception.
   */
  public Date parse (String isodate, ParsePosition pos)
  {
      // A failure is printed and gives null; pos is not updated.
      Date date=null;
      try {
          date=parseAndCheck(isodate,  pos );
      }
      catch (ParseException pe) {
          System.out.println(pe + " " + pe.getMessage());
      }
      return date;
  }

   /** Parses the given date string into a Date object.
    * <br>
    * Set Calendar to hold parsed values, so as to allow determination of
    * time zone.
    * @param isodate the string representing the date and time in ISO String format
    * @return the UTC date object corresponding to isodate
    */
  public Date parse(String isodate)
      throws ParseException
  {
      return parseAndCheck(isodate, new ParsePosition(0));
  }

  /** Extract time zone offset information.
   *
   * @param isodate the iso date string to retrieve the offset from
   * @return the timezone offset in seconds
   * @throws ParseException
   */
  public double getTimeZoneOffset(String isodate)
    throws ParseException
  {
       calendar = parseToCalendar(isodate);
       // Seconds with the sign as parsed, e.g. "+10" gives 36000.0.
      return calendar.getTimeZone().getRawOffset()/1000.;
  }


  /**
   * True only for strings that parse here and are also accepted by DateTime.getSeconds; any
   * exception counts as invalid.
   */
  public  boolean validate(String isodate) {
      try {parse( isodate);
      DateTime.getSeconds(isodate);
      return  true;
      }
      catch (Exception ex) {
          return false;
      }
  }




  private String  zeroPaddedInteger(int value, int digits)
  {
    // Min and max are set together so the result has exactly this many digits; the settings stay
    // on the shared numberFormat.
    numberFormat.setMinimumIntegerDigits(digits);
    numberFormat.setMaximumIntegerDigits(digits);
    return numberFormat.format(value);
  }


/** Simple calendar test program. Check a string passed as calendar epoche.
   */
  public static void main(String[] args)
  {

    if (args==null || args.length<1)
        System.out.println("No epoche supplied");
    else{
        ISODateFormat df =new ISODateFormat();
        try {
            Date d = df.parse(args[0]);
            // d0 lies before the epoch, so adding its magnitude counts milliseconds from the
            // year-0 reference.
            Date d0 = df.parse("seconds since 0000-01-01 00:00:00");
            if (d==null)
                return;
            System.out.println("Date: "+d);
            System.out.println("mseconds: "+(d.getTime()+Math.abs(d0.getTime())));
        }
            catch(Exception ex)
        {
            System.out.println("No valid epoche supplied: "+args[0]);
        }

    }
  }

  /**
   * Unlike validate, this checks only parseToCalendar and needs no instance.
   */
  public static boolean validISODate (String original)
    {
        try {
            parseToCalendar(original);
            return true;
        }
        catch (Exception ex) {
            return false;
        }


    }

}
