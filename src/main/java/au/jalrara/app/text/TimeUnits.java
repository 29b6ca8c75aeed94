/*
 * Bundles a unit's name, numeric scale and integer type code, all given together through the one
 * constructor.
 */
package au.jalrara.app.text;

class TimeUnits {
	public String name;
	public double scale;
	int unitType;

	public TimeUnits(String name, double scale, int unitType) {
		this.name            = name;
		this.scale           = scale;
		this.unitType        = unitType;
	}
}
