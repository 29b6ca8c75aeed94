package au.jalrara.app.ui.swing;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.LimitsContainer;
import au.jalrara.data.Range;

import java.util.Collection;

/**
 * Abstract accessor class to help end-user components handle limits. To use,
 * simply call {@link AbstractComponentAccessor#getLimitsContainer()} method and
 * populate the limits container. The default
 * {@link AbstractComponentAccessor#setLimits(Object)} method will pass along
 * any limits to the limits container.
 */
public abstract class AbstractComponentAccessor extends Loggable implements
        UIComponentAccessor, UIConstants {
    protected Class typeLimit = null;
    protected LimitsContainer limit = null;
    protected long uiType = -1;

    protected AbstractComponentAccessor(long type) {
        uiType = type;
    }

    // convenience
    @Override
    public void setLimits(Object value) {
        // A null value is ignored and does not create the limits container.
        if (value == null) return;
        if (value instanceof LimitsContainer) {
            LimitsContainer.parseLimits(getLimitsContainer(), value);
        } else if (value instanceof Range) {
            getLimitsContainer().setRangeLimit((Range)value);
        } else if (value instanceof Collection) {
            getLimitsContainer().setEnumLimits((Collection)value);
        } else if (value instanceof Range[]) {
            // This test must stay before the generic array test below. A Range[] is also an array
            // and would otherwise be stored as enum limits instead of size limits.
            getLimitsContainer().setSizeLimits((Range[])value);
        } else if (value.getClass().isArray()) {
            getLimitsContainer().setEnumLimits(DataUtilities.arrayToCollection(
                    value));
        } else
            // anything else goes to the user limit executor
            getLimitsContainer().setLimitExecutor(value);
    }

    // convenience
    @Override
    public void setTypeLimit(Class type) {
        getLimitsContainer().setTypeLimit(type);
    }

    @Override
    public String toString(Object data) {
        // Returns null here; subclasses that render data as text override this.
        return null;
    }

    public LimitsContainer getLimitsContainer() {
        // The container is created lazily on first access. Later calls return the same instance.
        if (limit == null)
            return limit = new LimitsContainer();
        else
            return limit;
    }

    /**
     * This is true once the container has been created, even if no limit was ever set on it.
     */
    protected boolean hasLimits() {
        if (limit != null)
            return true;
        else
            return false;
    }
}
