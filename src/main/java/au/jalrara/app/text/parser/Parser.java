/*
 * Contract for parsers that read input, write identified data and expose results, each using its
 * own delimiter and separator.
 */
package au.jalrara.app.text.parser;

import java.io.Reader;
import java.io.Writer;

public interface Parser
{
    /**
     * ParameterParser accepts only a Reader here and throws ParseException for anything else.
     */
    public abstract Object readData(Object input) throws ParseException;

    public abstract Object readData(Reader input, Object arguments) throws ParseException;

    public abstract void writeData(Writer output, String id, Object data) throws ParseException;

    public abstract Object cloneDataSet(Object data);

    public abstract String getDelimiter();

    public abstract String getSeparator();

    public abstract Object getResults();
}
