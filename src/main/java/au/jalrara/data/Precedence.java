package au.jalrara.data;

/**
 * An interface for defining precedence.
 */
public interface Precedence extends Comparable<Precedence>{

    /**
     * Comparable on itself, carrying an integer precedence that can be set and read.
     */
    void setPrecedence(int prec);

    int getPrecedence();

}
