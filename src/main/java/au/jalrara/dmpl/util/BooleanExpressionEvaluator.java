/*
 * Parses a boolean expression text once into a tree, then evaluates that tree against a set of
 * named string properties. Tokeniser wraps a StreamTokenizer, turns its output into TOKEN_ codes
 * and allows one token of push-back. The recursive-descent methods expression, range, equate and
 * element use that push-back to stop at the first token they do not handle. The tree is built from
 * OperatorExpression nodes over ConstantExpression and VariableExpression leaves, and evaulate
 * walks it on every call, looking variables up in the supplied properties. Comparisons are numeric
 * when both sides parse as doubles and fall back to string equality otherwise.
 */
package au.jalrara.dmpl.util;

import au.jalrara.app.util.containers.IndexedProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;

public class BooleanExpressionEvaluator {

    /**
     * Codes returned by Tokeniser.nextToken. With TOKEN_ERROR, getValue holds the message or the
     * offending character.
     */
    public static final int TOKEN_ERROR = -1;

    public static final int TOKEN_EOF = 0;

    public static final int TOKEN_STRING = 1;

    public static final int TOKEN_QUOTED_STRING = 2;

    public static final int TOKEN_VARIABLE = 3;

    public static final int TOKEN_OPEN_BRACKET = 4;

    public static final int TOKEN_CLOSE_BRACKET = 5;

    public static final int TOKEN_EQUALS = 6;

    public static final int TOKEN_NOT_EQUALS = 7;

    public static final int TOKEN_LESS_THAN = 8;

    public static final int TOKEN_LESS_THAN_EQUALS = 9;

    public static final int TOKEN_GREATER_THAN = 10;

    public static final int TOKEN_GREATER_THAN_EQUALS = 11;

    public static final int TOKEN_AND = 12;

    public static final int TOKEN_OR = 13;

    /**
     * The OP_ codes index the ops array, so their order must match its entries.
     */
    private static final int OP_AND = 0;

    private static final int OP_OR = 1;

    private static final int OP_LTE = 2;

    private static final int OP_LT = 3;

    private static final int OP_GTE = 4;

    private static final int OP_GT = 5;

    private static final int OP_EQ = 6;

    private static final int OP_NE = 7;

    // Internal representation
    interface Expression {
    }

    /**
     * Leaves of the tree, which yield a string value. Comparisons treat a null value from either
     * side as false.
     */
    interface TermExpression extends Expression {
        String getValue(IndexedProperties props);
    }

    /**
     * Nodes that produce a truth value. In this code only OperatorExpression implements it, so a
     * bare term is not a valid whole expression.
     */
    interface EvalExpression extends Expression {
        boolean evaluate(IndexedProperties props) throws IllegalArgumentException;
    }

    /**
     * A literal. element lowercases unquoted words before they reach here, while quoted strings
     * keep their case. toString adds the single quotes back when quoted is set.
     */
    class ConstantExpression implements TermExpression {
        private String value;

        private boolean quoted = false;

        public ConstantExpression(String value, boolean quoted) {
            this.value = value;
            this.quoted = quoted;
        }

        public boolean isQuoted() {
            return quoted;
        }

        public String getValue(IndexedProperties props) {
            return value;
        }

        public String toString() {
            if (quoted)
                return new StringBuilder("'").append(value).append("'").toString();
            return value;
        }
    }

    /**
     * varName has already been lowercased by element, so $ATTR1 looks up attr1, as main relies on.
     */
    class VariableExpression implements TermExpression {

        private String varName;

        public VariableExpression(String value) {
            this.varName = value;
        }

        public String toString() {
            return new StringBuilder("$").append(varName).toString();
        }

        public String getValue(IndexedProperties props) {
            return props.getValue(varName);
        }
    }

    class OperatorExpression implements EvalExpression {
        private Expression left;

        private Expression right;

        private int op;

