/*
 * Stand-in for java.security.acl.Permission, which the JDK removed in Java 14.
 * Patched into java.base at compile, test and run time (see README).
 */
package java.security.acl;

public interface Permission {
    boolean equals(Object another);

    String toString();
}
