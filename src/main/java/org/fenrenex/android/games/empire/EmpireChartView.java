/*
 * Builds a line chart of per-player statistics from the current game model and hands it out as a
 * full-screen vertical layout. The constructor reads the model from the activity's game
 * application and turns each player's stat lists into chart series. It then builds a renderer
 * whose per-series colors and point styles come from the static arrays, and wraps the chart in a
 * view added to the layout. getView returns that layout, which is built once.
 */
package org.fenrenex.android.games.empire;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.games.empire.model.EmpireModel;

public class EmpireChartView implements ViewSupplier {

	private static final int[] CITY_COLORS = new int[] { Color.BLUE, Color.RED };
	private static final PointStyle CITY_STYLES = PointStyle.DIAMOND;
	private static final int[] UNIT_COLORS = new int[] { Color.CYAN, 0xffffa500 };
	private static final PointStyle UNIT_STYLES = PointStyle.SQUARE;

	/**
	 * Entry order matters: the first two colors and styles pair with the city series and the last
	 * two with the unit series, because the city loop below runs before the unit loop. With two
	 * players, index 2 pairs with the unit series of player 0.
	 */
	private static final int[] ALL_COLORS = new int[] { CITY_COLORS[0], CITY_COLORS[1], UNIT_COLORS[0], UNIT_COLORS[1] };
	private static final PointStyle[] ALL_STYLES = new PointStyle[] { CITY_STYLES, CITY_STYLES, UNIT_STYLES, UNIT_STYLES };

	private final EmpireModel model;

	private final LinearLayout layout;

	public EmpireChartView(FenreNexActivity activity) {
		model = (EmpireModel) activity.getGameApplication().getGameModel();
		layout = new LinearLayout(activity);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		ResourceHelper resourceHelper = new ResourceHelper(activity);

		int playerCount = model.getPlayerCount();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Stat kind 1 fills the series labelled by the legend_cities_<card> string, and in the
		// next loop kind 0 fills legend_units_<card>. Each point's x is its position in the list,
		// so stats [3, 5, 4] become (0,3), (1,5), (2,4).
		for (int card = 0; card < playerCount; card++) {
			List<Integer> stats = model.getStats(card, 1);
			XYSeries series = new XYSeries(resourceHelper.getString("legend_cities_" + card));
			int len = stats.size();
			for (int i = 0; i < len; i++) {
				series.add(i, stats.get(i).doubleValue());
			}
			dataset.a(series);
		}
		for (int card = 0; card < playerCount; card++) {
			List<Integer> stats = model.getStats(card, 0);
			XYSeries series = new XYSeries(resourceHelper.getString("legend_units_" + card));
			int len = stats.size();
			for (int i = 0; i < len; i++) {
				series.add(i, stats.get(i).doubleValue());
			}
			dataset.a(series);
		}

		// One series renderer is made per entry of ALL_COLORS, not per player, so the four entries
		// line up with the series only when playerCount is 2.
		XYMultipleSeriesRenderer renderer = createRenderer(ALL_COLORS, ALL_STYLES);
		LineChart chart = new LineChart(dataset, renderer);
		GraphicalView chartView = new GraphicalView(activity, chart);
		chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(chartView);
	}

	private XYMultipleSeriesRenderer createRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		configureRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Reads resources from layout, so it can only run after the constructor has assigned layout.
	 * dip holds the result for 4 and is reused for every series renderer, and doubled in the call
	 * to f.
	 */
	private void configureRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		Resources resources = layout.getResources();
		int dip = ResourceHelper.dipToPixels(resources, 4);
		renderer.e((float) ResourceHelper.dipToPixels(resources, 16));
		renderer.a((float) ResourceHelper.dipToPixels(resources, 20));
		renderer.b((float) ResourceHelper.dipToPixels(resources, 15));
		renderer.c((float) ResourceHelper.dipToPixels(resources, 15));
		renderer.f((float) (2 * dip));
		renderer.setMargins(new int[] { 20, 30, 15, 20 });
		int length = colors.length;
		// styles is indexed alongside colors, so it must be at least as long as colors.
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.a(colors[i]);
			r.setPointStyle(styles[i]);
			r.a((float) dip);

			renderer.a(r);
		}
	}

	/**
	 * Returns the same layout on every call; the chart data is fixed at construction and is not
	 * read from the model again.
	 */
	@Override
	public View getView() {
		return layout;
	}

}