        public OperatorExpression(int op, Expression left, Expression right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        /**
         * Fully parenthesised form. For example, the tree built in main prints as ( ( $attr1 <=
         * 100 ) && ( $attr2 == 'a b' ) ).
         */
        public String toString() {
            return new StringBuilder("( ").append(left).append(" ").append(BooleanExpressionEvaluator.ops[op]).append(" ").append(right).append(" )").toString();
        }

        /**
         * Logical operators need boolean children and comparisons need term children; any other
         * mix throws IllegalArgumentException. So a comparison chained onto another, such as a ==
         * b < c, parses but throws here, because its left side is an OperatorExpression.
         */
        public boolean evaluate(IndexedProperties props) {

            if (op == OP_AND || op == OP_OR) {
                if (!(left instanceof EvalExpression) || !(right instanceof EvalExpression)) {
                    throw new IllegalArgumentException("Attempt to OR non-boolean sub-expressions");
                }
                // Both sides are always evaluated before they are combined, so an exception from
                // the right side is thrown even when the left side already decides the result.
                boolean left_res = ((EvalExpression) left).evaluate(props);
                boolean right_res = ((EvalExpression) right).evaluate(props);

                switch (op) {
                case OP_AND: {
                    if (left_res && right_res)
                        return true;
                    else
                        return false;
                }
                case OP_OR: {
                    if (left_res || right_res)
                        return true;
                    else
                        return false;
                }
                default:
                    return false;
                }
            } else {
                if (!(left instanceof TermExpression) || !(right instanceof TermExpression)) {
                    throw new IllegalArgumentException("Attempt to compare non-term values.");
                }

                String left_res = ((TermExpression) left).getValue(props);
                String right_res = ((TermExpression) right).getValue(props);

                // An unset variable makes every comparison false, including !=.
                if (left_res == null || right_res == null)
                    // can't evaluate due to null values, just return false
                    return false;
                try {
                    // try to do it as numbers
                    double left_number = Double.valueOf(left_res);
                    double right_number = Double.valueOf(right_res);

                    double eps = 0.00001;

                    switch (op) {
                    case OP_LT: {
                        if (left_number < right_number)
                            return true;
                        else
                            return false;
                    }
                    case OP_LTE: {
                        if (left_number <= right_number)
                            return true;
                        else
                            return false;
                    }
                    case OP_GT: {
                        if (left_number > right_number)
                            return true;
                        else
                            return false;
                    }
                    case OP_GTE: {
                        if (left_number >= right_number)
                            return true;
                        else
                            return false;
                    }
                    case OP_EQ: {
                        if (Math.abs(left_number - right_number) <= eps)
                            return true;
                        else
                            return false;
                    }
                    case OP_NE: {
                        if (Math.abs(left_number - right_number) > eps)
                            return true;
                        else
                            return false;
                    }
                    }
                } catch (NumberFormatException ex) {
                    // When either side is not numeric, the ordering operators throw and only ==
                    // and != work, by exact string comparison. 'abc' == 'ABC' is false, but
                    // unquoted abc == ABC is true because element lowercases both words.
                    switch (op) {
                    case OP_LT:
                    case OP_LTE:
                    case OP_GT:
                    case OP_GTE: {
                        throw new IllegalArgumentException(new StringBuilder("Attempt to do '").append(BooleanExpressionEvaluator.ops[op]).append(
                                "' compaision on strings.").toString());
                    }
                    case OP_EQ: {
                        return left_res.equals(right_res);
                    }
                    case OP_NE: {
                        return !left_res.equals(right_res);
                    }
                    }
                }
                // Reached only when op matches none of the cases above.
                return false;
            }
        }
    }

    /**
     * Adapts StreamTokenizer to the TOKEN_ codes. It keeps one token of push-back, which the
     * parser uses to look at the next operator and hand it back.
     */
    class Tokeniser {

        private StreamTokenizer st;

        private int token;

        private String value;

        private boolean pushedBack = false;

        private int previousToken;

        private String previousValue;

        /**
         * After resetSyntax, only letters, digits, '_', '-', '.' and characters 160 to 255 form
         * words, so a number such as -3.5 arrives as a TOKEN_STRING word and a-b is a single word.
         * Characters up to and including space separate tokens, both quote characters delimit
         * strings, and every other character is returned as itself.
         */
        public Tokeniser(Reader reader) {
            st = new StreamTokenizer(reader);
            st.resetSyntax();
            st.wordChars('a', 'z');
            st.wordChars('A', 'Z');
            st.wordChars(128 + 32, 255);
            st.whitespaceChars(0, ' ');
            st.quoteChar('"');
            st.quoteChar('\'');
            st.wordChars('_', '_');
            st.wordChars('0', '9');
            st.wordChars('-', '-');
            st.wordChars('.', '.');
            st.eolIsSignificant(false);
            st.slashSlashComments(false);
            st.slashStarComments(false);
        }

