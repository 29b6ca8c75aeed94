/*
 * Vector of principals with lookup by exact name; the type parameter only limits what the
 * constructors accept.
 */
package au.jalrara.app.security;

import java.security.Principal;
import java.util.Collection;
import java.util.Vector;

public class PrincipalList<T extends Principal> extends Vector<Principal> {

    public static final long serialVersionUID = 12345678901291L;

    public PrincipalList() {
    }

    public PrincipalList(final Collection<T> arg0) {
        super(arg0);
    }

    public PrincipalList(final T[] arg0) {
        for (int i = 0; i < arg0.length; i++)
            add(arg0[i]);

    }

    /**
     * A null or blank name returns null without searching. Otherwise a linear scan returns the
     * first principal whose getName equals name exactly, or null.
     */
    public Principal getPrincipal(final String name) {
        if (name == null || name.trim().length() == 0)
            return null;

        for (int i = 0; i < size(); i++) {
            final Principal p = elementAt(i);
            if (p.getName().equals(name))
                return p;
        }
        return null;
    }

    public boolean hasPrincipal(final String name) {
        if (getPrincipal(name) != null)
            return true;
        return false;
    }
}
