/*
 * Panel for playlist playback that forwards each playback and gesture control to the playlist
 * fragment set through setPlayListContainer. That reference must be set before any control is
 * used. Subtitle info is ignored, and every isShow query answers false.
 */
package com.zendavel.media;

import java.util.ArrayList;

public class DefaultPlayListPlayerPanel extends PlayerPanel {
	private static final long serialVersionUID = 4285377395818546501L;

	@Override
	public void play()
	{
		playListContainer.play();
	}

	@Override
	public void pause()
	{
		playListContainer.pause();
	}

	/**
	 * Accepts the embedded subtitle lists and does nothing with them.
	 */
	@Override
	public void setEmbeddedSubtitleInfo(ArrayList<Integer> subtitleIds,
			ArrayList<String> subtitleNames) {
		
	}

	@Override
	public void forward()
	{
		playListContainer.forward();
	}

	@Override
	public void backward()
	{
		playListContainer.backward();
	}

	@Override
	public void stop()
	{
		playListContainer.stop();
	}

	@Override
	public void next()
	{
		// Unlike the single-item panel, next and previous reach the playlist fragment here.
		playListContainer.next();
	}

	@Override
	public void doSeekTouch(float coef, float gesturesize, boolean forward) 
	{
		playListContainer.doSeekTouch(coef, gesturesize, forward);
	}

	@Override
	public void doVolumeTouch(float level) 
	{
		playListContainer.doVolumeTouch(level);	
	}

	@Override
	public void doBrightnessTouch(float level) 
	{
		playListContainer.doBrightnessTouch(level);	
	}

	@Override
	public void previous() 
	{
		playListContainer.previous();
	}

	@Override
	public boolean isShowCustomizeQuality(boolean isShow, String[] qualities,
			int selectedIndex, QnapPlayListPlayerFragment.OnQualitySelectListener listener) {
		return false;
	}

	@Override
	public boolean isShowAdvancedSubtitle(boolean isAdvancedSubtitle) {
		return false;
	}

	@Override
	public boolean isShowSubtitleCharacterSet(boolean isShow) {
		return false;
	}

	@Override
	public boolean isShowDarkThemeSetting() {
		return false;
	}
}
