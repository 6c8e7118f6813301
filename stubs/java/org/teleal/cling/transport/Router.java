// Stand-in for Cling 1.0's network transport (Router: SSDP datagrams, HTTP client, GENA callback server), over java.net on one named interface.
package org.teleal.cling.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Router {

	private static final Logger log = Logger.getLogger(Router.class.getName());
	public static final String SSDP_GROUP = "239.255.255.250";
	public static final int SSDP_PORT = 1900;

	public interface Listener {
		/** A search response or NOTIFY; header names upper case. */
		void ssdp(Map<String, String> headers);

		/** A GENA NOTIFY sent to a callback path; false when no subscription takes it. */
		boolean event(String path, String sid, long seq, String body);
	}

	/** Status line, headers (names upper case) and body of an HTTP response. */
	public static class Response {
		public final int code;
		public final String message;
		public final Map<String, String> headers;
		public final String body;

		Response(int code, String message, Map<String, String> headers, String body) {
			this.code = code;
			this.message = message;
			this.headers = headers;
			this.body = body;
		}
	}

	private final Listener listener;
	private final ExecutorService executor;
	private final InetAddress localAddress;
	private final NetworkInterface networkInterface;
	private final MulticastSocket searchSocket;
	private MulticastSocket notifySocket;
	private final ServerSocket callbackServer;
	private volatile boolean running = true;

	/** Opens the sockets on the named interface (e.g. "lo"); null or unknown uses the default one. */
	public Router(String interfaceName, ExecutorService executor, Listener listener) throws IOException {
		this.listener = listener;
		this.executor = executor;
		NetworkInterface nif = interfaceName == null ? null : NetworkInterface.getByName(interfaceName);
		InetAddress address = null;
		if (nif != null) {
			for (InetAddress a : Collections.list(nif.getInetAddresses())) {
				if (a instanceof Inet4Address) {
					address = a;
					break;
				}
			}
		} else if (interfaceName != null) {
			log.warning("No network interface " + interfaceName + ", using the default one");
		}
		networkInterface = nif;
		localAddress = address;

		searchSocket = new MulticastSocket(0);
		if (nif != null)
			searchSocket.setNetworkInterface(nif);
		searchSocket.setTimeToLive(4);
		startReceiver(searchSocket, "HTTP/1.1 200");

		try {
			notifySocket = new MulticastSocket(SSDP_PORT);
			notifySocket.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_GROUP), SSDP_PORT), nif);
			startReceiver(notifySocket, "NOTIFY");
		} catch (IOException ex) {
			log.log(Level.WARNING, "Not listening to SSDP NOTIFY", ex);
			notifySocket = null;
		}

		callbackServer = new ServerSocket(0, 50, localAddress);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket socket = callbackServer.accept();
						Router.this.executor.execute(new Runnable() {
							public void run() {
								serveCallback(socket);
							}
						});
					} catch (IOException ex) {
						if (running)
							log.log(Level.FINE, "GENA accept", ex);
					}
				}
			}
		}, "cling-gena-server");
		accept.setDaemon(true);
		accept.start();
	}

	private void startReceiver(final MulticastSocket socket, final String firstLinePrefix) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[8192];
				while (running) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						String text = new String(p.getData(), 0, p.getLength(), "UTF-8");
						String[] lines = text.split("\r?\n");
						// Any datagram whose first line does not start with the prefix is dropped,
						// so M-SEARCH requests arriving on port 1900 go unanswered, unlike Cling,
						// which answers searches for its local devices.
						if (!lines[0].toUpperCase(Locale.US).startsWith(firstLinePrefix))
							continue;
						// Header names are upper-cased here, so the listener must look them up in
						// upper case; Cling's header maps match names regardless of case.
						Map<String, String> headers = new LinkedHashMap<String, String>();
						for (int i = 1; i < lines.length; i++) {
							int colon = lines[i].indexOf(':');
							if (colon > 0)
								headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US), lines[i].substring(colon + 1).trim());
						}
						// The listener gets only the headers; the sender's address and the first
						// line are not passed on, whereas Cling's incoming datagram messages carry
						// both.
						listener.ssdp(headers);
					} catch (Exception ex) {
						if (running)
							log.log(Level.FINE, "SSDP receive", ex);
					}
				}
			}
		}, "cling-ssdp-" + firstLinePrefix);
		t.setDaemon(true);
		t.start();
	}

	/** Sends an M-SEARCH for the search target. */
	public void search(String st, int mx) throws IOException {
		String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":" + SSDP_PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + mx
				+ "\r\nST: " + st + "\r\n\r\n";
		byte[] data = msg.getBytes("UTF-8");
		searchSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_GROUP), SSDP_PORT));
	}

	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}

	private void serveCallback(Socket s) {
		try {
			s.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			String body = readBody(in, headers);
			int status = 405;
			if (request.length >= 2 && "NOTIFY".equals(request[0])) {
				long seq = 0;
				try {
					// NT and NTS are never checked, and a missing or malformed SEQ counts as 0;
					// UPnP eventing answers a missing NT or NTS with 400 Bad Request instead.
					seq = Long.parseLong(headers.get("SEQ").trim());
				} catch (Exception ignored) {
				}
				status = listener.event(request[1], headers.get("SID"), seq, body) ? 200 : 412;
			}
			String reason = status == 200 ? "OK" : status == 412 ? "Precondition Failed" : "Method Not Allowed";
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
			out.flush();
		} catch (IOException ex) {
			log.log(Level.FINE, "GENA NOTIFY", ex);
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** SUBSCRIBE for a new subscription whose events go to the callback path. */
	public Response subscribe(URL eventSubURL, String callbackPath, int timeoutSeconds) throws IOException {
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("NT", "upnp:event");
		h.put("TIMEOUT", "Second-" + timeoutSeconds);
		return raw("SUBSCRIBE", eventSubURL, h, callbackPath);
	}

	/** SUBSCRIBE renewing an existing subscription. */
	public Response renew(URL eventSubURL, String sid, int timeoutSeconds) throws IOException {
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("SID", sid);
		h.put("TIMEOUT", "Second-" + timeoutSeconds);
		return raw("SUBSCRIBE", eventSubURL, h, null);
	}

	public Response unsubscribe(URL eventSubURL, String sid) throws IOException {
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("SID", sid);
		return raw("UNSUBSCRIBE", eventSubURL, h, null);
	}

	/** GENA methods are not allowed by HttpURLConnection, so they go over a plain socket. */
	private Response raw(String method, URL url, Map<String, String> headers, String callbackPath) throws IOException {
		int port = url.getPort() == -1 ? 80 : url.getPort();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
			socket.setSoTimeout(10000);
			StringBuilder req = new StringBuilder();
			req.append(method).append(' ').append(url.getFile().length() == 0 ? "/" : url.getFile()).append(" HTTP/1.1\r\n");
			req.append("HOST: ").append(url.getHost()).append(':').append(port).append("\r\n");
			if (callbackPath != null) {
				InetAddress host = localAddress != null ? localAddress : socket.getLocalAddress();
				req.append("CALLBACK: <http://").append(host.getHostAddress()).append(':').append(callbackServer.getLocalPort())
						.append(callbackPath).append(">\r\n");
			}
			for (Map.Entry<String, String> e : headers.entrySet())
				req.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			req.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(req.toString().getBytes("UTF-8"));
			out.flush();
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] status = readLine(in).split(" ", 3);
			if (status.length < 2)
				throw new IOException("No HTTP response from " + url);
			Map<String, String> responseHeaders = readHeaders(in);
			return new Response(Integer.parseInt(status[1]), status.length > 2 ? status[2] : "", responseHeaders, null);
		} finally {
			socket.close();
		}
	}

	/** GET of a description; throws on a non-2xx answer. */
	public static String get(URL url) throws IOException {
		Response r = http("GET", url, Collections.<String, String>emptyMap(), null);
		if (r.code < 200 || r.code >= 300)
			throw new IOException("GET " + url + ": HTTP " + r.code + " " + r.message);
		return r.body;
	}

	/** POST (SOAP); returns the answer also on an error status. */
	public static Response post(URL url, Map<String, String> headers, String body) throws IOException {
		return http("POST", url, headers, body);
	}

	private static Response http(String method, URL url, Map<String, String> headers, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			con.setConnectTimeout(5000);
			con.setReadTimeout(15000);
			con.setRequestMethod(method);
			con.setUseCaches(false);
			for (Map.Entry<String, String> e : headers.entrySet())
				con.setRequestProperty(e.getKey(), e.getValue());
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(data.length);
				OutputStream out = con.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;)
					buf.write(b, 0, n);
				in.close();
				text = buf.toString("UTF-8");
			}
			// Response headers are dropped, so callers of get and post always see an empty header
			// map, unlike Cling's stream client, whose responses keep their headers.
			return new Response(code, con.getResponseMessage(), Collections.<String, String>emptyMap(), text);
		} finally {
			con.disconnect();
		}
	}

	public static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	public static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line; (line = readLine(in)).length() > 0;) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
		}
		return headers;
	}

	static String readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("TRANSFER-ENCODING"))) {
			for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
				copy(in, buf, size);
			readLine(in);
		} else if (headers.containsKey("CONTENT-LENGTH")) {
			copy(in, buf, Integer.parseInt(headers.get("CONTENT-LENGTH")));
		}
		return buf.toString("UTF-8");
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			int c = in.read();
			if (c == -1)
				throw new IOException("Body ends early");
			out.write(c);
		}
	}

	public void shutdown() {
		running = false;
		searchSocket.close();
		if (notifySocket != null)
			notifySocket.close();
		try {
			callbackServer.close();
		} catch (IOException ignored) {
		}
	}
}
