package app.tordazo.friendcircle;

import app.tordazo.opus.manager.OpusItem;

/**
 * 朋友圈的基类
 */
public class FriendCircleBase extends OpusItem {
}
