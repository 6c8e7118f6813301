package com.galsaza.action.image;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Where a downloaded cover is kept on disk: one file per URL (its MD5) in the app's cache folder.
 */
public class AlbumArtFileLocator {
	private final File dir;

	public AlbumArtFileLocator(Context context) {
		dir = new File(context.getCacheDir(), "albumart");
		dir.mkdirs();
	}

	public File getFile(String url) {
		String name;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			name = String.valueOf(String.valueOf(url).hashCode());
		}
		return new File(dir, name);
	}
}
