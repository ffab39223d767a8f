/*
 * Contract the service gives clients for playing one track at a time, plus the callbacks a player
 * reports through: loading, started, periodic progress and finished.
 */
package app.tordazo.opus.player;

public interface PlayerControl
{
	TrackInfo getCurrentTrack();

	int getPosition();

	void seekTo(int position);

	void setListener(PlayerListener listener);

	void play(TrackInfo track);

	int getDuration();

	void stop();

	interface PlayerListener
	{
		void onLoading(TrackInfo track);

		void onStart(TrackInfo track, int position, int duration);

		void onProgress(TrackInfo track, int position, int duration);

		void onFinish(TrackInfo track);
	}

}
