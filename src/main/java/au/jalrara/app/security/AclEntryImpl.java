/*
 * Permission set for one principal, marked positive or negative and kept in a Vector created
 * lazily. AclAdaptor stores these entries in its per-principal slots and calls checkPermission on
 * them.
 */
package au.jalrara.app.security;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

public class AclEntryImpl implements AclEntry {
    /**
     * Null until getPermissions first runs; other members read it only through that method.
     */
    Vector<Permission> permissions;
    Principal principal;
    boolean neg = false;

    public AclEntryImpl() {
        super();
    }

    public AclEntryImpl(final Principal u) {
        this();
        principal = u;
    }

    public AclEntryImpl(final Principal u, final boolean neg) {
        this(u);
        this.neg = neg;
    }

    /**
     * Duplicates by equals are refused, so each permission appears at most once and a single
     * removePermission clears it.
     */
    public boolean addPermission(final Permission permission) {
        if (getPermissions().contains(permission))
            return false;
        return getPermissions().add(permission);
    }

    public boolean checkPermission(final Permission permission) {
        return getPermissions().contains(permission);
    }

    public Principal getPrincipal() {
        return principal;
    }

    public boolean isNegative() {
        return neg;
    }

    public Enumeration<Permission> permissions() {
        return getPermissions().elements();
    }

    public boolean removePermission(final Permission permission) {
        return getPermissions().remove(permission);
    }

    public void setNegativePermissions() {
        neg = true;
    }

    /**
     * The principal can be set only once: if a constructor or an earlier call already set a
     * non-null principal, this returns false.
     */
    public boolean setPrincipal(final Principal user) {
        if (principal != null)
            return false;
        principal = user;
        return true;
    }

    protected Vector<Permission> getPermissions() {
        Vector vector;
        if (permissions == null)
            permissions = vector = new Vector<Permission>();
        else
            vector = permissions;

        return vector;
    }

    /**
     * Vector.clone gives the copy its own Vector, so adding or removing permissions on either
     * entry leaves the other unchanged, while the Permission objects themselves are shared.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        final AclEntryImpl acl = new AclEntryImpl(getPrincipal(), neg);
        acl.permissions = (Vector<Permission>) getPermissions().clone();
        return acl;
    }
}
