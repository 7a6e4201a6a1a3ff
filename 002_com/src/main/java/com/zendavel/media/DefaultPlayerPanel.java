/*
 * Panel for single-item playback that forwards playback and gesture controls to the player
 * fragment set through setContainer, which must be set before any control is called. Next and
 * previous do nothing, subtitle info is ignored, and each isShow query returns false.
 */
package com.zendavel.media;

import java.util.ArrayList;

public class DefaultPlayerPanel extends PlayerPanel {
	private static final long serialVersionUID = 4285377395818546501L;

	@Override
	public void play() 
	{
		container.play();
	}

	@Override
	public void pause() 
	{
		container.pause();
	}

	/**
	 * The subtitle lists are accepted and discarded.
	 */
	@Override
	public void setEmbeddedSubtitleInfo(ArrayList<Integer> subtitleIds,
			ArrayList<String> subtitleNames) {
		
	}

	@Override
	public void forward() 
	{
		container.forward();
	}

	@Override
	public void backward() 
	{
		container.backward();
	}

	@Override
	public void stop() 
	{
		container.stop();
	}

	@Override
	public void doSeekTouch(float coef, float gesturesize, boolean forward)
	{
		container.doSeekTouch(coef, gesturesize, forward);
	}

	/**
	 * Empty, so next and previous have no effect through this panel.
	 */
	@Override
	public void next()
	{
	}

	@Override
	public void previous()
	{
	}

	@Override
	public void doVolumeTouch(float level)
	{
		container.doVolumeTouch(level);	
	}

	@Override
	public void doBrightnessTouch(float level)
	{
		container.doBrightnessTouch(level);			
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
