/*
 * Checks BooleanExpressionEvaluator both through its own main, run in a separate JVM, and directly
 * against an IndexedProperties of variables named with a leading $. The cases cover numeric and
 * string comparison, unset variables, nested && and ||, and an ordering comparison on strings that
 * is rejected.
 */
package au.jalrara.dmpl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.JavaProcess;
import au.jalrara.app.util.containers.IndexedProperties;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;

public class BooleanExpressionEvaluatorTest {

    /**
     * Parses expr with a new evaluator and evaluates it against p, using the method name evaulate
     * as the class spells it.
     */
    static boolean eval(String expr, IndexedProperties p) throws Exception {
        return new BooleanExpressionEvaluator(new StringReader(expr)).evaulate(p);
    }

    @Test
    public void mainEvaluatesItsExample() throws Exception {
        // Runs the class's main in a new JVM from the current directory; its output must be only
        // SUCCESS.
        JavaProcess p = JavaProcess.run(new File("."), "au.jalrara.dmpl.util.BooleanExpressionEvaluator");
        assertEquals(p.output, 0, p.exitCode);
        assertEquals("SUCCESS", p.output.trim());
    }

    @Test
    public void evaluatesAgainstProperties() throws Exception {
        IndexedProperties p = new IndexedProperties();
        p.add("depth", "12.5");
        p.add("name", "Maria Island");
        // numbers compare as numbers, == within 1e-5
        assertTrue(eval("$depth > 9", p));
        assertTrue(eval("$depth == 12.500001", p));
        assertFalse(eval("$depth == 12.6", p));
        // strings compare exactly
        assertTrue(eval("($name == 'Maria Island') || ($depth < 0)", p));
        assertFalse(eval("$name != 'Maria Island'", p));
        // an unset variable makes the comparison false
        assertFalse(eval("$missing != 3", p));
        // $missing == 1 is false, but $depth <= 13 is true, so the || and then the && are true.
        assertTrue(eval("($depth >= 12.5) && (($missing == 1) || ($depth <= 13))", p));
        // Ordering strings with < must throw IllegalArgumentException; fail() is reached only if
        // no exception is thrown.
        try {
            eval("$name < 'b'", p);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
