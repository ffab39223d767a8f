/*
 * Robolectric tests of OpusDetailActivity for user 100002, logged in through MusicTests.start.
 * open() goes through the works manager's online tab, taps the "Song One" row and follows the
 * activity it starts. Tests then use the detail screen's controls and check post 300001 in the
 * stub server's State and the views. MusicTests.await polls for results that arrive after a click.
 * setUp registers media info for the work's audio URL so the shadow player can play it.
 */
package app.tordazo.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.friendcircle.comment.CommentAdapter;
import app.tordazo.friendcircle.comment.FriendCircleComment;
import app.tordazo.music.MusicTests;
import app.tordazo.opus.detail.OpenVipDialog;
import app.tordazo.opus.detail.OpusDetailActivity;
import app.tordazo.opus.detail.VotedDialog;
import app.tordazo.opus.player.PlayerManager;
import app.tordazo.util.DeepLink;
import tordazo.stub.server.State;
import tordazo.stub.server.StubServer;

/**
 * The work detail screen as Bob opens it from his works list, where his share of Alice's "Song
 * One" (post 300001) stands.
 */
@RunWith(RobolectricTestRunner.class)
public class OpusDetailTest {
    private static final long SONG_ONE = 300001;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        MusicTests.start(100002, "bob123");
        server = AppDriver.server();
        // The work plays on while the screen is checked: longer than the server's one-second file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/audio/song_1.mp3"),
                new ShadowMediaPlayer.MediaInfo(40000, 0));
    }

    private OpusDetailActivity open() throws Exception {
        RecyclerView online = OpusTests.tab(OpusTests.openWorks(driver), R.id.opus_manager_online);
        OpusTests.row(online, "Song One").performClick();
        // follow(500) returns the activity that the row tap started.
        OpusDetailActivity detail = (OpusDetailActivity) driver.follow(500);
        // Lets the detail screen load and playback start before the tests read it.
        MusicTests.settle(1000);
        return detail;
    }

    private State.Post songOne() {
        return server.state().posts.get(SONG_ONE);
    }

    @Test
    public void detailShowsTheWorkAndPlaysItFromTheServer() throws Exception {
        OpusDetailActivity detail = open();
        assertEquals("Song One", ((TextView) detail.findViewById(R.id.opus_detail_title)).getText().toString());
        // The current track is the full server URL, the same data source registered in setUp.
        assertEquals(server.url() + "/files/audio/song_1.mp3", PlayerManager.getInstance().getCurrentTrack().path);
        // Polls until the playback position has moved past 0.
        assertTrue(MusicTests.await(() -> PlayerManager.getInstance().getPosition() > 0));

        detail.findViewById(R.id.opus_detail_play).performClick();
        MusicTests.settle(200);
        // Tapping play while the work plays stops it and clears the current track.
        assertEquals(null, PlayerManager.getInstance().getCurrentTrack());
    }

    @Test
    public void commentIsPostedAndDeletedByItsAuthorOnly() throws Exception {
        // Added to the server's comments before opening, so it arrives with the list as another
        // user's comment.
        State.Comment carols = new State.Comment();
        carols.id = 799001;
        carols.userId = 100003;
        carols.content = "Carol was here";
        songOne().comments.add(carols);
        OpusDetailActivity detail = open();
        RecyclerView list = detail.findViewById(R.id.opus_detail_comment_recycler);
        CommentAdapter comments = (CommentAdapter) list.getAdapter();
        // Scrolling binds the row so its holder can be found.
        list.scrollToPosition(indexOf(comments, "Carol was here"));
        MusicTests.settle(100);
        list.findViewHolderForAdapterPosition(indexOf(comments, "Carol was here")).itemView.performLongClick();
        // A long press on another user's comment must open no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Removed from the server again; the adapter keeps its copy until the list is reloaded.
        songOne().comments.remove(carols);

        detail.findViewById(R.id.opus_detail_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.comment_input_edit)).setText("Nice take");
        input.findViewById(R.id.comment_input_send).performClick();
        assertTrue(MusicTests.await(() -> songOne().comments.stream().anyMatch(c -> "Nice take".equals(c.content))));
        // The server gets the comment first, then the list shows it; both are polled.
        assertTrue(MusicTests.await(() -> indexOf(comments, "Nice take") >= 0));

        int index = indexOf(comments, "Nice take");
        list.scrollToPosition(index);
        MusicTests.settle(100);
        list.findViewHolderForAdapterPosition(index).itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the menu is taken to be delete, which the awaits below confirm.
        menu.getListView().performItemClick(null, 0, 0);
        assertTrue(MusicTests.await(() -> indexOf(comments, "Nice take") < 0));
        assertFalse(songOne().comments.stream().anyMatch(c -> "Nice take".equals(c.content)));
    }

    /**
     * Scans the data items through getDataCount and getItem, casting each to FriendCircleComment.
     * It returns -1 when the text is absent, which the deletion await relies on.
     */
    private static int indexOf(CommentAdapter adapter, String text) {
        for (int i = 0; i < adapter.getDataCount(); i++) {
            FriendCircleComment comment = (FriendCircleComment) adapter.getItem(i);
            if (text.equals(comment.content)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void praiseLikesTheWork() throws Exception {
        // Bob starts without a like, so the count must rise by exactly one.
        songOne().likes.remove(100002L);
        OpusDetailActivity detail = open();
        TextView count = detail.findViewById(R.id.opus_detail_praise_num);
        int before = Integer.parseInt(count.getText().toString());
        detail.findViewById(R.id.opus_detail_praise).performClick();
        assertTrue(MusicTests.await(() -> songOne().likes.contains(100002L)));
        // Lets the count label refresh after the server has recorded the like.
        MusicTests.settle(300);
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    @Test
    public void collectAddsAndRemovesTheFavourite() throws Exception {
        OpusDetailActivity detail = open();
        TextView collect = detail.findViewById(R.id.opus_detail_collect);
        assertEquals(detail.getString(R.string.public_collect), collect.getText().toString());
        collect.performClick();
        assertTrue(MusicTests.await(() -> detail.getString(R.string.public_collected).contentEquals(collect.getText())));
        // The favourites are read only after the label has changed.
        assertTrue(OpusTests.favourites().contains(SONG_ONE));
        collect.performClick();
        assertTrue(MusicTests.await(() -> detail.getString(R.string.public_collect).contentEquals(collect.getText())));
        assertFalse(OpusTests.favourites().contains(SONG_ONE));
    }

    /** Taps the vote button (first in the voters' row) and gives the dialog that answers. */
    private static Dialog vote(OpusDetailActivity detail) {
        RecyclerView votes = detail.findViewById(R.id.opus_detail_vote_recycler);
        votes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.opus_detail_vote_push).performClick();
        // Lets the dialog the vote button opens be shown before it is read.
        MusicTests.settle(500);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void voteIsCastOnceADayAndBeyondTheLimitOffersVip() throws Exception {
        OpusDetailActivity detail = open();
        int limit = server.state().config.votesPerDay;
        // With a limit of 0, the first vote is already over the day's limit; the old value is
        // restored in finally even if the checks fail.
        server.state().config.votesPerDay = 0;
        try {
            vote(detail).findViewById(R.id.vote_confirm_ok).performClick();
            // Over the limit, the confirm leads to OpenVipDialog and records no vote.
            assertTrue(MusicTests.await(() -> ShadowDialog.getLatestDialog() instanceof OpenVipDialog));
            assertFalse(songOne().voters.contains(100002L));
        } finally {
            server.state().config.votesPerDay = limit;
        }

        // With the limit restored, the same confirm records Bob as a voter.
        vote(detail).findViewById(R.id.vote_confirm_ok).performClick();
        assertTrue(MusicTests.await(() -> songOne().voters.contains(100002L)));
        RecyclerView votes = detail.findViewById(R.id.opus_detail_vote_recycler);
        // The row holds the vote button plus one entry per voter: 3 voters give 4 items.
        assertTrue(MusicTests.await(() -> votes.getAdapter().getItemCount() == songOne().voters.size() + 1));
        // A second vote on the same day gets VotedDialog instead of the confirm.
        assertTrue(vote(detail) instanceof VotedDialog);
    }

    @Test
    public void giftIsSentToTheAuthorAndRanked() throws Exception {
        OpusDetailActivity detail = open();
        TextView total = detail.findViewById(R.id.opus_detail_reward_num);
        int before = Integer.parseInt(total.getText().toString());
        detail.findViewById(R.id.opus_detail_reward).performClick();
        MusicTests.settle(800);
        Dialog panel = ShadowDialog.getLatestDialog();
        // tapTarget finds the gift by its label "Rose" in the panel's view tree.
        MusicTests.tapTarget(panel.getWindow().getDecorView(), "Rose").performClick();
        panel.findViewById(R.id.gift_send).performClick();
        // One gift raises the shown total by one: 7 becomes "8".
        assertTrue(MusicTests.await(() -> String.valueOf(before + 1).contentEquals(total.getText())));
        RecyclerView rank = detail.findViewById(R.id.opus_detail_reward_recycler);
        assertTrue(rank.getAdapter().getItemCount() > 0);
    }

    @Test
    public void shareCopiesTheWorksLink() throws Exception {
        OpusDetailActivity detail = open();
        detail.findViewById(R.id.opus_detail_share).performClick();
        MusicTests.settle(300);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share target is found by the share_link string.
        MusicTests.tapTarget(share.getWindow().getDecorView(), detail.getString(R.string.share_link)).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(String.valueOf(SONG_ONE)));
        // Copying the link also dismisses the share sheet.
        assertFalse(share.isShowing());
    }

    @Test
    public void songLinkOpensTheWorkByIdAndAGoneWorkCloses() throws Exception {
        OpusManagerActivity works = OpusTests.openWorks(driver);
        // The link is parsed and navigated from the works screen, as a tapped song link would be.
        DeepLink.parse("tordazo://song?id=" + SONG_ONE).navigate(works);
        OpusDetailActivity detail = (OpusDetailActivity) driver.follow(500);
        MusicTests.settle(500);
        assertEquals("Song One", ((TextView) detail.findViewById(R.id.opus_detail_title)).getText().toString());
        assertTrue(MusicTests.await(() -> PlayerManager.getInstance().getCurrentTrack() != null));

        // An id with no post on the server. Getting the earlier detail screen back from
        // follow(800) shows that no screen stays open for it, and the toast text is checked
        // literally.
        DeepLink.parse("tordazo://song?id=399999").navigate(works);
        assertEquals(detail, driver.follow(800));
        assertEquals("This work is gone or private", ShadowToast.getTextOfLatestToast());
    }
}
