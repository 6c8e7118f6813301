/*
 * A listener thread started in the constructor accepts connections until the server socket closes
 * and hands each one to a thread of its own. That thread reads past the request head and answers
 * with the file's current contents, or a 404 when the file is gone; stop ends the listener by
 * closing the socket.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the downloaded firmware file over HTTP on the given port, so that the speaker can fetch
 * it from the phone. Every GET gets the file; stop closes the server.
 */
public class DownloadTask implements DownloadController {
	/**
	 * Bound in the constructor; closing it is the only way acceptLoop ends.
	 */
	private final ServerSocket server;
	private final File file;

	public DownloadTask(int port, File file) throws IOException {
		this.file = file;
		this.server = new ServerSocket(port);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "firmware-server");
		// A daemon thread does not keep the process alive on its own.
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				// One thread per connection, so a slow transfer doesn't hold up accepting the next
				// request.
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				}).start();
			} catch (IOException e) {
				// accept throws once stop has closed the socket, which ends the loop here.
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader req = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
			String line;
			// Reads up to the blank line that ends the head, or to end of stream; method and path
			// are never examined.
			while ((line = req.readLine()) != null && line.length() > 0) {
				// skip the request head
			}
			OutputStream out = s.getOutputStream();
			// Checked on each request, so a file deleted after construction gives a 404.
			if (!file.isFile()) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
			} else {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
						+ file.length() + "\r\n\r\n").getBytes("US-ASCII"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[16384];
					int r;
					while ((r = in.read(buf)) > 0)
						out.write(buf, 0, r);
				} finally {
					in.close();
				}
			}
			out.flush();
		} catch (IOException ignored) {
		} finally {
			// Each connection carries exactly one response and is always closed.
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}
}
