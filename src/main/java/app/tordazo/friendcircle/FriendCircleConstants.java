/*
 * Holds the friend-circle publish-date text, read once from resources when this class first loads.
 */
package app.tordazo.friendcircle;

import app.tordazo.R;

import tordazo.app.base.AppContext;

public class FriendCircleConstants {
    public static final String publishDate = AppContext.getContext().getString(R.string.friend_circle_publish_date);
    public FriendCircleConstants(){
    }
}
