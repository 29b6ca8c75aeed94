package au.jalrara.app.text.parser;

import au.jalrara.app.text.SequenceFormat;

import java.text.ParseException;

/**
 * A candidate for the parsing result of the sequence (amino acid or nucleotide).<br>
 * DNA sequences in this implementation are returned as the efficient "int" values.
 * To convert the values to relevant characters, one has to use the {@link au.jalrara.app.text.SequenceFormat} to which the value  
 * was passed to on instantiation of this element.
 */
public class SequenceParserElement extends AbstractParserElement {
    public SequenceParserElement(SequenceFormat f){
        format = f;
    }
    
 
    /**
     * Parses the value with the assigned format and returns its result. 
     * @see au.jalrara.app.text.parser.AbstractParserElement#parse(java.lang.String)
     */
    public Object parse(String value) throws ParseException {
        // The result type depends entirely on the SequenceFormat given at construction.
        return format.parseObject(value);
    }

    /**
     * Returns the value of the parsed object. Important to distinguish from {@link #getValue()} which returns the Object
     * representing the parsing result.
     * @return array of integer values associated with sequence characters
     */
    public int[] getIntValue(){
        // Assumes the format produced an int[]. Any other result makes the cast throw
        // ClassCastException.
        if (!valid(value)) return null;
        return (int[])getValue();
    }
    
}
