// Stand-in for the WireMe media server fork (MediaServer): HTTP server on MediaServerConfig.port giving speakers the phone's audio items and album art.
package org.wireme.mediaserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.transport.Router;

/**
 * GET/HEAD "/audio-item-42" sends the file of that ContentTree item (with Range support); any
 * other path is a file path that is sent only when it holds a JPEG, PNG, GIF or BMP image.
 */
public class MediaServer {

	private static final Logger log = Logger.getLogger(MediaServer.class.getName());
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	public static final int port = MediaServerConfig.port;

	private static ServerSocket server;
	private static ExecutorService workers;

	/** Starts listening once; later calls do nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(port));
			server = s;
		} catch (IOException ex) {
			log.log(Level.WARNING, "Media server not started on port " + port, ex);
			return;
		}
		workers = Executors.newFixedThreadPool(4, UpnpServiceImpl.daemonThreads("media-server"));
		final ServerSocket s = server;
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!s.isClosed()) {
					try {
						final Socket socket = s.accept();
						workers.execute(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
					} catch (IOException ex) {
						if (!s.isClosed())
							log.log(Level.FINE, "accept", ex);
					}
				}
			}
		}, "media-server");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		workers.shutdown();
		server = null;
	}

	private static void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = Router.readLine(in).split(" ");
			Map<String, String> headers = Router.readHeaders(in);
			OutputStream out = socket.getOutputStream();
			if (request.length < 2 || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
				status(out, 405, "Method Not Allowed");
				return;
			}
			String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
			File file = null;
			String mime = null;
			ContentNode node = ContentTree.getNode(path.substring(path.lastIndexOf('/') + 1));
			if (node != null && node.isItem() && node.getFullPath() != null) {
				file = new File(node.getFullPath());
				for (Res r : node.getItem().getResources())
					mime = r.getMimeType().toString();
			} else {
				File f = new File(path);
				mime = imageType(f);
				if (mime != null)
					file = f;
			}
			if (file == null || !file.isFile()) {
				status(out, 404, "Not Found");
				return;
			}
			send(out, file, mime == null ? "application/octet-stream" : mime, headers.get("RANGE"), "HEAD".equals(request[0]));
		} catch (IOException ex) {
			log.log(Level.FINE, "media request", ex);
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void send(OutputStream out, File file, String mime, String range, boolean headOnly) throws IOException {
		long length = file.length(), start = 0, end = length - 1;
		boolean partial = false;
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && length > 0) {
			if (m.group(1).length() > 0) {
				start = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0)
					end = Math.min(end, Long.parseLong(m.group(2)));
			} else if (m.group(2).length() > 0) {
				start = Math.max(0, length - Long.parseLong(m.group(2)));
			}
			if (start > end) {
				out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
				return;
			}
			partial = true;
		}
		long count = length == 0 ? 0 : end - start + 1;
		StringBuilder h = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
		h.append("Content-Type: ").append(mime).append("\r\nContent-Length: ").append(count).append("\r\nAccept-Ranges: bytes\r\n");
		if (partial)
			h.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
		h.append("Connection: close\r\n\r\n");
		out.write(h.toString().getBytes("US-ASCII"));
		if (!headOnly && count > 0) {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(start);
				byte[] buf = new byte[16384];
				for (long left = count; left > 0;) {
					int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0)
						break;
					out.write(buf, 0, n);
					left -= n;
				}
			} finally {
				raf.close();
			}
		}
		out.flush();
	}

	/** The image MIME type from the file's first bytes, or null when it is no image. */
	private static String imageType(File f) {
		if (!f.isFile())
			return null;
		byte[] b = new byte[4];
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				if (in.read(b) < 4)
					return null;
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			return null;
		}
		if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "image/png";
		if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		if (b[0] == 'B' && b[1] == 'M')
			return "image/bmp";
		return null;
	}

	private static void status(OutputStream out, int code, String reason) throws IOException {
		out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
		out.flush();
	}
}
