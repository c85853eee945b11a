/*
 * Types queued text into a terminal-style box at the bottom of the screen, one character at a
 * time, while a looping beep plays. addMessage adds to a first-in, first-out queue and starts it
 * if nothing is running. showNextMessage waits for the message's delay, then onTypeTick starts the
 * beep and calls typeChar. typeChar reposts itself every 50 ms until the text is done, then pauses
 * the beep and takes the next message. currentText stays non-null from the moment a message is
 * taken until it is finished, so only one typing chain runs at a time. Subclasses provide the
 * TutorialListener callbacks and queue text through the add methods.
 */
package org.fenrenex.android.games.empire.tutorial;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.support.ResourceHelper;

/**
 * Provides the ability to show generic messages with an "old terminal"
 * animation.
 */
public abstract class MessagePanel implements TutorialListener {

    private final RelativeLayout root;

    /**
     * Started and then paused at once so that later start calls resume it. It loops at one tenth
     * volume while characters appear and is freed by release.
     */
    private final MediaPlayer beep;

    private final TextView textView;

    /**
     * Messages waiting their turn, in arrival order, always taken from the front.
     */
    private final List<Message> queue;

    /**
     * The text being typed or waiting out its delay, or null when idle. addMessage starts the
     * queue only while this is null.
     */
    private String currentText;

    /**
     * Index in currentText of the next character to append.
     */
    private int charIndex;

    protected final Resources resources;

    /**
     * Counts running typing chains. The beep starts when the count goes from 0 to 1, and the
     * message is finished only when it drops back to 0.
     */
    private int typingDepth;

    /** Set once the beep is released; typing then stops. */
    private boolean released;

    public MessagePanel(FenreNexActivity activity) {
        EmpireApplication app = (EmpireApplication) activity.getGameApplication();
        root = new RelativeLayout(activity);
        resources = activity.getResources();
        LinearLayout hostLayout = new LinearLayout(activity);
        hostLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layout = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The box is inset 80 dp from each side and pinned to the bottom of the root.
        layout.leftMargin = layout.rightMargin = ResourceHelper.dipToPixels(resources, 80);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        hostLayout.setLayoutParams(layout);

        hostLayout.setBackgroundResource(R.drawable.g4a_border_darker_inner);
        root.addView(hostLayout);
        textView = new TextView(activity);
        textView.setTypeface(app.getTypeface());

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.f);
        int margin = ResourceHelper.dipToPixels(resources, 4);
        textLayout.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(textLayout);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setMinLines(1);
        textView.setTextColor(0xFF68D288);
        hostLayout.addView(textView);

        beep = MediaPlayer.create(activity, R.raw.beep);
        beep.setLooping(true);
        beep.setVolume(0.1f, 0.1f);
        beep.start();
        beep.pause();
        queue = new ArrayList<Message>();
    }

    public ViewGroup getRoot() {
        return root;
    }

    /**
     * Frees the beep when the game view is disposed. Messages still queued or being typed are
     * dropped.
     */
    public void release() {
        released = true;
        queue.clear();
        beep.release();
    }

    /**
     * A lone newline is never typed. When its tick comes 500 ms after the previous text finishes,
     * the box is cleared and the next message begins, so the text before a pause stays readable
     * for that long.
     */
    public void addPause() {
        addMessage("\n", 500);

    }

    public void addMessageResource(int resId) {
        addMessage(resources.getString(resId), 500);
    }

    /**
     * Messages added while another is being typed only queue. typeChar picks them up when the
     * current text ends.
     */
    public void addMessage(String message, long delay) {
        Message msg = new Message(message, delay);
        queue.add(msg);

        if (currentText == null) {
            showNextMessage();
        }
    }

    private void showNextMessage() {
        if (!queue.isEmpty()) {
            Message msg = queue.remove(0);
            currentText = msg.text;
            charIndex = 0;
            // The delay comes before the first character. currentText is already set here, so
            // messages added during the wait do not start a second chain.
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTypeTick();
                }
            }, msg.delay);
        }
    }

    private synchronized void onTypeTick() {
        if (released) {
            return;
        } else if (currentText == null) {
            textView.setText("");
            currentText = null;
            showNextMessage();
        } else if (currentText.equals("\n")) {
            textView.setText("");
            currentText = null;
            showNextMessage();
        } else {
            // The beep starts only on the first tick of a chain, not for every message.
            if (typingDepth++ == 0) {
                beep.start();
            }
            typeChar();
        }
    }

    private void typeChar() {
        if (released) {
            return;
        }
        // Appends exactly one character. For "Hi" with a delay of 500, H appears at 500 ms and i
        // at 550 ms.
        textView.append(currentText.substring(charIndex, charIndex + 1));
        charIndex++;
        if (charIndex < currentText.length()) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    typeChar();
                }
            }, 50);
        } else {
            // At the end of the text, a space separates it from the next message added to the same
            // box. The beep is paused before the next message's delay starts.
            typingDepth--;
            if (typingDepth == 0) {
                textView.append(" ");
                currentText = null;
                beep.pause();
                showNextMessage();
            }
        }
    }

    private class Message {
        public String text;

        public long delay;

        public Message(String text, long delay) {
            this.text = text;
            this.delay = delay;
        }
    }

}
