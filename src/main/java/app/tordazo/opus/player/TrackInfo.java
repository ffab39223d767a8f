/*
 * Data holder for a playable item: key identifies the track to OpusPlayer, path is what the media
 * player opens, and the factories build one from a local song, a downloaded record or a server
 * opus.
 */
package app.tordazo.opus.player;

import app.tordazo.model.SongInfo;
import app.tordazo.model.SongRecord;
import app.tordazo.opus.manager.OpusItem;

public class TrackInfo
{

	/**
	 * OpusPlayer.play compares keys to tell a replay of the current track from a new one; the
	 * "local_" and "server_" prefixes keep download and server ids from matching each other.
	 */
	public String key;
	public String path;
	public String name;
	
	public OpusItem source;

	public TrackInfo() {}

	public static TrackInfo fromLocalRecord(SongInfo songInfo, boolean isVocal)
	{
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.key = idOf(songInfo);
		// isVocal chooses originalPath over path as the source to play.
		trackInfo.path = isVocal ? songInfo.originalPath : songInfo.path;
		trackInfo.name = songInfo.icon;
		return trackInfo;
	}

	public static TrackInfo fromDownload(SongRecord record)
	{
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.key = localKey(record);
		trackInfo.path = record.localPath;
		trackInfo.name = record.thumbnail;
		return trackInfo;
	}

	public static TrackInfo fromServer(OpusItem opus)
	{
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.key = serverKey(opus);
		trackInfo.path = opus.song.playUrl;
		trackInfo.name = opus.song.thumbnailUrl;
		trackInfo.source = opus;
		return trackInfo;
	}

	public static String localKey(SongRecord record)
	{
		return "local_" + record.localId;
	}

	public static String serverKey(OpusItem opus)
	{
		return "server_" + opus.song.postId;
	}

	public static String idOf(SongInfo song)
	{
		return song.songId;
	}

}