        // nextToken() with stream pushback
        public int nextToken() throws ParseException {

            // A pushed-back token is returned once, restoring the token and value that pushBack
            // saved.
            if (pushedBack) {

                token = previousToken;
                value = previousValue;

                pushedBack = false;
                return token;
            }

            try {
                // value is cleared so that tokens without text, such as brackets and operators,
                // report null.
                value = null;
                int t = st.nextToken();
                switch (t) {
                case StreamTokenizer.TT_EOF: {
                    token = TOKEN_EOF;
                    break;
                }
                case StreamTokenizer.TT_NUMBER: {
                    // we only support non-numeric values
                    token = TOKEN_ERROR;
                    value = "Unexpected numeric value in expression";
                    break;
                }
                case StreamTokenizer.TT_WORD: {
                    token = TOKEN_STRING;
                    value = st.sval;
                    break;
                }
                case '"':
                case '\'': {
                    token = TOKEN_QUOTED_STRING;
                    value = st.sval;
                    break;
                }
                // '$' must be followed by a word, possibly after whitespace, and that word becomes
                // the variable name.
                case '$': {
                    t = st.nextToken();
                    if (t != StreamTokenizer.TT_WORD)
                        throw new ParseException("Variable accessor must be followed by a valid variable name.", 0);
                    token = TOKEN_VARIABLE;
                    value = st.sval;
                    break;
                }
                // Two-character operators are read by looking at the next character. For '<' and
                // '>', a follower that is not '=' goes back to the StreamTokenizer through its own
                // pushBack, which is separate from this class's push-back.
                case '<': {
                    t = st.nextToken();
                    if (t == '=') {
                        token = TOKEN_LESS_THAN_EQUALS;
                    } else {
                        token = TOKEN_LESS_THAN;
                        st.pushBack();
                    }
                    break;
                }
                case '>': {
                    t = st.nextToken();
                    if (t == '=') {
                        token = TOKEN_GREATER_THAN_EQUALS;
                    } else {
                        token = TOKEN_GREATER_THAN;
                        st.pushBack();
                    }
                    break;
                }
                // A lone '=', '!', '&' or '|' is a ParseException; only ==, !=, && and || are
                // accepted.
                case '=': {
                    t = st.nextToken();
                    if (t != '=') {
                        throw new ParseException("Expected '=='", 0);
                    }
                    token = TOKEN_EQUALS;
                    break;
                }
                case '!': {
                    t = st.nextToken();
                    if (t != '=') {
                        throw new ParseException("Expected '!='", 0);
                    }
                    token = TOKEN_NOT_EQUALS;
                    break;
                }
                case '&': {
                    t = st.nextToken();
                    if (t != '&') {
                        throw new ParseException("Expected '&&'", 0);
                    }
                    token = TOKEN_AND;
                    break;
                }
                case '|': {
                    t = st.nextToken();
                    if (t != '|') {
                        throw new ParseException("Expected '||'", 0);
                    }
                    token = TOKEN_OR;
                    break;
                }
                case '(': {
                    token = TOKEN_OPEN_BRACKET;
                    break;
                }
                case ')': {
                    token = TOKEN_CLOSE_BRACKET;
                    break;
                }
                // Any other character, such as '#', becomes TOKEN_ERROR with that character as its
                // value.
                default: {
                    token = TOKEN_ERROR;
                    value = new String(new char[] { (char) t });
                    break;
                }
                }
                return token;
            } catch (IOException ex) {
                throw new ParseException("A problem occured while reading the stream.", 0);
            }
        }

        /**
         * Saves the current token so the next nextToken returns it again. Only one level is kept,
         * so calling this twice before nextToken still replays that token only once.
         */
        public void pushBack() {
            pushedBack = true;

            previousToken = token;
            previousValue = value;
        }

