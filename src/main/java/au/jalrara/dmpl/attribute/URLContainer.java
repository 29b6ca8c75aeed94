package au.jalrara.dmpl.attribute;

/**
 * A named URL, shown by its name (in a table cell, for instance).
 */
public class URLContainer {

	private final String name;

	private final String url;

	public URLContainer(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String toString() {
		return name;
	}
}
