package com.melribex.viscoop.holder;

import android.app.Activity;
import android.view.View;

/**
 * The inline preview row of the game channel list (layout holder_player, same ids as
 * holder_social_player). It plays like the social list's preview row, so all of its work is done
 * by SocialPlayerHolder.
 */
public class PlayerHolder extends SocialPlayerHolder {

    /**
     * The row spans the screen, and its clip is as tall as the screen is wide.
     * CommunicationLiveAdapter likewise passes a width as SocialPlayerHolder's clip height.
     */
    public PlayerHolder(View itemView, Activity activity, int screenWidth) {
        super(itemView, activity, screenWidth);
    }
}
