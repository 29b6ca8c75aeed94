package au.jalrara.app.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;

/**
 * Subclass from the DecimalFormat, which pads the formatted output with
 * leading blanks up to the length of the pattern.
 */
public class PaddingDecimalFormat extends DecimalFormat{

    /**
     * Character count of the whole pattern, e.g. "#0.00" gives 5, so 3.5 is formatted " 3.50". The
     * default constructor leaves it 0, so nothing is padded.
     */
    int patternLength;

    public PaddingDecimalFormat(){super();}
    public PaddingDecimalFormat(String pattern)
    {
        super(pattern);
        patternLength=pattern.length();
    }
    public PaddingDecimalFormat(String pattern, DecimalFormatSymbols symbols)
    {
        super(pattern,symbols);
        patternLength=pattern.length();
    };

    /**
     * Keeps patternLength in step when the pattern is replaced after construction.
     */
    public void applyPattern(String pattern)
    {
        super.applyPattern(pattern);
        patternLength=pattern.length();
    }
    /**
     * Blanks go in at the field position's begin index; the length test counts the whole buffer,
     * including anything already in result.
     */
    @Override
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition)
    {
        // format string with superclass
        StringBuffer res= super.format( number, result, fieldPosition );
        // add padding blanks in front
        while (res.length()<patternLength)
            res.insert( fieldPosition.getBeginIndex(), ' ');
        return res;
    }
    @Override
    public StringBuffer format( long number, StringBuffer result, FieldPosition fieldPosition )
    {
        // format string with superclass
        StringBuffer res= super.format( number, result, fieldPosition );
        // add padding blanks in front
        while (res.length()<patternLength)
            res.insert( fieldPosition.getBeginIndex(), ' ');
        return res;
    }
}
