/*
 * Holds one level's ID, name, list of changes and the bitmaps for the whole image and each change,
 * and builds asset URLs from a fixed base plus the level name. A change named y in level x
 * resolves to the level folder x/ followed by y.png. The int constants are result and error codes
 * read from broadcast extras.
 */
package com.synebex.lookalikes;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

public class Level {
	long ID = -1;
	String name;
	static final String baseURL = "http://assets.example/look-a-likes/";

	public class Change {
		public long ID = -1;
		public String name;
		public int x, y, w, h;
		public boolean found;
		
		public String getURL() {
			return levelPath().concat(name + PNG);
		}
		
		@Override
		public String toString() {
			return  String.format("Change ID:%d Name:%s (%d,%d)[%dx%d]",
					ID, name, x, y, w, h);
		}
		
	}

	ArrayList<Change> changes;

	// Support for Android Device Drawables
	BitmapDrawable drawable;
	BitmapDrawable[] drawables; // change drawables

	static final int ERROR = -1;
	static final int ERROR_INTERNET = -2;
	static final int ERROR_MEMORY = -4;
	static final int PRELOAD = 0;
	static final int NEW = 1;
	static final int CONTINUE = 2;
	private static final String SLASH = "/";
	private static final String PNG = ".png";

	
	public String levelPath() {
		return baseURL.concat(name + SLASH);
	}

	@Override
	public String toString() {
		// A level whose changes list has not been set reports zero changes instead of throwing.
		int changeCount = (changes == null) ? 0 : changes.size();
		return String.format("Level ID: %d Name: %s  [%d] changes:", ID, name, changeCount);
	}
}
