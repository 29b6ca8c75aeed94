/*
 * Registers a proxy IComponentCntxtFactory as the default on the ComponentFactory singleton. It
 * checks that getDefaultContextFactory returns it and that getComponent(descriptor) hands its
 * result back.
 */
package au.jalrara.app.ui.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ui.UIConstants;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class ComponentFactoryTest {

    @Test
    public void theDefaultContextFactorySetIsTheOneGetComponentUses() {
        // A dynamic proxy whose every method returns "built for " followed by the name of the
        // descriptor passed as the first argument.
        IComponentCntxtFactory context = (IComponentCntxtFactory) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IComponentCntxtFactory.class},
                (proxy, method, args) -> "built for " + ((IComponentDescriptor) args[0]).getName());
        DefaultComponentDescriptor d = new DefaultComponentDescriptor(UIConstants.VALUE_STRING,
                UIConstants.UI_TEXT);
        // Sets the descriptor's name parameter to "field", which the proxy echoes back.
        DefaultObjectDescriptor.parseParameter("name", "field", d);
        ComponentFactory factory = ComponentFactory.getInstance();
        factory.setDefaultContextFactory(context);
        try {
            assertTrue(context == factory.getDefaultContextFactory());
            assertEquals("built for field", factory.getComponent(d));
        } finally {
            // The default is registered under the key "DEFAULT"; removing it keeps the singleton
            // from holding the proxy for other tests.
            factory.deregisterContextFatory("DEFAULT");
        }
    }
}
