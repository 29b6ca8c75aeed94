/*
 * Checks that Complex.add with a real number changes the real part in place and leaves the
 * imaginary part alone.
 */
package au.jalrara.app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComplexTest {

    @Test
    public void addingARealNumberChangesOnlyTheRealPart() {
        Complex z = new Complex(1, 2);
        z.add(3);
        assertEquals(4, z.real, 0);
        assertEquals(2, z.imag, 0);
    }
}
