package au.jalrara.app.ui;

import java.awt.Graphics;
import java.util.Collection;

/**
 * A bar chart comprised of one or more component bar charts.
 */
public class StackedBarChart extends BarChart {


    /**
     * The components
     */
    protected Collection<BarChart> charts;


    /**
     * Construct a multi-chart from the specified collection.
     */
    public StackedBarChart(Collection<BarChart> charts) {
        // Keeps a reference to the caller's collection, so later changes to it are seen here.
        this.charts = charts;
    }



    public void draw(Graphics g) {

    }












}
