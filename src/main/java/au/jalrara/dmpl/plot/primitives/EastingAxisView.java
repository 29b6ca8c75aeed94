package au.jalrara.dmpl.plot.primitives;

import java.text.DecimalFormat;

/**
 * Renders an easting axis on the control
 */
public class EastingAxisView extends StandardAxisView {

    private DecimalFormat df = new DecimalFormat();

    private boolean showLabelExtension = false;

    /**
     * 
     * @param pp the owner plot
     * @param a the axis model
     * @param just an int representing the axis justification (top,bottom,left,right)
     */
    public EastingAxisView(PlotPanel pp, PlotAxis a, int just) {
        super(pp, a, HORIZONTAL, just);
        // Set default values
        df.setMaximumIntegerDigits(20);
        df.setDecimalSeparatorAlwaysShown(true);
        // "#0" prints whole numbers with no grouping, so values are floored first rather than
        // rounded.
        df.applyPattern("#0");
        title = ""; // No title at present
        units = ""; // units not shown
        setToolTipText("Eastings (metres)");
    }

    public void setLabelExtensions(boolean e) {
        showLabelExtension = e;
    }

    public boolean getLabelExtensions() {
        return showLabelExtension;
    }

    /**
     * Presents the value as an integer as floating point -ve numbers can come over as .xxxxx
     * 
     * @param value the axis value
     * @param scale the axis scale
     * @return the formatted axis value
     */
    protected String getMinorAxisLabel(double value, double scale) {
        double v = Math.abs(value);
        // Floors the absolute value, so -250.6 shows as 250, or 250mW with extensions on. The sign
        // is carried only by the suffix.
        String label = df.format(Math.floor(v));
        if (showLabelExtension) {
            // Zero takes the mE suffix.
            if (value < 0.0) {
                label += "mW";
            } else {
                label += "mE";
            }
        }

        return label;
    }

    /**
     * Presents the value as an integer as floating point -ve numbers can come over as .xxxxx
     * 
     * @param value the axis value
     * @param scale the axis scale
     * @return the formatted axis value
     */
    protected String getMajorAxisLabel(double value, double scale) {
        String label = "";
        if (showLabelExtension) {
            double v = Math.abs(value);
            label = df.format(Math.floor(v));
            if (value < 0.0) {
                label += "mW";
            } else {
                label += "mE";
            }
        } else {

            // Without extensions the sign is kept and the floor moves toward negative infinity, so
            // -250.6 becomes -251.
            label = df.format(Math.floor(value));
        }
        return label;
    }
}
