package com.galsaza.action.log;

import com.galsaza.action.log.core.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gathers what goes with a feedback report into one folder: the debug log is flushed and the
 * crash reports are copied in.
 */
public class LogCollector {
	public void collect(String dir) {
		DebugLog.flush();
		File target = new File(dir, "crash");
		File[] crashes = new File(LogPaths.crashDir).listFiles();
		if (crashes == null)
			return;
		target.mkdirs();
		for (File f : crashes) {
			try {
				copy(f, new File(target, f.getName()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		out.close();
		in.close();
	}
}
