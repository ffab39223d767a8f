package app.tordazo.ksong;

import app.tordazo.ksong.dialog.RoomUi;

/** What each room test does when it ends. */
final class RoomTests {
    private RoomTests() {
    }

    /**
     * Gives the downloads the room started (gift and medal animations, lyrics) a second to get
     * under way, so that RoomUi.leave waits for them before leaving the room: FileDownloader lives
     * on in this process, and a download cut off when a test ends keeps the next test's downloads
     * from reporting.
     */
    static void finish() throws Exception {
        RoomUi.settle(1000);
        RoomUi.leave();
    }
}
