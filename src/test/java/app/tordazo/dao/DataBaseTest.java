/*
 * Writes rows through each DAO of the TordazoDataBase singleton and reads them back with the
 * queries the app uses, all in one test with four sections. The song and user helpers build
 * minimal entities; song's from value is stored in status, which findByType filters on. Each
 * section relies only on rows it wrote itself. The one exception is the follow list, whose join
 * needs the cached users inserted just before it.
 */
package app.tordazo.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.model.ContactUser;
import app.tordazo.model.SongInfo;
import app.tordazo.model.SongRecord;
import app.tordazo.model.StringPair;
import app.tordazo.model.TimedEntity;

/**
 * The app's Room database: each table is written and read back through the DAO calls the app
 * makes (downloaded songs, local works, cached users and follows, animation files).
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    /**
     * from ends up in status, the value findByType selects by; updateTime sets the order, newest
     * first.
     */
    private static SongInfo song(String id, int from, long updateTime) {
        SongInfo song = new SongInfo();
        song.songId = id;
        song.name = "Song " + id;
        song.status = from;
        song.updateTime = updateTime;
        song.path = "/music/" + id + ".mp3";
        return song;
    }

    private static ContactUser user(long id, String nickname) {
        ContactUser user = new ContactUser();
        user.userId = id;
        user.nickname = nickname;
        return user;
    }

    @Test
    public void writtenRowsReadBackThroughTheAppsQueries() {
        TordazoDataBase db = TordazoDataBase.getInstance();

        // Songs: downloaded (from 0) and imported (from 1), newest first.
        db.opusDao().insert(song("s1", 0, 100));
        db.opusDao().insert(song("s2", 0, 200));
        db.opusDao().insert(song("s3", 1, 300));
        // findByType(0) leaves out s3 (status 1) and sorts by updateTime descending: s2 (200)
        // comes before s1 (100).
        List<SongInfo> downloaded = db.opusDao().findByType(0);
        assertEquals(Arrays.asList("s2", "s1"), Arrays.asList(downloaded.get(0).songId, downloaded.get(1).songId));
        assertEquals("/music/s3.mp3", db.opusDao().findById("s3").path);
        SongInfo changed = db.opusDao().findById("s1");
        changed.name = "Renamed";
        // update rewrites the stored row with the same id, so the rename shows on the next
        // findById.
        db.opusDao().update(changed);
        assertEquals("Renamed", db.opusDao().findById("s1").name);
        db.opusDao().delete(changed);
        // After delete, findById returns null rather than throwing.
        assertNull(db.opusDao().findById("s1"));

        // Local works, listed per user.
        SongRecord record = new SongRecord();
        record.songName = "My take";
        record.userId = 100001;
        record.serverId = 300001;
        db.userInfoDao().insert(record);
        // findAllByTime filters by user id: 100001 gets its one row, and 100002 gets an empty list
        // below.
        List<SongRecord> mine = db.userInfoDao().findAllByTime(100001);
        assertEquals(1, mine.size());
        assertEquals("My take", db.userInfoDao().findByServerId(300001).songName);
        assertEquals(0, db.userInfoDao().findAllByTime(100002).size());

        // Cached users, and the follow list joined to them.
        db.followUserDao().insertAll(Arrays.asList(user(100002, "Bob"), user(100003, "Carol")));
        assertEquals("Carol", db.followUserDao().get(100003).nickname);
        // Ids with no cached row are skipped: of three ids, only the two inserted users come back.
        assertEquals(2, db.followUserDao().findByIds(Arrays.asList(100002, 100003, 100009)).size());
        TimedEntity follow = new TimedEntity();
        follow.entityId = 100002;
        // Only the entity id is set on the follow row; getAll joins it to the cached user, which
        // is where the nickname comes from.
        db.musicDao().insert(follow);
        List<ContactUser> followed = db.musicDao().getAll();
        assertEquals(1, followed.size());
        assertEquals("Bob", followed.get(0).nickname);

        // Downloaded animation files, by name.
        StringPair lottie = new StringPair();
        lottie.first = "gift_rose";
        lottie.second = "/files/Lottie/gift_rose";
        db.lottieDao().insert(lottie);
        // Rows are looked up by the first field, the animation name.
        assertEquals("/files/Lottie/gift_rose", db.lottieDao().findById("gift_rose").second);
    }
}
