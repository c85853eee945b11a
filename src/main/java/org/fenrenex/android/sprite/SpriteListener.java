package org.fenrenex.android.sprite;

import org.fenrenex.android.support.Tooltip;

/**
 * Listener for events produced by the sprite manager.
 * 
 */
public interface SpriteListener
{
	/** Callback for when the sprites have changed. */
	void onSpritesChanged();

	/** Callback for when sprite is pressed. */
	void onSpritePressed(Sprite movable);

	/** Callback for when sprite is moved along the canvas surface. */
	void onSpriteDragged(Sprite movable, int x, int y);

	/** Callback for when sprite is released. */
	void onSpriteReleased(Sprite movable);

	/** Callback for when a drag action is aborted due to long press*/
	void onDragAborted(Sprite movable);

	/** Callback for when sprite is clicked. */
	void onSpriteClicked(Sprite movable);

	/** Callback for when a tooltip is dropped */
	void onDropped(Tooltip target);
}
