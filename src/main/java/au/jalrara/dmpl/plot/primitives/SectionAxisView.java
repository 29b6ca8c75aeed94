/*
 * An axis view for a section plot panel that passes its panel, axis, section x-axis renderer and
 * justification unchanged to StandardAxisView and adds no behaviour.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.plot.layers.SectionPlotPanel;

public class SectionAxisView extends StandardAxisView {
	public SectionAxisView(SectionPlotPanel spp, PlotAxis plotAxis,
			SectionXAxisViewRenderer renderer, int justification) {
		super(spp, plotAxis, renderer, justification);
		
	}

}
