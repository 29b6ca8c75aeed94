package au.jalrara.dmpl.data.csw;

/**
 * Hands out CSW service providers whose HTTP client is set up, so they can log in to the
 * catalogue straight away.
 */
public class CSWAccessFactory {

	private static CSWAccessFactory _THIS = null;

	/**
	 * Singleton Implementation
	 * @return the single instance of this factory
	 */
	public static CSWAccessFactory getInstance() {
		return _THIS == null ? (_THIS = new CSWAccessFactory()) : _THIS;
	}

	/**
	 * Private constructor for singleton
	 */
	private CSWAccessFactory() {
	}

	/**
	 * Creates a provider with the default settings; the server is set on it later.
	 * @return a provider ready to log in
	 */
	public CSWServiceProvider createServiceProvider() {
		CSWServiceProvider provider = new CSWServiceProvider();
		provider.setUpHttpClient();
		return provider;
	}

	/**
	 * Creates a provider for a server
	 * @param server The URL of the server.
	 * @return a provider ready to log in
	 */
	public CSWServiceProvider createServiceProvider(String server) {
		CSWServiceProvider provider = new CSWServiceProvider(server);
		provider.setUpHttpClient();
		return provider;
	}
}
