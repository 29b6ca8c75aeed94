/*
 * Bundles optional constraints on a value: allowed values, a numeric range, a display range,
 * per-dimension size ranges, a required class, and two opaque objects for user limits and an
 * executor. A null field means that constraint is absent, and each has* method tests for it.
 * parseLimits merges a loosely typed limit into an existing container, picking the field from the
 * argument's runtime type.
 */
package au.jalrara.data;

import au.jalrara.app.Constants;

import java.util.Collection;
import java.util.Vector;

public class LimitsContainer implements Constants {

    /**
     * All limits default to null, so a new container has no constraints; the constructors only
     * fill what they are given.
     */
    Vector enumLimits = null;
    Range rangeLimit = null;
    Range displayLimit = null;
    Range[] sizeLimit = null;
    Class typeLimit = null;
    Object userLimits = null;
    Object limitExecutor = null;

    /**
     * Creates a new LimitsContainer object.
     *
     */
    public LimitsContainer() {
        super();
    }

    public LimitsContainer(Collection enumeration, Range range, Class type,
                           Object limitexec, Object userlimits, Range[] sizelim) {
        this();
        setEnumLimits(enumeration);
        setRangeLimit(range);
        setTypeLimit(type);
        setUserLimits(userlimits);
        setLimitExecutor(limitexec);
        setSizeLimits(sizelim);
    }

