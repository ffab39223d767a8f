/*
 * Result holding one page of posts plus the tab it belongs to, so a shared observer can tell tabs
 * apart; a failure carries a code and message instead of a page.
 */
package app.tordazo.square.friendcircle;

import app.tordazo.Result;
import app.tordazo.friendcircle.FriendCircleBase;

import java.util.List;

public class FriendCircleResult extends Result<FriendCircleResult.FriendCirclePage> {

    public final int tab;

    public FriendCircleResult(FriendCirclePage data, int tab) {
        super(data);
        this.tab = tab;
    }

    public FriendCircleResult(int code, String msq, int tab) {
        super(code, msq);
        this.tab = tab;
    }

    public static class FriendCirclePage {
        public List<FriendCircleBase> posts;
        /**
         * True for pages fetched with a paging cursor; isEnd is true for a replayed cache.
         */
        public boolean isRefresh;
        public boolean isEnd;

        public FriendCirclePage(boolean isRefresh, List<FriendCircleBase> posts, boolean isEnd) {
            this.isRefresh = isRefresh;
            this.posts = posts;
            this.isEnd = isEnd;
        }
    }
}
