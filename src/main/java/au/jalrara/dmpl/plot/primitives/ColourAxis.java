package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.ColourTable;

import java.awt.Color;

/**
 * An axis whose values map to the colours of a ColourTable. The extent, after the transform
 * function, is split into numberColours() equal bands; a value takes the colour of its band,
 * so values at or beyond the ends take the first or last colour. The table is sampled from 0
 * to 1 across the bands, in reverse order when the axis is inverted.
 */
public class ColourAxis extends PlotAxis
{
    public static final String COLOUR_TABLE = "plot.axis.colour.table";

    public static final int DEFAULT_NUMBER_COLOURS = 256;

    protected ColourTable colourTable = new ColourTable();

    protected int numberColours = DEFAULT_NUMBER_COLOURS;

    /** The colours of the bands, made again when the table or the inversion changes. */
    private transient Color[] colours = null;

    private transient boolean coloursInverted = false;

    public ColourAxis()
    {
        this(0.0, 1.0);
    }

    public ColourAxis(double l, double u)
    {
        this(l, u, null, false);
    }

    public ColourAxis(double l, double u, ColourTable ct, boolean autoScale)
    {
        super(l, u, autoScale);
        setColourTable(ct);
    }

    public ColourAxis(AxisExtent e, ColourTable ct, boolean autoScale)
    {
        this(e.getLower(), e.getUpper(), ct, autoScale);
    }

    /**
     * @param n the number of colours; 0 or less keeps DEFAULT_NUMBER_COLOURS
     */
    public ColourAxis(AxisExtent e, ColourTable ct, int n, boolean inverted, boolean autoScale)
    {
        this(e, ct, autoScale);
        if (n > 0)
            numberColours = n;
        setInverted(inverted);
    }

    public ColourTable getColourTable()
    {
        return colourTable;
    }

    /**
     * A null table sets the default table.
     */
    public void setColourTable(ColourTable ct)
    {
        ColourTable old = colourTable;
        colourTable = (ct == null) ? new ColourTable() : ct;
        colours = null;
        changes.firePropertyChange(COLOUR_TABLE, old, colourTable);
    }

    public int numberColours()
    {
        return numberColours;
    }

    /**
     * The colours of the bands from the lower to the upper end of the axis. The same array,
     * holding the same Color objects, is returned until the table or the inversion changes.
     */
    public Color[] getColourArray()
    {
        if (colours == null || coloursInverted != isInverted()) {
            double[] vals = new double[numberColours];
            for (int i = 0; i < numberColours; i++)
                vals[i] = (numberColours == 1) ? 0.0 : (double) i / (numberColours - 1);
            coloursInverted = isInverted();
            colours = colourTable.getColourArray(vals, coloursInverted);
        }
        return colours;
    }

    /**
     * The index in getColourArray() of the band holding v; NaN gives 0.
     */
    public int getColourIndex(double v)
    {
        double tlower = transformFunction.forward(getLower());
        double trange = transformFunction.forward(getUpper()) - tlower;
        double f = (transformFunction.forward(v) - tlower) / trange;
        if (Double.isNaN(f) || f <= 0.0)
            return 0;
        return (int) Math.min(numberColours - 1, f * numberColours);
    }

    public Color getColour(double v)
    {
        return getColourArray()[getColourIndex(v)];
    }
}
