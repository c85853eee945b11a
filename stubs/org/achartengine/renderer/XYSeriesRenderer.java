package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine: how one series is drawn.
 */
public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private PointStyle pointStyle;
    private float lineWidth = 1;

    /**
     * Sets the colour of line, markers and legend entry.
     */
    public void a(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    /**
     * Sets the line width in px.
     */
    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getColor() {
        return color;
    }

    /**
     * The marker style, or null for none.
     */
    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
