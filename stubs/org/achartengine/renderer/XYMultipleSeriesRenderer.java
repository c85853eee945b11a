package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine: how a whole chart is drawn. Sizes are in px; margins are top, left,
 * bottom, right. The title sizes are kept, but the stand-in's charts carry no titles to draw.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private float chartTitleTextSize = 15;
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float pointSize = 3;
    private int[] margins = new int[] { 20, 30, 10, 20 };

    /** Sets the chart title text size. */
    public void a(float size) {
        chartTitleTextSize = size;
    }

    /** Sets the axis label text size. */
    public void b(float size) {
        labelsTextSize = size;
    }

    /** Sets the legend text size. */
    public void c(float size) {
        legendTextSize = size;
    }

    /** Sets the axis title text size. */
    public void e(float size) {
        axisTitleTextSize = size;
    }

    /** Sets the width of the point markers. */
    public void f(float size) {
        pointSize = size;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /**
     * Adds the renderer of the next series.
     */
    public void a(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public float getPointSize() {
        return pointSize;
    }

    public int[] getMargins() {
        return margins;
    }
}
