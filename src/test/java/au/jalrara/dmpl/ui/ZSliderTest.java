package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;

import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

/** The depth a ZSlider sends to each registered data handler. */
public class ZSliderTest {

    /** A handler whose z varies in time or, if not, whose vertical extent is the given one. */
    static DataHandler handler(String name, boolean timeVaryingZ, VerticalExtent extent) {
        // Any method not named below returns null.
        return (DataHandler) Proxy.newProxyInstance(ZSliderTest.class.getClassLoader(),
                new Class<?>[] {DataHandler.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isTimeVaryingZ": return timeVaryingZ;
                        case "getVerticalExtent": return extent;
                        // A proxy returning null for these primitive results would throw, so
                        // identity hash and equality are given explicitly.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        // The name is what the listener puts into each recorded entry.
                        case "toString": return name;
                        default: return null;
                    }
                });
    }

    /** Registers the handlers, sets the depth and returns each handler with the depths it was sent. */
    static Set<String> depthsSent(double depth, DataHandler... handlers) {
        ZSlider slider = new ZSlider();
        // Keeps the order events arrive in, which the assertions compare as a string.
        Set<String> sent = new LinkedHashSet<String>();
        slider.addControlChangeListener(new ControlChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {}
            public void timeChanged(DataChangeEvent e) {}
            public void heightChanged(DataChangeEvent e) {
                sent.add(e.getDataHandler() + " " + e.getHeight());
            }
        });
        for (DataHandler h : handlers)
            slider.addDataset(new DataChangeEvent(slider, "v", 0, 0, h, null));
        // Drops anything fired while the datasets were added, so only the events caused by
        // setDepth are left.
        sent.clear();
        slider.setDepth(depth);
        return sent;
    }

    @Test
    public void aStaticHandlerAfterATimeVaryingOneIsSentTheNearestLevel() {
        Set<String> sent = depthsSent(-12, handler("time-varying", true, null),
                handler("static", false, new VerticalExtent(new double[] {0, -10, -20})));
        // -12 lies 2 from -10 and 8 from -20, so the static handler is sent -10, while the
        // time-varying one gets -12 as asked.
        assertEquals("[time-varying -12.0, static -10.0]", sent.toString());
    }

    @Test
    public void aHandlerWithoutAVerticalExtentDoesNotStopTheOthersGettingTheirLevel() {
        Set<String> sent = depthsSent(-12, handler("no extent", false, null),
                handler("static", false, new VerticalExtent(new double[] {0, -10, -20})));
        // The handler with no extent is still sent -10, the same level as the static one, and the
        // static handler is not skipped.
        assertEquals("[no extent -10.0, static -10.0]", sent.toString());
    }
}
