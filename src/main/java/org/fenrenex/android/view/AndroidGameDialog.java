/*
 * Displays a message line above a row of eight buttons and sends each button click to a listener
 * as an action. The buttons sit in a GridLayout inside a vertical LinearLayout, which shares a
 * FrameLayout with an invisible dummy button that holds the row at one button's height. Changing
 * the orientation through setOrientation re-applies layout params, so the message sits beside the
 * buttons when horizontal or above them when vertical. A click finds the button's index, clears
 * the message and fires the ListenerAdapter at that index in actions through the EventDispatcher.
 * The same dispatcher and adapters are exposed through Lookup.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.game.listener.EventDispatcher;
import org.fenrenex.game.listener.ListenerAdapter;
import org.fenrenex.game.listener.Lookup;

public class AndroidGameDialog extends LinearLayout implements ViewSupplier, Lookup {
    
    /**
     * Takes weight 1 in both orientations, so it fills whatever space the button area leaves.
     */
    private TextView messageView;
    
    private LinearLayout buttonLayout;
    
    private GridLayout buttonGrid;
    
    /**
     * Always eight buttons; the index of a button is the index of its action in actions.
     */
    private Button[] buttons;
    
    private Button dummyButton;
    
    private EventDispatcher listener;
    
    /**
     * Indexed in parallel with buttons; only the first actions.length buttons can fire anything.
     */
    private ListenerAdapter[] actions;
    
    public AndroidGameDialog(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }
    
    private void init(Context context) {
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addView(messageView);
        
        // One shared listener serves all eight buttons, and onButtonClicked tells them apart by
        // identity.
        OnClickListener buttonListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onButtonClicked(v);
            }
        };
        
        FrameLayout buttonContainer = new FrameLayout(context);
        
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        buttonGrid = new GridLayout(context);
        buttonGrid.setColumnCount(0);
        
        buttons = new Button[8];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(context);
            buttons[i].setOnClickListener(buttonListener);
            buttonGrid.addView(buttons[i]);
        }
        buttons[0].setText("Ok");
        buttonLayout.addView(buttonGrid);
        buttonContainer.addView(buttonLayout);
        
        // invisible one pixel wide button that gives the container the height of a button
        dummyButton = new Button(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Only the width is forced to one pixel; the measured height is kept. The
                // FrameLayout therefore stays one button tall even when every real button is GONE,
                // as it is after any setMessage call.
                setMeasuredDimension(1, getMeasuredHeight());
            }
        };
        dummyButton.setText("Dummy");
        dummyButton.setVisibility(INVISIBLE);
        dummyButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT, 0));
        buttonContainer.addView(dummyButton);
        
        addView(buttonContainer);
        
        updateLayout();
    }
    
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        if (messageView != null) {
            updateLayout();
        }
    }
    
    private void updateLayout() {
        // Horizontal: the message takes the remaining width and the buttons keep their natural
        // size beside it. Vertical: the message and button area span the full width, and the
        // wrap-content grid is centered by buttonLayout's CENTER_HORIZONTAL gravity.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            messageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 1));
            buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            
        }
        else {
            messageView.setGravity(Gravity.CENTER);
            messageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1));
            buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT));
            buttonGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }
    
    /**
     * Every call hides all eight buttons, including the initial "Ok" one, so a message is always
     * shown with no buttons. The requestLayout call lets the grid and container measure again.
     */
    public void setMessage(String text) {
        messageView.setText(text);
        hideButtonsFrom(0);
        requestLayout();
    }
    
    /**
     * Hides every button from index i to the end, using GONE so GridLayout leaves them out of its
     * column count.
     */
    private void hideButtonsFrom(int i) {
        for (; i < buttons.length; i++) {
            buttons[i].setVisibility(GONE);
        }
    }
    
    /**
     * Only the first actions.length buttons are compared. The message is cleared before the action
     * fires, so a message set while the action is handled is not wiped afterwards.
     */
    void onButtonClicked(Object sender) {
        for (int i = 0; i < actions.length; i++) {
            if (buttons[i] == sender) {
                clearMessage();
                listener.fire(actions[i]);
                break;
            }
        }
    }
    
    public void clearMessage() {
        setMessage("");
    }
    
    @Override
    public View getView() {
        return this;
    }

    @Override
    public EventDispatcher getDispatcher() {
        return listener;
    }

    @Override
    public ListenerAdapter getAdapter(int id) {
        // The id is a button index, giving the same adapter that clicking button id would fire.
        return actions[id];
    }
}
