/*
 * Tests the command language. CommandInputStream parses text into Command trees, Command prints
 * them back as text, CommandParameter converts values, and CommandDecoder checks what a command
 * contains. The tests also check the syntax and decode exceptions and their messages. Most tests
 * parse from a StringReader; the stream's main is run in its own JVM on a commands.inp written to
 * the temporary folder that serves as its working directory.
 */
package au.jalrara.server.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.JavaProcess;

import java.io.EOFException;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandInputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The text holds a # comment line; alice's password contains a backslash-u003b escape, which
     * parses to ';', and bob's has two spaces inside its value, which read back as one.
     */
    private static final String USERS = "# two users\n"
            + "create users {\n"
            + "  user { username = alice; password = semi\\u003bcolon; }\n"
            + "  user { username = bob;   password = pa  ss; }\n"
            + "}\n";

    /**
     * The exit code must be 0 even for input with errors, since main reports them in its output.
     */
    private String runMain(String input) throws Exception {
        Files.write(new File(tmp.getRoot(), "commands.inp").toPath(), input.getBytes(StandardCharsets.ISO_8859_1));
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.server.command.CommandInputStream");
        assertEquals(p.output, 0, p.exitCode);
        return p.output;
    }

    @Test
    public void mainParsesDecodesAndPrintsTheCommandsOfCommandsInp() throws Exception {
        String out = runMain(USERS + "set motd { text = hi \\u007e all; display { colour = blue; } }\n");
        assertTrue(out, out.endsWith("create users {\n"
                + "  user {\n    username = alice;\n    password = semi\\u003bcolon;\n  }\n"
                + "  user {\n    username = bob;\n    password = pa ss;\n  }\n"
                + "}\n\n"
                + "set motd {\n  text = hi \\u007e all;\n  display {\n    colour = blue;\n  }\n}\n\n"));
    }

    @Test
    public void mainReportsDecodeAndSyntaxErrors() throws Exception {
        String out = runMain("create users { user { username = carol; } }\n");
        // A missing mandatory parameter is reported with the path of the command that lacks it.
        assertTrue(out, out.contains("Command: /create users/user, Error: Could not locate the parameter 'password'."));

        out = runMain("create users { user { username = carol; password = x; email = c; } }\n");
        // A parameter that the decoder never read is listed as unexpected.
        assertTrue(out, out.contains("Command: /create users/user, Error: Unexpected commands/parameters\n   CommandParameter: email"));

        out = runMain("create users {\n  user { username = carol;\n");
        assertTrue(out, out.contains("Line: 3 Error: Unbalanced braces ('{ }')"));
    }

    private static CommandInputStream stream(String text) {
        return new CommandInputStream(new StringReader(text));
    }

    @Test
    public void nestedCommandsParametersEscapesAndWhitespace() throws Exception {
        // "a {x=;}" shows that a parameter may have an empty value.
        CommandInputStream in = stream(USERS + "a {x=;}");
        Command c = in.nextCommand();
        assertEquals("create users", c.getName());
        Command[] users = c.getSubCommandsByName("user");
        assertEquals(2, users.length);
        // Each sub-command refers back to the command that contains it.
        assertSame(c, users[0].getParent());
        assertEquals("semi;colon", users[0].getParameterByName("password").getStringValue());
        assertEquals("pa ss", users[1].getParameterByName("password").getStringValue());

        Command a = in.nextCommand();
        assertEquals("", a.getParameterByName("x").getStringValue());
        // Reading past the last command throws EOFException rather than returning null.
        try {
            in.nextCommand();
            fail("end of stream");
        } catch (EOFException e) {
        }
    }

    @Test
    public void printedCommandsParseBackToTheSameValues() throws Exception {
        // The value holds each character that the syntax uses, plus a literal backslash-u escape;
        // in the Java source, "\\" is a single backslash.
        String value = "a\\b;c{d}e=f#g~h \\u003b";
        Command c = new Command("outer");
        Command sub = new Command("inner");
        sub.addParameter("v", value);
        sub.addParameter("n", 42);
        c.addCommand(sub);
        StringWriter w = new StringWriter();
        c.print(new PrintWriter(w));

        // Parsing the printed text must give back the same value, so printing escapes every
        // character that the parser would otherwise read as syntax.
        Command back = stream(w.toString()).nextCommand();
        CommandParameter v = back.getSubCommandsByName("inner")[0].getParameterByName("v");
        assertEquals(value, v.getStringValue());
        // Sub-command 0 is the same inner command, and 42, added as an int, comes back as an int.
        assertEquals(42, back.getSubCommandsByIndex(0).getParameterByName("n").getInteger());
    }

    @Test
    public void aParameterWithoutValueIsNoNumber() throws Exception {
        Command c = new Command("at");
        // The cast selects the Date overload of addParameter, so the parameter has no value.
        c.addParameter("time", (java.util.Date) null);
        try {
            c.getParameterByName("time").getDouble();
            fail("no value");
        } catch (CommandDecodeException e) {
            assertEquals("Command: /at, Error: 'time' is not a numeric parameter.[null]", e.toString());
        }
    }

    private static void assertSyntaxError(String text, String expected) throws Exception {
        try {
            stream(text).nextCommand();
            fail("no syntax error for: " + text);
        } catch (CommandSyntaxException e) {
            assertEquals(expected, e.toString());
        }
    }

    @Test
    public void malformedInputGivesSyntaxErrorsWithTheLine() throws Exception {
        // Lines are counted from 1, and a closing brace with no open brace is unbalanced.
        assertSyntaxError("}", "Line: 1 Error: Unbalanced braces ('{ }').");
        assertSyntaxError("a {\n x = 1 }", "Line: 2 Error: Unexpected closing brace ('}').");
        assertSyntaxError("a {\n\n { x = 1; } }", "Line: 3 Error: No sub-command name was supplied.");
        // y is followed by ';' without an '=', so the terminator comes too early.
        assertSyntaxError("a { x = 1; y; }", "Line: 1 Error: Unexpected line terminator (';').");
        // é is outside the characters the parser accepts and is quoted in the message.
        assertSyntaxError("a { x = \u00e9; }", "Line: 1 Error: Unexpected character ('\u00e9') found.");
    }

    @Test
    public void decoderMarksWhatIsReadAndReportsTheRest() throws Exception {
        // The command holds p twice, q once, two sub commands and one other.
        Command c = stream("cmd { p = 1; p = 2; q = 3; sub { } sub { } other { } }").nextCommand();
        CommandDecoder d = new CommandDecoder(c);
        // An optional item that is missing yields null rather than an exception.
        assertNull(d.getParameter("missing", CommandDecoderConstants.OPTIONAL));
        try {
            d.getParameters("p", CommandDecoderConstants.MANDATORY, CommandDecoderConstants.SINGLE);
            fail("two p");
        } catch (CommandDecodeException e) {
            assertEquals("Command: /cmd, Error: Multiple 'p' parameters in the command. Only one expected.", e.toString());
        }
        try {
            d.getSubCommand("sub");
            fail("two sub");
        } catch (CommandDecodeException e) {
            assertTrue(e.getMessage().startsWith("Multiple 'sub' sub-commands"));
        }
        // "P" finds both p parameters, so the lookup by name ignores letter case.
        assertEquals(2, d.getParameters("P", CommandDecoderConstants.MANDATORY, CommandDecoderConstants.MULTIPLE).length);
        assertEquals(2, d.getSubCommands("sub", CommandDecoderConstants.MANDATORY, CommandDecoderConstants.MULTIPLE).length);
        // q and other were never read, so both are listed: parameters first, then commands.
        try {
            d.decodingComplete();
            fail("q and other unread");
        } catch (CommandDecodeException e) {
            assertEquals("Unexpected commands/parameters\n   CommandParameter: q\n   Command: other\n", e.getMessage());
        }
        // reset clears the marks of what has been read, so p is reported as unread again.
        d.reset();
        try {
            d.decodingComplete();
            fail("all unread after reset");
        } catch (CommandDecodeException e) {
            assertTrue(e.getMessage().contains("CommandParameter: p"));
        }
    }
}
