/*
 * Pairs a value with a data source as a key whose equality ignores letter case in both strings. A
 * null value matches only another null value with an equal source, and toString shows the source
 * when the value is null.
 */
package au.jalrara.dmpl.attribute;

public class AttributeKey {

	public String value;
	public String dataSource;

	public AttributeKey(String value, String dataSource) {
		this.value = value;
		this.dataSource = dataSource;
	}

	public boolean equals(Object object) {
		boolean isEqual = false;

		AttributeKey key = (AttributeKey) object;
		if (value != null && key.value != null) {
			if (value.equalsIgnoreCase(key.value) && (dataSource.equalsIgnoreCase(key.dataSource))) {
				isEqual = true;
			}
		} else {
			if ((value == null && key.value == null) && (dataSource.equalsIgnoreCase(key.dataSource))) {
				isEqual = true;
			}
		}

		return isEqual;

	}

	/**
	 * The hash is the sum of the two string lengths, which stays consistent with equals because
	 * equalsIgnoreCase only matches strings of equal length. For example, value "Depth" with
	 * source "csv" gives 5 + 3 = 8.
	 */
	public int hashCode() {
		int code = -1;
		if (value != null) {
			code = value.length() + dataSource.length();
		} else {
			code = (dataSource.length());
		}
		return code;
	}

	public String toString(){
		String displayStr = null;
		if (value != null) {
			displayStr = value;
		}else{
			displayStr = dataSource;
		}

		return displayStr;
	}
}
