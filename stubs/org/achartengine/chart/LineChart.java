/*
 * Draws each series as a line with optional markers, over axes whose ranges come from the data
 * rounded out to whole tick steps, with a wrapped legend below. Unlike AChartEngine's LineChart,
 * this stub draws no chart title and no axis titles, even though the renderer keeps their text
 * sizes.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Locale;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine: a line chart. Each series is a line through its points with a marker
 * at each, over labelled x and y axes whose ranges round the data out to whole tick steps, with a
 * legend of the series titles below. Series beyond the renderers are drawn grey without markers.
 */
public class LineChart {

    private static final int AXIS_COLOR = Color.LTGRAY;
    private static final int TICKS = 5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Draws the chart into the given rectangle.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = renderer.getMargins();
        int seriesCount = dataset.getSeriesCount();

        // data bounds, widened to whole tick steps
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = minY = 0;
            maxX = maxY = 1;
        }
        double stepX = step(minX, maxX);
        double stepY = step(minY, maxY);
        minX = Math.floor(minX / stepX) * stepX;
        maxX = Math.max(Math.ceil(maxX / stepX) * stepX, minX + stepX);
        minY = Math.floor(minY / stepY) * stepY;
        maxY = Math.max(Math.ceil(maxY / stepY) * stepY, minY + stepY);

        paint.setAntiAlias(true);
        paint.setTextSize(renderer.getLegendTextSize());
        float legendLine = renderer.getLegendTextSize() * 2;
        float legendRow = renderer.getLegendTextSize() * 1.5f;
        float left = x + margins[1];
        float right = x + width - margins[3];

        // legend entries flow left to right and wrap into rows
        float[] entryX = new float[seriesCount];
        int[] entryRow = new int[seriesCount];
        float cursor = left;
        int rows = seriesCount > 0 ? 1 : 0;
        for (int s = 0; s < seriesCount; s++) {
            float entryWidth = legendLine + paint.measureText(" " + dataset.getSeriesAt(s).getTitle()) + legendLine / 2;
            if (cursor + entryWidth > right && cursor > left) {
                cursor = left;
                rows++;
            }
            entryX[s] = cursor;
            entryRow[s] = rows - 1;
            cursor += entryWidth;
        }
        float legendTop = y + height - margins[2] - rows * legendRow;

        // plot area, leaving room for the axis labels
        paint.setTextSize(renderer.getLabelsTextSize());
        float labelWidth = 0;
        for (double v = minY; v <= maxY + stepY / 2; v += stepY) {
            labelWidth = Math.max(labelWidth, paint.measureText(format(v)));
        }
        float labelGap = renderer.getLabelsTextSize() / 3;
        float plotLeft = left + labelWidth + labelGap;
        float plotTop = y + margins[0] + renderer.getLabelsTextSize() / 2;
        float plotRight = right - paint.measureText(format(maxX)) / 2;
        float plotBottom = legendTop - renderer.getLabelsTextSize() - 2 * labelGap;
        float scaleX = (float) ((plotRight - plotLeft) / (maxX - minX));
        float scaleY = (float) ((plotBottom - plotTop) / (maxY - minY));

        // axes, ticks and labels
        paint.setColor(AXIS_COLOR);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (double v = minX; v <= maxX + stepX / 2; v += stepX) {
            float px = plotLeft + (float) (v - minX) * scaleX;
            canvas.drawLine(px, plotBottom, px, plotBottom + labelGap, paint);
            canvas.drawText(format(v), px, plotBottom + labelGap + renderer.getLabelsTextSize(), paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (double v = minY; v <= maxY + stepY / 2; v += stepY) {
            float py = plotBottom - (float) (v - minY) * scaleY;
            canvas.drawLine(plotLeft - labelGap / 2, py, plotLeft, py, paint);
            canvas.drawText(format(v), plotLeft - labelGap, py + renderer.getLabelsTextSize() / 3, paint);
        }

        // series and legend
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : null;
            int color = r != null ? r.getColor() : Color.GRAY;
            PointStyle style = r != null ? r.getPointStyle() : null;
            paint.setColor(color);
            paint.setStrokeWidth(r != null ? r.getLineWidth() : 1);

            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = plotLeft + (float) (series.getX(i) - minX) * scaleX;
                float py = plotBottom - (float) (series.getY(i) - minY) * scaleY;
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(line, paint);
            for (int i = 0; i < series.getItemCount(); i++) {
                drawPoint(canvas, paint, style, plotLeft + (float) (series.getX(i) - minX) * scaleX,
                        plotBottom - (float) (series.getY(i) - minY) * scaleY);
            }

            float ly = legendTop + entryRow[s] * legendRow + legendRow / 2;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(entryX[s], ly, entryX[s] + legendLine, ly, paint);
            drawPoint(canvas, paint, style, entryX[s] + legendLine / 2, ly);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(renderer.getLegendTextSize());
            canvas.drawText(" " + series.getTitle(), entryX[s] + legendLine, ly + renderer.getLegendTextSize() / 3, paint);
        }
    }

    private void drawPoint(Canvas canvas, Paint paint, PointStyle style, float px, float py) {
        if (style == null) {
            return;
        }
        float half = renderer.getPointSize() / 2;
        paint.setStyle(Paint.Style.FILL);
        // This stub draws only SQUARE and DIAMOND markers. AChartEngine's PointStyle also offers
        // others, such as CIRCLE, TRIANGLE and X, and draws them too.
        switch (style) {
        case SQUARE:
            canvas.drawRect(px - half, py - half, px + half, py + half, paint);
            break;
        case DIAMOND:
            Path diamond = new Path();
            diamond.moveTo(px, py - half);
            diamond.lineTo(px + half, py);
            diamond.lineTo(px, py + half);
            diamond.lineTo(px - half, py);
            diamond.close();
            canvas.drawPath(diamond, paint);
            break;
        }
    }

    /**
     * A step of 1, 2 or 5 times a power of ten that cuts the range into about {@link #TICKS} parts.
     */
    private static double step(double min, double max) {
        double range = max > min ? max - min : 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(range / TICKS)));
        double fraction = range / TICKS / magnitude;
        return (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
    }

    private static String format(double value) {
        // steps are added up in floating point, so whole numbers may arrive a hair off
        return Math.abs(value - Math.rint(value)) < 1e-9 ? Long.toString(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }
}
