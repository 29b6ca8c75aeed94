package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.DoubleSpinner;
import au.jalrara.app.ui.IntegerSpinner;
import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Rectangular grid property sheet.
 * 
 * <p>
 * Edits the origin, cell size, cell counts and rotation of a
 * GeoRectangularGrid, and mirrors property changes of the grid.
 * </p>
 */
public class RectangularGridPropertySheet extends PropertySheet implements
	PropertyChangeListener
{

    /**
     * Fraction of a grid cell the origin moves per spinner step.
     */
    private double gridFraction = 0.2;

    /**
     * Grid instance to mirror UI against.
     */
    private GeoRectangularGrid grid = null;

    /**
     * X component of the grid origin.
     */
    private DoubleSpinner xSpin = new DoubleSpinner(0f, 10,
	    "X component of the grid origin (bottom left).") {

	public double incrementValue(double value)
	{
	    // One step moves the origin 0.2 of a cell along the grid's first axis, so with a rotated
	    // grid both X and Y change.
	    GeoPoint ij = new GeoPoint(gridFraction, 0.0);
	    GeoPoint xy = grid.unvalidatedIJtoXY(ij);
	    value = xy.getX();
	    // The grid gets the unclamped point; the limits below only bound the value shown in the
	    // spinner.
	    grid.setOrigin(xy);
	    return value > maximumValue ? maximumValue : value;
	}

	public double decrementValue(double value)
	{
	    GeoPoint ij = new GeoPoint(-gridFraction, 0.0);
	    GeoPoint xy = grid.unvalidatedIJtoXY(ij);
	    value = xy.getX();
	    // The grid gets the unclamped point; the minimum only bounds the value shown in the
	    // spinner.
	    grid.setOrigin(xy);
	    return value < minimumValue ? minimumValue : value;
	}
    };

    /**
     * Y component of the grid origin.
     */
    private DoubleSpinner ySpin = new DoubleSpinner(0f, 10,
	    "Y component of the grid origin (bottom left).") {

	public double incrementValue(double value)
	{
	    GeoPoint ij = new GeoPoint(0.0, gridFraction);
	    GeoPoint xy = grid.unvalidatedIJtoXY(ij);
	    value = xy.getY();
	    grid.setOrigin(xy);
	    return value > maximumValue ? maximumValue : value;
	}

	public double decrementValue(double value)
	{
	    GeoPoint ij = new GeoPoint(0.0, -gridFraction);
	    GeoPoint xy = grid.unvalidatedIJtoXY(ij);
	    value = xy.getY();
	    grid.setOrigin(xy);
	    return value < minimumValue ? minimumValue : value;
	}
    };

    /**
     * Number of cells along the E1 axis.
     */
    private IntegerSpinner e1Spin = new IntegerSpinner(0, 5,
	    "Number of cells along the E1 axis.") {

	public int incrementValue(int value)
	{
	    value++;
	    value = value > maximumValue ? maximumValue : value;
	    // The spinner shows cells and the grid stores one more; 4 cells sets E1 to 5. The minimum
	    // of 1 keeps E1 at 2 or more.
	    grid.setE1(value + 1);
	    return value;
	}

	public int decrementValue(int value)
	{
	    value--;
	    value = value < minimumValue ? minimumValue : value;
	    grid.setE1(value + 1);
	    return value;
	}
    };

    /**
     * Number of cells along the E2 axis.
     */
    private IntegerSpinner e2Spin = new IntegerSpinner(0, 5,
	    "Number of cells along the E2 axis.") {

	public int incrementValue(int value)
	{
	    value++;
	    value = value > maximumValue ? maximumValue : value;
	    // The spinner shows cells and the grid stores one more; 4 cells sets E2 to 5. The minimum
	    // of 1 keeps E2 at 2 or more.
	    grid.setE2(value + 1);
	    return value;
	}

	public int decrementValue(int value)
	{
	    value--;
	    value = value < minimumValue ? minimumValue : value;
	    grid.setE2(value + 1);
	    return value;
	}
    };

    /**
     * Grid cell width.
     */
    private DoubleSpinner dxSpin = new DoubleSpinner(0f, 10,
	    "Grid cell width.") {

	public double incrementValue(double value)
	{
	    // Width doubles or halves per step, e.g. 0.5, 1.0, 2.0. The value is capped before the
	    // grid gets it, so the grid and the display agree.
	    value *= 2f;
	    value = value > maximumValue ? maximumValue : value;
	    grid.setDx(value);
	    return value;
	}

	public double decrementValue(double value)
	{
	    value /= 2f;
	    grid.setDx(value);
	    return value < minimumValue ? minimumValue : value;
	}
    };

    /**
     * Grid cell height.
     */
    private DoubleSpinner dySpin = new DoubleSpinner(0f, 10,
	    "Grid cell height.") {

	public double incrementValue(double value)
	{
	    // Height doubles or halves per step, e.g. 0.5, 1.0, 2.0. The value is capped before the
	    // grid gets it, so the grid and the display agree.
	    value *= 2f;
	    value = value > maximumValue ? maximumValue : value;
	    grid.setDy(value);
	    return value;
	}

	public double decrementValue(double value)
	{
	    value /= 2f;
	    grid.setDy(value);
	    return value < minimumValue ? minimumValue : value;
	}
    };

    /**
     * Grid rotation angle.
     */
    private DoubleSpinner rotSpin = new DoubleSpinner(0f, 10,
	    "Grid rotation angle in degrees (0 degrees is east).") {

	public double incrementValue(double value)
	{
	    // One degree per step; the grid receives the unclamped angle.
	    value += 1f;
	    grid.setRotation(value);
	    return value > maximumValue ? maximumValue : value;
	}

	public double decrementValue(double value)
	{
	    value -= 1f;
	    grid.setRotation(value);
	    return value < minimumValue ? minimumValue : value;
	}
    };

    /**
     * Create a rectangular grid property sheet.
     * 
     * @param grid
     *            property sheet mirrors this.
     */
    public RectangularGridPropertySheet(GeoRectangularGrid grid)
    {
	super("Rectangular");
	this.grid = grid;

	// The grid must be non-null. From here on, grid changes made elsewhere update these spinners.
	grid.addPropertyChangeListener(this);

	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	// Min sizes for dx and dy
	dxSpin.setMinimumValue(0.0);
	dySpin.setMinimumValue(0.0);
	// Min dims for e1 and e2
	e1Spin.setMinimumValue(1);
	e2Spin.setMinimumValue(1);

	// Layout
	setLayout(gbl);
	// Labels occupy rows 0, 2, 4 and 6 across the full width; their spinners sit on the odd row
	// below.
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(0, 4, 2, 4);
	add(new JLabel("Grid origin coordinate"), gbc);
	gbc.gridy += 2;
	add(new JLabel("Cell width and height"), gbc);
	gbc.gridy += 2;
	add(new JLabel("Number of cells along E1 and E2 axes"), gbc);
	gbc.gridy += 2;
	add(new JLabel("Grid rotation angle (degrees)"), gbc);

	// Spinners
	gbc.insets = new Insets(0, 4, 6, 4);
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	gbc.gridx = 1;
	gbc.gridy = 1;
	add(xSpin, gbc);
	gbc.gridy += 2;
	add(dxSpin, gbc);
	gbc.gridy += 2;
	add(e1Spin, gbc);
	// Rotation has no Y partner, so it spans the rest of the row.
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.gridy += 2;
	add(rotSpin, gbc);
	gbc.weightx = 1f;

	gbc.gridy = 1;
	gbc.gridx = 2;
	add(ySpin, gbc);
	gbc.gridy += 2;
	add(dySpin, gbc);
	gbc.gridy += 2;
	add(e2Spin, gbc);

    }

    /**
     * Restore the current field settings to the spinner widgets.
     */
    public void restoreSettings()
    {
	GeoPoint origin = grid.getOrigin();
	xSpin.setValue(origin.getX());
	ySpin.setValue(origin.getY());
	// The reverse of the +1 in the spinners, so the display shows cells, not E1/E2.
	e1Spin.setValue(grid.getE1() - 1);
	e2Spin.setValue(grid.getE2() - 1);
	dxSpin.setValue(grid.getDx());
	dySpin.setValue(grid.getDy());
	rotSpin.setValue(grid.getRotation());
    }

    /**
     * Apply the settings.
     * 
     * @throws PropertyException
     *             not thrown by this implementation.
     */
    public void applySettings() throws PropertyException
    {
	// Fields the user did not change keep the grid's values.
	GeoPoint origin = new GeoPoint();
	origin.setLocation(GridPropertyEditor.edited(xSpin, grid.getOrigin().getX()),
		GridPropertyEditor.edited(ySpin, grid.getOrigin().getY()));
	grid.setOrigin(origin);

	grid.setE1(e1Spin.getValue() + 1);
	grid.setE2(e2Spin.getValue() + 1);
	grid.setDx(GridPropertyEditor.edited(dxSpin, grid.getDx()));
	grid.setDy(GridPropertyEditor.edited(dySpin, grid.getDy()));
	grid.setRotation(GridPropertyEditor.edited(rotSpin, grid.getRotation()));
    }

    /**
     * Mirror grid property changes in the spinner widgets.
     * 
     * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent e)
    {
	String prop = e.getPropertyName();
	if (prop.equals("xy.grid.origin"))
	{
	    // The event values must be a GeoPoint for the origin, Double for dx, dy and rotation, and
	    // Integer for e1 and e2, or the casts throw ClassCastException.
	    GeoPoint origin = (GeoPoint) e.getNewValue();
	    xSpin.setValue(origin.getX());
	    ySpin.setValue(origin.getY());
	} else if (prop.equals("rect.grid.dx"))
	{
	    dxSpin.setValue(((Double) e.getNewValue()).doubleValue());
	} else if (prop.equals("rect.grid.dy"))
	{
	    dySpin.setValue(((Double) e.getNewValue()).doubleValue());
	} else if (prop.equals("rect.grid.rotation"))
	{
	    rotSpin.setValue(((Double) e.getNewValue()).doubleValue());
	} else if (prop.equals("xy.grid.e1"))
	{
	    e1Spin.setValue(((Integer) e.getNewValue()).intValue() - 1);
	} else if (prop.equals("xy.grid.e2"))
	{
	    e2Spin.setValue(((Integer) e.getNewValue()).intValue() - 1);
	}

    }
}
