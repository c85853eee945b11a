package org.achartengine.chart;

/**
 * Stand-in for AChartEngine: the marker drawn at each point of a series.
 */
public enum PointStyle {
    DIAMOND, SQUARE
}
