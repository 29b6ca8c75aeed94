/*
 * Base for access control lists that keep, for each principal, at most one positive and one
 * negative AclEntry, and that guard changes with an owner list. addEntry and removeEntry send each
 * entry to the PrincipalEntry stored in map under the entry's own principal. checkPermission reads
 * the same map, and a matching negative entry overrides a positive one. Each mutating call first
 * passes its caller through testOwner. That check admits anyone while owners is empty. Once the
 * first owner is added, only listed owners may change entries, owners or the name.
 */
package au.jalrara.app.security;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

public abstract class AclAdaptor extends Loggable implements Acl {

    /**
     * Keyed by principal, each value holds both signed entries for that principal, so a principal
     * occurs once however many entries it has.
     */
    protected IndexMap<Principal, PrincipalEntry> map = new IndexMap<Principal, PrincipalEntry>();

    /**
     * Empty means unowned: testOwner then lets every caller through, null included.
     */
    protected Vector<Principal> owners = new Vector<Principal>();

    protected AclAdaptor() {
    }

    public AclAdaptor(final String name) {
        super(name);
    }

    public AclAdaptor(final String name, final String desc) {
        super(name, desc);
    }

    /**
     * Holds one principal's entries in two slots chosen by AclEntry.isNegative. A filled slot is
     * never overwritten, so a second positive entry for the same principal is refused until the
     * first is removed.
     */
    protected class PrincipalEntry {
        AclEntry positive = null;
        AclEntry negative = null;
        Principal principal;

        protected PrincipalEntry(final Principal p) {
            principal = p;
        }

        protected PrincipalEntry(final Principal p, final AclEntry ae) {
            this(p);
            if (ae != null) {
                if (ae.isNegative())
                    negative = ae;
                else
                    positive = ae;
            }
        }

        /**
         * Returns false for null, or when the slot for the entry's sign is already taken, and then
         * leaves the stored entry in place; it returns true only when an empty slot was filled.
         */
        public boolean setAclEntry(final AclEntry ae) {
            if (ae != null) {
                if (ae.isNegative()) {
                    if (negative != null)
                        return false;
                    else
                        negative = ae;
                } else {
                    if (positive != null)
                        return false;
                    else
                        positive = ae;
                }
                return true;
            }
            return false;
        }

