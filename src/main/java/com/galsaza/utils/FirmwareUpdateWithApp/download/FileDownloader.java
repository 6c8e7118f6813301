package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;

import com.galsaza.utils.FirmwareUpdateWithApp.DownloadController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one firmware file over HTTP into target, resuming from the bytes already there
 * (Range request). A partial file stays in place when the transfer fails or is stopped.
 */
public class FileDownloader implements DownloadController {
	private final String url;
	private final File target;
	private final int maxRetries;
	private volatile boolean stopped = false;

	/** retries: how many extra attempts after a failed transfer. */
	public FileDownloader(Context context, String url, File target, int retries) {
		this.url = url;
		this.target = target;
		this.maxRetries = retries;
	}

	/** Size announced by the server, -1 when unknown. */
	public int getFileSize() throws IOException {
		HttpURLConnection conn = open();
		try {
			conn.setRequestMethod("HEAD");
			return conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	/** Blocks until the file is complete (then onComplete), stopped, or retries run out (IOException). */
	public void download(DownloadListener listener) throws IOException {
		IOException last = null;
		for (int attempt = 0; attempt <= maxRetries && !stopped; attempt++) {
			try {
				if (transfer(listener)) {
					if (listener != null)
						listener.onComplete();
				}
				return;
			} catch (IOException e) {
				last = e;
			}
		}
		if (last != null)
			throw last;
	}

	private boolean transfer(DownloadListener listener) throws IOException {
		File parent = target.getParentFile();
		if (parent != null)
			parent.mkdirs();
		long have = target.exists() ? target.length() : 0;
		HttpURLConnection conn = open();
		try {
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code == 416)
				return true; // already complete
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code + " for " + url);
			if (code == HttpURLConnection.HTTP_OK)
				have = 0;
			RandomAccessFile out = new RandomAccessFile(target, "rw");
			InputStream in = conn.getInputStream();
			try {
				out.setLength(have);
				out.seek(have);
				byte[] buf = new byte[16384];
				int n;
				while (!stopped && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					have += n;
					if (listener != null)
						listener.onProgress((int) have);
				}
			} finally {
				in.close();
				out.close();
			}
			return !stopped;
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	@Override
	public void stop() {
		stopped = true;
	}
}
