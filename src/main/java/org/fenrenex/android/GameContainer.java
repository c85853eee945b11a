/*
 * Wraps a game view in a full-size FrameLayout painted with a vertical gradient and hands that
 * frame out as the view to show. The constructor adds the game view and subscribes to settings
 * changes so the view is laid out and redrawn when options change; dispose clears its animations
 * and drops that subscription. With a null game view, the constructor, onPause, dispose, refresh
 * and onDialogDismissed skip their view work and only the background remains.
 */
package org.fenrenex.android;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable.ShaderFactory;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.BaseGameView;
import org.fenrenex.android.view.ViewSupplier;
import org.fenrenex.event.EventListeners;
import org.fenrenex.marked.MarkedLifecycle;

/**
 * Container f체r eine Spielansicht auf einem Hintergrund mit Farbverlauf.
 */
public class GameContainer<T extends BaseGameView> extends BaseDialogController implements ViewSupplier
{
    private final T gameView;
    
    private final FrameLayout container;

    /**
     * Collects the registrations made here so dispose can remove them in one call.
     */
    private final EventListeners listeners;
    
    public GameContainer(FenreNexActivity context, 
            MarkedLifecycle queue, T gameView)
    {
        super(context, queue);
        this.gameView = gameView;
        container = new FrameLayout(context);
        final LayoutParams containerLp =
            new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
                LayoutParams.FILL_PARENT);
        container.setLayoutParams(containerLp);
        // The gradient runs straight down the middle from an eighth of the height to the bottom,
        // and CLAMP paints the band above its start in the first color; it is rebuilt for each
        // size, so 800x1200 gives a gradient from y=150 to y=1200.
        ShaderFactory sf = new ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(width / 2, height / 8,
                     width / 2, height,
                    0xffe7f3f7, 0xff00b2ff,
                    Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable background = new PaintDrawable();
        background.setShape(new RectShape());
        background.setShaderFactory(sf);
        container.setBackgroundDrawable(background);
        listeners = new EventListeners();
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        registerOptionListener();
    }

    protected void registerOptionListener()
    {
        if (gameView != null)
        {
            addContentView(gameView);
            AppSettings optionsStore = getActivity().getGameApplication().getOptionsStore();
            AppSettings.SettingsListener settingsListener = new AppSettings.SettingsListener()
            {
                
                @Override
                public void onSettingsChanged()
                {
                    getGameView().requestLayout();
                    getGameView().invalidate();
                }
            };
            // The registration is kept in listeners so dispose can remove the settings listener.
            listeners.add(optionsStore.addChangeListener(settingsListener));
        }
    }

    protected void addContentView(View view)
    {
        // Stretched to fill the frame; views added later are drawn above earlier ones.
        view.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 
                LayoutParams.FILL_PARENT));
        container.addView(view);
    }
    
    public T getGameView() {
        return gameView;
    }

    @Override
    public View getView()
    {
        return container;
    }

    @Override
    public void onPause()
    {
        if (gameView != null) {
            gameView.requestLayout();
        }
    }

    @Override
    public void dispose()
    {
        if (gameView != null) {
            gameView.clearAnimations();
        }
        // Removes every registration collected here, including the settings listener.
        listeners.removeAll();
    }

    @Override
    protected void onAction(int delta) {
        // Passes the delta to the game view's timeout; a game view must be present.
        gameView.startTimeout(delta);
    }

    
    @Override
    public SpriteManager createPanel()
    {
        return gameView.getAnimationManager();
    }

    @Override
    public void refresh()
    {
        // Without a game view only the background is redrawn.
        if (gameView != null)
        {
            gameView.requestLayout();
            gameView.invalidate();
        }
        container.invalidate();
    }

    @Override
    protected void onDialogDismissed()
    {
        if (getGameView() != null) {
            // The view's message is removed before the base class handles the dismissal.
            getGameView().removeMessage();
        }
        super.onDialogDismissed();
    }
}
