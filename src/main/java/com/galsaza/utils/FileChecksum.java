package com.galsaza.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as 32 lower-case hex digits, as listed in the firmware md5.txt; "" when the file
 * can't be read, which matches no listed sum.
 */
public class FileChecksum {
	public static String checksum(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
			return BytesUtils.bytesToHex(md.digest());
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
