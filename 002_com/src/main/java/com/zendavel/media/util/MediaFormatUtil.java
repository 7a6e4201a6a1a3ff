/*
 * Judges from a VLC codec description whether a track can play: four audio codecs fail only while
 * ExternalLibVLC.isSupported() is false, and any codec text containing the HEVC name fails the
 * video check.
 */
package com.zendavel.media.util;

import org.videolan.libvlc.ExternalLibVLC;

public class MediaFormatUtil {
	public final static String VLC_CODECT_H265="HEVC (H.265)";
	public final static String VLC_CODECT_A52="A52 Audio (aka AC3)";
	public final static String VLC_CODECT_EAC3="A/52 B Audio (aka E-AC3)";
	public final static String VLC_CODECT_DTS="DTS Audio";
	public final static String VLC_CODECT_TRUEHD="TrueHD Audio";
	public static boolean VerifyAudioFormatSupport(String codec){
		boolean result=true;
		if(!ExternalLibVLC.isSupported()){
			// Exact equality, so a description that differs in any character passes.
			if(codec.equals(VLC_CODECT_A52)
					|| codec.equals(VLC_CODECT_EAC3)
					|| codec.equals(VLC_CODECT_DTS)
					|| codec.equals(VLC_CODECT_TRUEHD)){
				result=false;
			}
		}
		return result;
	}
	public static boolean VerifyVideoFormatSupport(String codec){
		boolean isSuppport=true;
		if(codec.contains(VLC_CODECT_H265)){
			isSuppport=false;
		}
		return isSuppport;
	}
	
}
