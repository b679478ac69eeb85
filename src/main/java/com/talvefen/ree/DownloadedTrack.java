/*
 * Serializable record of one downloaded item: title, file path and videoId, plus the isPlaying and
 * isNew flags that the adapter changes in place; exists() checks the path on disk.
 */
package com.talvefen.ree;

import java.io.File;
import java.io.Serializable;

public class DownloadedTrack implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isPlaying;
	public boolean isNew;
	public String title;
	public String path;
	public String videoId;						// youtube
	public boolean isMissing = false;
	
	public DownloadedTrack(String title, String path, String videoId) {
		this.title = title;
		this.path = path;
		this.videoId = videoId;
	}
	
	public boolean exists() {
		return new File(path).exists();
	}
	
	@Override
	public String toString() {
		return null == title ? "" : title;
	}
}
