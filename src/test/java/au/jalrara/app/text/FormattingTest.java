/*
 * Checks that Formatting.convert prints whole doubles without a decimal part and writes 1.0E7 as
 * "1E7".
 */
package au.jalrara.app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattingTest {

    @Test
    public void wholeNumbersAndPowersOfTenPrintPlainly() {
        assertEquals("12345", Formatting.convert(12345.0));
        assertEquals("1E7", Formatting.convert(1.0E7));
    }
}
