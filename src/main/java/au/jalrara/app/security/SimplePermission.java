/*
 * Permission identified only by a string, which the constructor requires to be non-blank.
 */
package au.jalrara.app.security;

import java.security.acl.Permission;

public class SimplePermission implements Permission {
    private String permission = null;

    public SimplePermission(final String perm) {
        permission = perm;
        if (permission == null || permission.trim().length() == 0)
            throw new IllegalArgumentException("Permission String must"
                    + " be valid!");

    }

    /**
     * Equal to another SimplePermission with the same text, or to a String with that text.
     * AclEntryImpl's Vector.contains relies on this, so two separately built permissions with the
     * same text match.
     */
    @Override
    public boolean equals(final Object another) {
        if (another instanceof String)
            return permission.equals(another);
        else if (!(another instanceof SimplePermission))
            return false;
        return permission.equals(((SimplePermission) another).permission);
    }

    @Override
    public String toString() {
        return new StringBuilder("SimplePermission [").append(permission)
                .append("]").toString();
    }

}
