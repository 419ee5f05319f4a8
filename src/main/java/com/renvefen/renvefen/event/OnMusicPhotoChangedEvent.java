/*
 * Marker class with no state; only its type matters.
 */
package com.renvefen.renvefen.event;

//歌曲或者图片发生改变
public class OnMusicPhotoChangedEvent {
	
	public OnMusicPhotoChangedEvent() {
		
	}
}
