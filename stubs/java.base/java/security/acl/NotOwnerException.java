/*
 * Stand-in for java.security.acl.NotOwnerException, which the JDK removed in Java 14.
 * Patched into java.base at compile, test and run time (see README).
 */
package java.security.acl;

public class NotOwnerException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotOwnerException() {
    }
}
