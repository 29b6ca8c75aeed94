/*
 * Checks that a ParameterFile built from a template with a double parameter dt and a two-column
 * table pts throws ParseException for each bad file, and fails naming the file's lines if one is
 * accepted.
 */
package au.jalrara.dmpl.text.param;

import static org.junit.Assert.fail;

import au.jalrara.dmpl.data.TestFiles;

import java.text.ParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParameterFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aMissingValueCountOrTableRowIsAParseError() throws Exception {
        ParameterFileTemplate t = new ParameterFileTemplate(new String[] {"NPARAMETERS=2", "PARAM0.TYPE=SIMPLE",
                "PARAM0.TAG=dt", "PARAM0.DATATYPE=DOUBLE", "PARAM1.TYPE=TABLE", "PARAM1.TAG=pts", "PARAM1.COLUMNS=2",
                "PARAM1.HEADINGS=x y"});
        // The three files are dt without a value, pts without a row count, and pts giving 3 as its
        // row count but followed by only two rows.
        String[][] files = { {"dt ", "pts 1", "0 0"}, {"dt 60", "pts "}, {"dt 60", "pts 3", "0 0", "1 1"} };
        for (String[] lines : files) {
            try {
                // TestFiles.text writes the lines to a fresh temporary file, whose path is then
                // parsed against the template.
                new ParameterFile(TestFiles.text(tmp.newFile(), lines).getPath(), t);
                fail(String.join("|", lines));
            } catch (ParseException expected) {
            }
        }
    }
}
