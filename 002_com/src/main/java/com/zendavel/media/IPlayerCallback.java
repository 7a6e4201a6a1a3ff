/*
 * Callbacks a hosting activity provides to the player: playback state notices, transport commands,
 * seeking, and error and quality handling. QnapMiniPlayer refuses to attach to an activity that
 * does not implement it.
 */
package com.zendavel.media;

public interface IPlayerCallback
{
	public void onPlayerPlay();
	public void onPlayerPause();
	public void onPlayerStop();
	public void onPlayerEnd();
	
	public void next();
	public void previous();
	public void play();
	public void pause();
	public void forward();
	public void backward();
	public void stop();
	
	public void hideActionBar(boolean visible);
	public void changeVolumn(int durationMillis);
	public void seek(long newoffset);
	public void onVideoOut();
	public void encounterError();
	public boolean showCustomError();
	public void handlePlayError();
	public void onSelectQualityItem(int quality, long playOffset);

}
