/*
 * A Dialog base that tracks, while it is started, its place on the owner activity's dialog stack
 * and in the application's test runner. onStart pushes the dialog and marks it current; onStop
 * removes it and hands "current" to whatever dialog is now on top. Every setContentView variant
 * records the content view, which getContentView, getContentId and applyTypeface then read.
 * Options menu creation can be handed to the owner activity. The hint button in the content
 * reflects recording or purchase state whenever refresh is called.
 */
package org.fenrenex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;

/**
 * Dialog owned by a FenreNexActivity that registers itself with the activity while it is shown.
 */
public class GameDialog extends Dialog {

    private final GameApplication application;

    private View contentView;

    /**
     * -1 means no explicit id was set, so getContentId falls back to the content view's own id.
     */
    private int contentId = -1;

    public GameDialog(FenreNexActivity activity, int theme) {
        super(activity, theme);
        this.application = activity.getGameApplication();
        setOwnerActivity(activity);
    }


    /**
     * Requires a content view to be set first. Otherwise the walk starts from null and changes
     * nothing.
     */
    protected void applyTypeface(Typeface typeface) {
        applyTypeface(getContentView(), typeface);
    }

    /**
     * Recurses through view groups and sets the typeface on each TextView, which includes Buttons.
     * Other views are left as they are.
     */
    private void applyTypeface(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
        }
    }

    public FenreNexActivity getActivity() {
        // The cast holds because the constructor sets a FenreNexActivity as the owner.
        return (FenreNexActivity) getOwnerActivity();
    }


    public String getDialogName() {
        return getClass().getSimpleName();
    }


    @Override
    protected void onStart() {
        // Registers with the activity and the test runner before the superclass start.
        getActivity().pushDialog(this);
        application.getTestRunner().setDialog(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // On stop the current dialog in the test runner becomes the activity's remaining top
        // dialog, or null when none is left.
        getActivity().dismissDialog(this);
        application.getTestRunner().setDialog(getActivity().getTopDialog());
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root and then passing the view on means this overload also gets
        // the long-click listener from setContentView(View).
        View view = inflater.inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
        // A long press on the content view generates a report and consumes the press only when
        // showAdsOnExit returns true. Otherwise it returns false and the press goes on to normal
        // handling.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FenreNexActivity activity = getActivity();
                if (activity.getGameApplication().showAdsOnExit()) {
                    activity.generateReport();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the single-argument overload, this one records the view but attaches no
        // long-click listener.
        super.setContentView(view, params);
        this.contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public int getContentId() {
        // With no explicit id, this requires a content view to have been set.
        return contentId == -1 ? contentView.getId() : contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only for ad-free or extended applications, and only while an owner is set, does the menu
        // come from the activity. Creation is followed by preparation, and a false from creation
        // skips preparation.
        if (application.isAdRemoved() || application.isExtended()) {
            Activity ownerActivity = getOwnerActivity();
            if (ownerActivity != null) {
                boolean b = ownerActivity.onCreateOptionsMenu(menu);
                return b ? ownerActivity.onPrepareOptionsMenu(menu) : false;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean isTopDialog() {
        return getActivity().getTopDialog() == this;
    }

    /**
     * Does nothing if the content has no g4a_hintButton. Recording enabled shows the plain hint
     * background, a purchasable hint shows the in-cart background, and otherwise the button is
     * made INVISIBLE, so it keeps its space.
     */
    protected void updateHintButton() {
        ImageButton hintButton = (ImageButton) findViewById(R.id.g4a_hintButton);
        if (hintButton != null) {
            FenreNexActivity activity = getActivity();
            GameApplication application = activity.getGameApplication();
            if (activity.isRecordingEnabled()) {
                hintButton.setBackgroundResource(R.drawable.g4a_button_hint);
                hintButton.setVisibility(View.VISIBLE);
                hintButton.setEnabled(true);
            } else if (application.canBuyHint()) {
                hintButton.setBackgroundResource(R.drawable.g4a_button_hint_in_cart);
                hintButton.setVisibility(View.VISIBLE);
                hintButton.setEnabled(true);
            } else {
                hintButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void refresh() {
        updateHintButton();
    }

    protected GameApplication getApplication() {
        return this.application;
    }
}
