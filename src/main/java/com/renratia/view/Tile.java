/*
 * Holds the state shared by image tiles laid over the player: the owning activity, whether it is
 * still alive, the image view and an enabled flag. logState writes all of these out in one debug
 * line.
 */
package com.renratia.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.renratia.Logging;

/**
 * Base of the image tiles that are laid over the Unity player.
 */
public class Tile {

    protected Activity activity;
    protected boolean activityIsAlive = true;
    protected ImageView tile;
    protected boolean isEnabled = true;

    /**
     * A tile whose view is not created yet counts as hidden, so logState can run before the view
     * exists.
     */
    protected boolean tileIsVisible() {
        return tile != null && tile.getVisibility() == View.VISIBLE;
    }

    protected void logState(String tag) {
        Logging.log(tag, "activityIsAlive: " + activityIsAlive + ", tile: " + (tile != null)
                + ", visible: " + tileIsVisible() + ", enabled: " + isEnabled);
    }
}
