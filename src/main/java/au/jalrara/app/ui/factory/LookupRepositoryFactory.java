/*
 * A Manager of String to LookupRepository that is reachable only through getInstance, because the
 * constructor is private; the single instance is created on the first call.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.util.Manager;

public class LookupRepositoryFactory extends Manager<String, LookupRepository> {

    private static LookupRepositoryFactory _THIS = null;


    private LookupRepositoryFactory() {
    }

    public static LookupRepositoryFactory getInstance() {
        return (_THIS == null) ? (_THIS = new LookupRepositoryFactory()) : _THIS;
    }

    protected void initialise() {
        super.initialise();

    }
}