    /**
     * Reads limits by position: 0 is a Collection of allowed values, 1 a Range, 2 a Class, 3 user
     * limits, 4 the executor and 5 a Range[] of size limits. Entries of the wrong type are
     * skipped, slots past 5 are ignored, and a null array leaves every limit absent. The
     * collection at 0 is always copied into a new Vector.
     */
    public LimitsContainer(Object[] oarr) {
        this();
        if (oarr == null) {
            return;
        }
        for (int i = 0; i < oarr.length; i++) {
            switch (i) {
                case 0:
                    if (oarr[i] instanceof Collection) {
                        setEnumLimits(new Vector((Collection) oarr[i]));
                    }
                    break;
                case 1:
                    if (oarr[i] instanceof Range) {
                        setRangeLimit((Range) oarr[i]);
                    }
                    break;
                case 2:
                    if (oarr[i] instanceof Class) {
                        setTypeLimit((Class) oarr[i]);
                    }
                    break;
                case 3:
                    setUserLimits(oarr[i]);
                    break;
                case 4:
                    setLimitExecutor(oarr[i]);
                    break;
                case 5:
                    if (oarr[i] instanceof Range[]) {
                        setSizeLimits((Range[]) oarr[i]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return the enumlimits
     */
    public Vector getEnumLimits() {
        return enumLimits;
    }

    /**
     * @param enumlimits
     *            the enumlimits to set
     */
    public void setEnumLimits(Collection enumlimits) {
        // A Vector is kept as the same object, so the caller's later changes to it show through
        // here; any other Collection is copied into a new Vector.
        if (enumlimits == null) {
            this.enumLimits = null;
            return;
        }
        if (enumlimits instanceof Vector) {
            this.enumLimits = (Vector) enumlimits;
        } else {
            this.enumLimits = new Vector(enumlimits);
        }
    }

    /**
     * @return the rangelimit
     */
    public Range getRangeLimit() {
        return rangeLimit;
    }

    /**
     * @param rangelimit
     *            the rangelimit to set
     */
    public void setRangeLimit(Range rangelimit) {
        this.rangeLimit = rangelimit;
    }

    /**
     * @return the typeLimit
     */
    public Class getTypeLimit() {
        return typeLimit;
    }

    /**
     * @param typeLimit
     *            the type of the values.
     */
    public void setTypeLimit(Class typeLimit) {
        this.typeLimit = typeLimit;
    }

    /**
     * @return the userlimits
     */
    public Object getUserLimits() {
        return userLimits;
    }

    /**
     * @param userlimits
     *            the userlimits to set
     */
    public void setUserLimits(Object userlimits) {
        this.userLimits = userlimits;
    }

    /**
     * @return the limitExecutor
     */
    public Object getLimitExecutor() {
        return limitExecutor;
    }

    /**
     * @param limitExecutor
     *            the limitExecutor to set
     */
    public void setLimitExecutor(Object limitExecutor) {
        this.limitExecutor = limitExecutor;
    }

    public boolean hasLimitExecutor() {
        if (limitExecutor != null) {
            return true;
        }
        return false;
    }

    public boolean hasUserLimits() {
        if (userLimits != null) {
            return true;
        }
        return false;
    }

    public boolean hasTypeLimit() {
        if (typeLimit != null) {
            return true;
        }
        return false;
    }

    public boolean hasRangeLimit() {
        if (rangeLimit != null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other checks, an empty array counts as no size limit, whereas an empty enum
     * Vector still counts as present.
     */
    public boolean hasSizeLimit() {
        if (sizeLimit != null && sizeLimit.length > 0) {
            return true;
        }
        return false;
    }

    public boolean hasDisplayLimit() {
        if (displayLimit != null) {
            return true;
        }
        return false;
    }

    public boolean hasEnumLimits() {
        if (enumLimits != null) {
            return true;
        }
        return false;
    }

    /**
     * @return the sizeLimit
     */
    public Range[] getSizeLimits() {
        return sizeLimit;
    }

    /**
     * @param sizeLimit
     *            the sizeLimit to set
     */
    public void setSizeLimits(Range[] sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Pairs consecutive values into ranges: [0, 10, 5, 8] gives Range(0, 10) and Range(5, 8). An
     * odd trailing value is dropped, so [1, 2, 3] gives one range. limits must not be null.
     */
    public void setSizeLimits(double[] limits) {
        sizeLimit = new Range[limits.length / 2];
        int j = 0;
        for (int i = 0; i < sizeLimit.length; i++) {
            if (j < limits.length - 1) {
                sizeLimit[i] = new Range(limits[j], limits[++j]);
                j++;
            } else {
                break;
            }
        }
    }

    /**
     * Does nothing for null. A Range sets the range limit. Any array, Range[] included, becomes
     * the allowed values through DataUtilities.arrayToCollection. Another container copies only
     * the limits it has, leaving the rest of limits as they were. Any other object becomes the
     * limit executor. The order of these tests decides the field, so an array never reaches the
     * executor branch.
     */
    public static void parseLimits(LimitsContainer limits, Object limit) {
        if (limit == null) {
            return;
        }
        if (limit instanceof Range) {
            limits.setRangeLimit((Range) limit);
        } else if (limit.getClass().isArray()) {
            limits.setEnumLimits(DataUtilities.arrayToCollection(limit));
        } else if (limit instanceof LimitsContainer) {
            LimitsContainer lc = (LimitsContainer) limit;
            if (lc.hasEnumLimits()) {
                limits.setEnumLimits(lc.getEnumLimits());
            }
            if (lc.hasLimitExecutor()) {
                limits.setLimitExecutor(lc.getLimitExecutor());
            }
            if (lc.hasRangeLimit()) {
                limits.setRangeLimit(lc.getRangeLimit());
            }
            if (lc.hasSizeLimit()) {
                limits.setSizeLimits(lc.getSizeLimits());
            }
            if (lc.hasTypeLimit()) {
                limits.setTypeLimit(lc.getTypeLimit());
            }
            if (lc.hasUserLimits()) {
                limits.setUserLimits(lc.getUserLimits());
            }
            if (lc.hasDisplayLimit()) {
                limits.setDisplayLimit(lc.getDisplayLimit());
            }
        } else {
            limits.setLimitExecutor(limit);
        }
    }

    /**
     * @return the displayLimit
     */
    public Range getDisplayLimit() {
        return displayLimit;
    }

    /**
     * @param displayLimit
     *            the displayLimit to set
     */
    public void setDisplayLimit(Range displayLimit) {
        this.displayLimit = displayLimit;
    }

    /**
     * Accepts a double[] or a Range and ignores anything else. One value gives a range from that
     * value to itself, as [4] gives 4..4. Two or more values use the first two, so [1, 3, 7] gives
     * 1..3. An empty array leaves the display limit as it was.
     */
    public void setDisplayLimit(Object o) {
        if (o instanceof double[]) {
            double[] d = (double[]) o;
            if (d.length == 1) {
                this.displayLimit = new Range(d[0], d[0]);
            } else if (d.length > 1) {
                this.displayLimit = new Range(d[0], d[1]);
            }
        } else if (o instanceof Range) {
            this.setDisplayLimit((Range) o);
        }
    }

}
