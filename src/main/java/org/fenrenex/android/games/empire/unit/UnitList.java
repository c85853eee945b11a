/*
 * Shows a horizontally scrolling row of unit tiles. Every constructor creates one LinearLayout
 * that holds the tiles. setUnits and setUnitTypes rebuild that row from scratch, adding one
 * LiveUnitView or BasicUnitView per list entry, each tagged with its list index. A click on a tile
 * reports that index to the registered UnitClickListener, and the caller maps it back into the
 * list it passed in.
 */
package org.fenrenex.android.games.empire.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

public class UnitList extends HorizontalScrollView implements
		View.OnClickListener {

	public interface UnitClickListener {

		public void onUnitClick(UnitList unitListView, int unitIndex);

	}

	private UnitClickListener listener;

	/**
	 * This is the scroll view's only direct child, since a HorizontalScrollView hosts a single
	 * child. The tiles are added here.
	 */
	private LinearLayout layout;

	public UnitList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public UnitList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public UnitList(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		this.layout = new LinearLayout(context);
		// Wrap-content width lets the row grow wider than the view, so it can scroll horizontally.
		this.layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		addView(layout);
	}

	public void setListener(UnitClickListener listener) {
		this.listener = listener;
	}

	public void setUnits(UnitBitmapCache imageSource, List<Unit> units) {
		final Context context = getContext();

		final ResourceHelper resourceHelper = new ResourceHelper(context);

		// Drops the previous tiles so that repeated calls replace the row instead of appending to
		// it.
		layout.removeAllViews();
		final int size = units.size();
		for (int i = 0; i < size; i++) {
			final Unit unit = units.get(i);
			final LiveUnitView view = new LiveUnitView(getContext());
			// configureView must run before setUnit. Its init call resets the tile to the blank
			// state, which would wipe out a unit that was set earlier.
			configureView(imageSource, resourceHelper, i, view);
			view.setUnit(unit);
		}
	}

	private void configureView(UnitBitmapCache imageSource,
			final ResourceHelper resourceHelper, int index,
			final BasicUnitView view) {
		view.init(imageSource);
		// Each tile has a fixed 72 by 54 size passed through toPixels. The base onDraw then
		// centres the icon within it.
		view.setLayoutParams(new LinearLayout.LayoutParams(resourceHelper
				.toPixels(72), resourceHelper.toPixels(54)));
		view.setClickable(true);
		view.setOnClickListener(this);
		// The index stored here is what onClick reports back to the listener.
		view.setTag(index);
		layout.addView(view);
	}

	public void setUnitTypes(UnitBitmapCache imageSource,
			List<UnitType> unitTypes) {
		final Context context = getContext();

		final ResourceHelper resourceHelper = new ResourceHelper(context);

		layout.removeAllViews();
		final int size = unitTypes.size();
		for (int i = 0; i < size; i++) {
			final UnitType unitType = unitTypes.get(i);
			final BasicUnitView view = new BasicUnitView(getContext());
			configureView(imageSource, resourceHelper, i, view);
			view.setUnitType(unitType);
		}
	}

	@Override
	public void onClick(View v) {
		final Object tag = v.getTag();
		// Views without an Integer tag are ignored, so only tiles created by configureView are
		// reported.
		if (tag != null && tag instanceof Integer) {
			listener.onUnitClick(this, (Integer) tag);
		}
	}
}
