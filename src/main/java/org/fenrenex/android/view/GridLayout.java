package org.fenrenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout that arranges its visible children in a single row of equally wide columns.
 * <p>
 * The column width is determined by the widest child, or, if the width of the layout is fixed,
 * by the available width divided by the number of visible children.
 */
public class GridLayout extends ViewGroup {
    
    private int columnCount; 
    
    /**
     * Constructor for grid layouts.
     */
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for grid layouts.
     */
    public GridLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int width = 0;
        int height = 0;
        int childCount = getChildCount();
        
        // Measuring needs at least one visible child, because theCount is a divisor below.
        int theCount = countVisibleChildren();
        
        // unless both dimensions are fixed, measure all child-items and use the largest
        // child-dimensions for the layout
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // only include visible elements
                if (child.getVisibility() != View.GONE) {
                    // Each child is offered an equal share under the parent's width mode, and the
                    // height spec is passed on unchanged. For example, AT_MOST 300 with 3 visible
                    // children gives each child AT_MOST 100.
                    child.measure(MeasureSpec.makeMeasureSpec(widthSize / theCount, widthMode), heightMeasureSpec);
                    width = Math.max(width, child.getMeasuredWidth());
                    height = Math.max(height, child.getMeasuredHeight());
                }
            }
            // All columns take the widest child's width; a widest child of 80 with 3 columns gives
            // 240.
            width *= theCount;
        }
        
        // if parent-width is set, fix size of grid and adjust child-widths
        if (widthMode == MeasureSpec.EXACTLY) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // only include visible elements
                if (child.getVisibility() != View.GONE) {
                    // Second pass forces each child to exactly its share. Integer division drops
                    // the remainder, e.g. 301 / 3 gives 100 with one pixel left unused.
                    child.measure(MeasureSpec.makeMeasureSpec(widthSize / theCount, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            }
            width = widthSize; 
        }
        // if parent-height is set, fix size of grid
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        // Nothing is placed when every child is GONE.
        int theCount = countVisibleChildren();
        if (theCount > 0) {
            // The division is done on ints before the float conversion, so the width is always
            // whole: 301 / 3 gives 100.0.
            float itemWidth = (right - left) / theCount;
            int height = bottom - top;
            int childCount = getChildCount();
            int pos = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    int beginX = (int) (itemWidth * pos);
                    // Every column spans the full height, with its top at this layout's top edge.
                    child.layout(beginX, 0, beginX + (int) itemWidth, height);
                    pos++;
                }
            }
        }
    }
    
    /**
     * INVISIBLE children still count and keep an empty column; only GONE ones are skipped.
     */
    private int countVisibleChildren() {
        int childCount = getChildCount();
        int theCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // only include visible elements that take part in layouting
            if (child.getVisibility() != View.GONE) {
                theCount++;
            }
        }
        return theCount;
    }
    
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

}
