package au.jalrara.dmpl.geom;

/**
 * A point with a text label, as edited on a PointEditDataLayer.
 */
public class PointLabel {

	GeoPoint point;

	String label;

	public PointLabel(GeoPoint point, String label) {
		this.point = point;
		this.label = label;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getX() {
		return point.getX();
	}

	public double getY() {
		return point.getY();
	}
}