        /**
         * Clears a slot only when the stored entry equals ae. A null ae, an empty slot or a
         * different entry of the same sign all give false and leave the slot as it was.
         */
        public boolean removeAclEntry(final AclEntry ae) {
            if (ae != null) {
                if (ae.isNegative()) {
                    if (negative == null)
                        return false;
                    else if (negative.equals(ae)) {
                        negative = null;
                        return true;
                    }
                } else {
                    if (positive == null)
                        return false;
                    else if (positive.equals(ae)) {
                        positive = null;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * If the principal already has a PrincipalEntry, the result is setAclEntry's, so adding a
     * second entry of the same sign returns false. Otherwise a new PrincipalEntry is stored and
     * true is returned.
     */
    public boolean addEntry(final Principal caller, final AclEntry entry)
            throws NotOwnerException {
        testOwner(caller);
        if (map.containsKey(entry.getPrincipal()))
            return map.get(entry.getPrincipal()).setAclEntry(entry);
        else
            map.add(entry.getPrincipal(), new PrincipalEntry(entry.getPrincipal(), entry));
        return true;
    }

    /**
     * Principals not in map are denied. The negative entry is checked first, so with "write" in
     * both the negative and the positive entry the result is false.
     */
    public boolean checkPermission(final Principal principal,
            final Permission permission) {
        if (!map.containsKey(principal))
            return false;
        final PrincipalEntry e = map.get(principal);
        if (e.negative != null && e.negative.checkPermission(permission))
            return false;
        else if (e.positive != null && e.positive.checkPermission(permission))
            return true;
        return false;
    }

    /**
     * Entries come out in map index order, each principal's positive entry before its negative
     * one. The Vector is built fresh, so later changes to the ACL don't alter the returned
     * enumeration.
     */
    public Enumeration<AclEntry> entries() {
        final Vector<AclEntry> list = new Vector<AclEntry>();
        for (int i = 0; i < map.size(); i++) {
            final PrincipalEntry entry = map.valueAt(i);
            if (entry.positive != null)
                list.add(entry.positive);
            if (entry.negative != null)
                list.add(entry.negative);
        }
        return list.elements();
    }

    /**
     * Lists only the positive entry's permissions; denials in the negative entry are not
     * subtracted. A null from map.get or a missing positive entry gives an empty enumeration.
     */
    public Enumeration<Permission> getPermissions(final Principal user) {
        final Vector<Permission> list = new Vector<Permission>();
        final PrincipalEntry entry = map.get(user);
        if (entry != null)
            if (entry.positive != null) {
                final Enumeration<Permission> perms = entry.positive.permissions();
                while (perms.hasMoreElements())
                    list.add(perms.nextElement());
            }
        return list.elements();
    }

    /**
     * Checks p itself against the owners rather than a separate caller, then returns p's negative
     * entry or null. The cast requires that stored entries be AclEntryImpl instances.
     */
    protected final AclEntryImpl getNegative(final Principal p)
            throws NotOwnerException {
        testOwner(p);
        if (map.containsKey(p))
            return (AclEntryImpl) map.get(p).negative;
        else
            return null;
    }

    /**
     * Mirrors getNegative for the positive slot, with the same owner check on p and the same cast.
     */
    protected final AclEntryImpl getPositive(final Principal p)
            throws NotOwnerException {
        testOwner(p);
        if (map.containsKey(p))
            return (AclEntryImpl) map.get(p).positive;
        else
            return null;
    }

    public final void setName(final Principal caller, final String name)
            throws NotOwnerException {
        if (owners.isEmpty())
            super.setName(name);
        else {
            testOwner(caller);
            super.setName(name);
        }
    }

    /**
     * Passes a null caller, so it succeeds only while the ACL has no owners. Otherwise the
     * NotOwnerException comes back wrapped in an IllegalArgumentException.
     */
    @Override
    public void setName(final String name) {
        try {
            setName(null, name);
        } catch (final NotOwnerException ne) {
            throw new IllegalArgumentException(ne);
        }
    }

    /**
     * Looks up the entry's own principal and returns false when that principal has no
     * PrincipalEntry or when its stored entry of that sign differs.
     */
    public boolean removeEntry(final Principal caller, final AclEntry entry)
            throws NotOwnerException {
        testOwner(caller);
        if (map.containsKey(entry.getPrincipal()))
            return map.get(entry.getPrincipal()).removeAclEntry(entry);
        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder("ACL[").append(getName()).append(", ")
                .append(getDescription()).append("]").toString();
    }

    /**
     * Passes when owners is empty or contains caller by equals; the empty case is what lets anyone
     * add the first owner.
     */
    protected final void testOwner(final Principal caller) throws NotOwnerException {
        if (!owners.isEmpty() && !owners.contains(caller))
            throw new NotOwnerException();
    }

    /**
     * Adding an owner that is already present returns false and changes nothing.
     */
    public final boolean addOwner(final Principal caller, final Principal owner)
            throws NotOwnerException {
        testOwner(caller);
        if (!owners.contains(owner))
            return owners.add(owner);
        else
            return false;
    }

    /**
     * The last owner cannot be removed, so the list never becomes empty again.
     */
    public final boolean deleteOwner(final Principal caller,
            final Principal owner) throws NotOwnerException,
            LastOwnerException {
        // The last-owner exception fires only when owner is the one remaining principal; removing
        // a principal that is not an owner returns false from Vector.remove.
        testOwner(caller);
        if (owners.size() == 1 && owners.contains(owner))
            throw new LastOwnerException();
        return owners.remove(owner);
    }

    public final boolean isOwner(final Principal owner) {
        return owners.contains(owner);
    }
}
