/*
 * Stores Napster answers one file each under cache/rhapsody, named from path and URL. put writes
 * FileData bytes to the file fileFor picks, and get reads them back into a new FileData with the
 * same name and path. Both methods are synchronized on the single instance, so this object never
 * reads a file it is still writing.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.app.WAApplication;
import com.galsaza.model.FileData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * The last answer of each Napster request, kept as a file in the app's cache by URL and path
 * (the member), so pages show it at once and it survives a restart.
 */
public class RhapsodyCache {

	private static RhapsodyCache instance = null;

	public static synchronized RhapsodyCache getInstance() {
		if (instance == null) {
			instance = new RhapsodyCache();
		}
		return instance;
	}

	private File fileFor(String url, String path) {
		File dir = new File(WAApplication.instance.getCacheDir(), "rhapsody");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path comes first, with a newline between: path "a" and url "b" give "a\nb". A null
		// path counts as "", so it shares a file with an empty path.
		String key = (path == null ? "" : path) + "\n" + url;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte, so the 16 MD5 bytes give a 32-character name.
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.toString());
		} catch (Exception e) {
			// Without MD5 or UTF-8 the key's hashCode names the file, so distinct keys with equal
			// hashes share one file.
			return new File(dir, String.valueOf(key.hashCode()));
		}
	}

	/** The stored answer, or null. */
	public synchronized FileData get(String url, String path) {
		File file = fileFor(url, path);
		if (!file.exists()) {
			return null;
		}
		// Sized from the file's length so the whole file is read at once; an empty file gives an
		// empty array, not null.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				// If the file ends before the array is full, the rest of the array stays as zeros.
				if (n < 0) {
					break;
				}
				off += n;
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileData data = new FileData();
		data.name = url;
		data.path = path;
		data.bytes = bytes;
		return data;
	}

	public synchronized void put(FileData data) {
		if (data == null || data.bytes == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// name is the URL, matching how get fills FileData, so a stored answer is found again
			// with the same url and path.
			out = new FileOutputStream(fileFor(data.name, data.path));
			out.write(data.bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
