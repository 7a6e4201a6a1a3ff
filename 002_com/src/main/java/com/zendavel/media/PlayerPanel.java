/*
 * Abstract control panel whose subclasses decide how play, seek, gesture and option queries are
 * handled. It holds two fragment references, one for playlist playback and one for single-item
 * playback, and each shown subclass uses one of them. The protected setters must be called first,
 * because the subclasses dereference the field directly.
 */
package com.zendavel.media;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class PlayerPanel implements Serializable {
	private static final long serialVersionUID = 3129665721467529383L;
	/**
	 * Used by DefaultPlayListPlayerPanel.
	 */
	protected QnapPlayListPlayerFragment playListContainer;
	/**
	 * Used by DefaultPlayerPanel.
	 */
	protected QnapPlayerFragment container;
	
	abstract public void play();
	abstract public void pause();
	abstract public void forward();
	abstract public void backward();
	abstract public void stop();
	abstract public void next();
	abstract public void previous();
	abstract public void doSeekTouch(float coef, float gesturesize,boolean forward); 
	abstract public void doVolumeTouch(float level);
	abstract public void doBrightnessTouch(float level);	
	

	abstract public void setEmbeddedSubtitleInfo(ArrayList<Integer> subtitleIds,ArrayList<String> subtitleNames);
	abstract public boolean isShowSubtitleCharacterSet(boolean isShow);
	abstract public boolean isShowDarkThemeSetting();
	
	abstract public boolean isShowCustomizeQuality(boolean isShow, String[] qualities, int selectedIndex, QnapPlayListPlayerFragment.OnQualitySelectListener listener);

	abstract public boolean isShowAdvancedSubtitle(boolean isAdvancedSubtitle);
	
	protected void setPlayListContainer(QnapPlayListPlayerFragment container)
	{
		this.playListContainer = container;
	}
	protected void setContainer(QnapPlayerFragment container)
	{
		this.container = container;
	}
}
