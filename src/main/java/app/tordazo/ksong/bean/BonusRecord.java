/*
 * Row model for a bonus list, built from a MusicMessage by fromMusic; isSelected is not set there
 * and starts false.
 */
package app.tordazo.ksong.bean;

public class BonusRecord
{
    public int index;
    public long musicId;
    public String musicUrl;
    public String musicName;
    public String content;
    public boolean isSelected;
    public boolean isFromFriend;

    /**
     * Copies fields from the given music message plus the caller's index and friend flag; music
     * must not be null.
     */
    public static BonusRecord fromMusic(int index, MusicMessage music, boolean isFromFriend)
    {
        BonusRecord bonus = new BonusRecord();
        bonus.index = index;
        bonus.musicId = music.userId;
        bonus.musicUrl = music.avatarUrl;
        bonus.content = music.nickname;
        bonus.musicName = music.musicName;
        bonus.isFromFriend = isFromFriend;
        return bonus;
    }
}