        public int getToken() {
            return token;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Operator symbols indexed by the OP_ codes, used by toString and by error messages.
     */
    private static final String[] ops = new String[] { "&&", "||", "<=", "<", ">=", ">", "==", "!=" };

    EvalExpression evalExpr = null;

    /**
     * Parses eagerly, so syntax errors surface here as ParseException and evaulate only walks the
     * finished tree. A parse that yields a bare term, such as abc, is rejected because the result
     * is not a boolean node.
     */
    public BooleanExpressionEvaluator(Reader reader) throws ParseException {
        Tokeniser t = new Tokeniser(new BufferedReader(reader));
        Expression e = expression(t);

        if (!(e instanceof EvalExpression))
            throw new ParseException("Invalid logical expression.", 0);

        evalExpr = (EvalExpression) e;
    }

    public boolean evaulate(IndexedProperties props) {
        if (evalExpr == null)
            return false;

        return evalExpr.evaluate(props);
    }

    /**
     * Reads one operand: a word (lowercased), a quoted string (case kept), a $variable (name
     * lowercased), or a parenthesised subexpression, which restarts at the lowest-precedence
     * level.
     */
    private Expression element(Tokeniser st) throws ParseException {
        Expression result = null;
        switch (st.nextToken()) {
        case BooleanExpressionEvaluator.TOKEN_STRING: {
            result = new ConstantExpression(st.getValue().toLowerCase(), false);
            break;
        }
        case BooleanExpressionEvaluator.TOKEN_QUOTED_STRING: {
            result = new ConstantExpression(st.getValue(), true);
            break;
        }
        case BooleanExpressionEvaluator.TOKEN_VARIABLE: {
            result = new VariableExpression(st.getValue().toLowerCase());
            break;
        }
        case BooleanExpressionEvaluator.TOKEN_OPEN_BRACKET: {
            result = expression(st);
            // Any token other than ')' after the inner expression counts as a mismatched bracket;
            // that token is pushed back before the exception is thrown.
            if (st.nextToken() != BooleanExpressionEvaluator.TOKEN_CLOSE_BRACKET) {
                st.pushBack();
                throw new ParseException("Mismatched parenthesis.", 0);
            }
            break;
        }
        default: {
            st.pushBack();
            throw new ParseException("Unexpected symbol on input.", 0);
        }
        }
        return result;
    }

    /**
     * Precedence runs from element, to == and != here, to the ordering operators in range, to &&
     * and || in expression. Each level groups left to right, and && and || share one level, so a
     * || b && c groups as (a || b) && c.
     */
    private Expression equate(Tokeniser st) throws ParseException {
        boolean finished = false;
        Expression result = element(st);
        do {
            switch (st.nextToken()) {
            case BooleanExpressionEvaluator.TOKEN_EQUALS: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_EQ, result, element(st));
                break;
            }
            case BooleanExpressionEvaluator.TOKEN_NOT_EQUALS: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_NE, result, element(st));
                break;
            }
            default: {
                // The first token that is not == or != is pushed back for the caller's level to
                // examine.
                st.pushBack();
                finished = true;
            }
            }
        } while (!finished);

        return result;
    }

    /**
     * Same loop shape as equate, one level up, with equate supplying each operand.
     */
    private Expression range(Tokeniser st) throws ParseException {
        boolean finished = false;
        Expression result = equate(st);
        do {
            switch (st.nextToken()) {
            case BooleanExpressionEvaluator.TOKEN_LESS_THAN_EQUALS: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_LTE, result, equate(st));
                break;
            }
            case BooleanExpressionEvaluator.TOKEN_GREATER_THAN_EQUALS: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_GTE, result, equate(st));
                break;
            }
            case BooleanExpressionEvaluator.TOKEN_LESS_THAN: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_LT, result, equate(st));
                break;
            }
            case BooleanExpressionEvaluator.TOKEN_GREATER_THAN: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_GT, result, equate(st));
                break;
            }
            default: {
                st.pushBack();
                finished = true;
            }
            }
        } while (!finished);

        return result;
    }

    /**
     * The top level. A TOKEN_ERROR passed back up here is reported with its text; for example, a
     * == b # gives Unexpected parse error: '#', because the lower levels push the '#' back
     * untouched.
     */
    private Expression expression(Tokeniser st) throws ParseException {
        boolean finished = false;
        Expression result = range(st);
        do {
            switch (st.nextToken()) {
            case BooleanExpressionEvaluator.TOKEN_AND: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_AND, result, range(st));
                break;
            }
            case BooleanExpressionEvaluator.TOKEN_OR: {
                result = new OperatorExpression(BooleanExpressionEvaluator.OP_OR, result, range(st));
                break;
            }
            case BooleanExpressionEvaluator.TOKEN_ERROR: {
                throw new ParseException(new StringBuilder("Unexpected parse error: '").append(st.getValue()).append("'").toString(), 0);
            }
            default: {
                st.pushBack();
                finished = true;
            }
            }
        } while (!finished);

        return result;
    }

    /**
     * $ATTR1 and $ATTR2 are lowercased to attr1 and attr2. attr1 holds "10.0", so 10.0 <= 100
     * holds numerically, and 'a b' is not numeric, so it is matched as a string; the program
     * prints SUCCESS.
     */
    public static void main(String[] args) throws Exception {

        // Make some test expressions
        BooleanExpressionEvaluator parser = new BooleanExpressionEvaluator(new StringReader("($ATTR1 <= 100) && ($ATTR2 == 'a b')"));
        IndexedProperties vars = new IndexedProperties();
        vars.add("attr1", new Double(10).toString());
        vars.add("attr2", "a b");
        vars.add("attr3", "a b c");

        if (parser.evaulate(vars)) {
            System.out.println("SUCCESS");
        } else
            System.out.println("FAILURE");

    }
}
