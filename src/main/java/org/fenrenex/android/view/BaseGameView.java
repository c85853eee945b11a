/*
 * A ViewGroup base for game screens that draws through a SpriteManager and pauses the game for
 * timed waits. Drawing calls the subclass hook drawContent first, then the sprites on top, and any
 * sprite change triggers a redraw. startTimeout pauses the game; it resumes when the delay ends or
 * on the next touch, whichever comes first. showMessage adds one centered text sprite that grows
 * from zero to full size, and removeMessage takes it off again.
 */
package org.fenrenex.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.sprite.ScaleAnimation;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.support.Tooltip;
import org.fenrenex.marked.MarkedLifecycle;

public abstract class BaseGameView extends ViewGroup {

    private final FenreNexActivity activity;

    private final SpriteManager animationManager;

    private final MarkedLifecycle game;

    /**
     * True from startTimeout until the game is resumed by a touch or by the matching timeout
     * callback.
     */
    private boolean timeoutPending;

    private final Handler handler;

    /**
     * Static, so it is shared by every instance. Only the callback from the most recent
     * startTimeout in any view can resume the game.
     */
    private static int timeoutCounter = 0;

    private TextSprite messageText;

    public BaseGameView(FenreNexActivity activity, MarkedLifecycle game) {
        super(activity);
        this.activity = activity;
        this.game = game;
        this.animationManager = new SpriteManager(game);
        handler = new Handler();
        // a ViewGroup skips onDraw unless this is cleared
        setWillNotDraw(false);
        // Only onSpritesChanged reacts; the press, click, drag and drop callbacks are left empty
        // here.
        animationManager.addListener(new SpriteListener() {

            @Override
            public void onSpritePressed(Sprite sprite) {
            }

            @Override
            public void onSpriteClicked(Sprite sprite) {
            }

            @Override
            public void onSpriteReleased(Sprite sprite) {
            }

            @Override
            public void onDropped(Tooltip dragInfo) {
            }

            @Override
            public void onDragAborted(Sprite dragSprite) {
            }

            @Override
            public void onSpriteDragged(Sprite sourceSprite, int posX, int posY) {
            }

            @Override
            public void onSpritesChanged() {
                redraw();
            }
        });
    }

    protected void redraw() {
        invalidate();
    }

    public FenreNexActivity getActivity() {
        return activity;
    }
    
    protected MarkedLifecycle getGame() {
        return game;
    }

    public SpriteManager getAnimationManager() {
        return animationManager;
    }

    public void clearAnimations() {
        animationManager.clearActions();
    }

    protected AppSettings getOptions() {
        return activity.getGameApplication().getOptionsStore();
    }

    /**
     * The sprites are drawn after drawContent, so they always appear above the subclass content.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        animationManager.draw(canvas);
    }

    protected void drawContent(Canvas canvas) {
    }

    /**
     * A touch during a pending timeout resumes the game at once. Clearing the flag also makes the
     * later delayed callback do nothing. Returning true keeps the rest of the gesture coming to
     * this view.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (timeoutPending) {
            game.resume();
            timeoutPending = false;
        }
        animationManager.onTouchEvent(event);
        return true;
    }

    /**
     * A timeout of 0 does nothing. Integer.MAX_VALUE pauses with no delayed callback, so only a
     * touch resumes the game. Any other value is a delay in milliseconds. Example:
     * startTimeout(500) sets the counter to 1, and startTimeout(800) before 500 ms sets it to 2.
     * The first callback then sees 1 != 2 and is ignored, and the game resumes at 800 ms.
     */
    public void startTimeout(int timeout) {
        if (timeout == 0) {
            return;
        }
        game.pause();
        final int timeoutNumber = ++timeoutCounter;
        if (timeout != Integer.MAX_VALUE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout(timeoutNumber);
                }
            }, timeout);
        }
        timeoutPending = true;
    }

    /**
     * Both checks are needed: the number drops superseded timeouts, and the flag drops a timeout
     * that a touch already ended.
     */
    void onTimeout(int timeoutNumber) {
        if (timeoutNumber == timeoutCounter && timeoutPending) {
            game.resume();
            timeoutPending = false;
        }
    }

    public void showMessage(String message, int color, int fontSize, int alpha, Runnable continuation) {
        // Removes the previous message sprite first, so at most one message from this view is on
        // screen.
        removeMessage();
        int dpi = getResources().getDisplayMetrics().densityDpi;
        messageText = new TextSprite(dpi, Paint.Align.CENTER);
        messageText.setTextSize(fontSize);
        messageText.setZOrder(Integer.MAX_VALUE);
        // The sprite stays disabled while it is being configured and is enabled only once its
        // text, color, alpha and zero scale are set.
        messageText.setEnabled(false);
        animationManager.addSprite(messageText);
        messageText.setText(message);
        messageText.setFillColor(color);
        messageText.setAlpha(alpha);
        messageText.setScale(0f);
        messageText.setEnabled(true);
        messageText.moveTo(this.getWidth() / 2, this.getHeight() / 2);
        // The grow animation's length comes from AppSettings.interpolate, using the animation
        // speed setting with the bounds 200 and 1000 ms. The continuation goes to scheduleAction
        // together with the animation.
        int msTime = AppSettings.interpolate(getOptions().getAnimationSpeed(), 200, 1000);
        ScaleAnimation anim = new ScaleAnimation(messageText, 0f, 1f, msTime);
        animationManager.scheduleAction(anim, continuation, 0);
    }

    public void removeMessage() {
        if (messageText != null) {
            getAnimationManager().removeSprite(messageText);
        }
    }
}
