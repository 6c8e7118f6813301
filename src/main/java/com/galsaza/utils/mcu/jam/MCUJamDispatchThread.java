/*
 * Keeps one blocking TCP connection to a device with the same 20-byte header framing, reading on
 * the calling thread and writing from pool threads. Each connect sends a JSON handshake with
 * action 1002 and then reads until the connection ends; run makes the first connection, and a
 * Timer task started in the constructor reconnects whenever its 5-second check finds no read in
 * over 15 seconds. Writes go through queueCommand to the registry's pool; a failed write closes
 * the socket and clears lastActivityTime so the next check reconnects. Subclasses override onStart
 * and onResponse.
 */
package com.galsaza.utils.mcu.jam;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.mcu.MCUDispatchRegistry;
import com.galsaza.utils.unsigned.UnsignedInts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.source.SourceNames;
import org.wireme.mediaserver.MediaServerConfig;

public class MCUJamDispatchThread extends Thread {
	private String ipAddress;
	private int port;
	private String deviceId;
	private Socket socket;
	private final int maxRetryCount = 5;
	private static Object staticLock = new Object();
	private Object lock = new Object();
	private LinkedList<String> commandQueue = new LinkedList<String>();
	private boolean running = true;
	private boolean initialized = false;
	private int attempts = 0;
	private int pendingCount = 0;

	private long lastActivityTime = 0;
	Timer timer = null;
	/**
	 * Runs on the Timer's single thread; because connectAndRead blocks there until its connection
	 * ends, no further checks run meanwhile.
	 */
	TimerTask heartbeatTask = new TimerTask() {
		@Override
		public void run() {
			// reconnect when nothing has been read for more than 15 seconds
			long current = System.currentTimeMillis();
			// Example: with the last read at 100 s, a check at 115 s does nothing (15000 is not
			// over 15000), while one at 120 s reconnects.
			if (lastActivityTime == 0 || (current - lastActivityTime) > 15000) {
				close();
				connectAndRead("");
				// Set to the check time after connectAndRead returns, so the next reconnect waits
				// another 15 s unless reads move it.
				lastActivityTime = current;
			}
		}
	};

	public MCUJamDispatchThread(String deviceId, String ipAddress, int port) {
		super();
		running = true;
		this.deviceId = deviceId;
		this.ipAddress = ipAddress;
		this.port = port;

		if (timer == null)
			timer = new Timer();
		if (timer != null) {
			// The first check runs 5 s after construction, even before start, then 5 s after each
			// check ends.
			timer.schedule(heartbeatTask, 5000, 5000);
		}
	}

	/**
	 * Leaves running and the timer as they are; closing the socket makes a read blocked on it in
	 * another thread throw, which ends that read loop.
	 */
	public void close() {
		try {
			if (socket != null && !socket.isClosed())
				socket.close();
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects, queues the 1002 handshake, then reads until end of stream, socket close or
	 * !running. A read may hold several messages or part of one; the part is kept for the next
	 * read. Afterwards it waits 2 s and returns
	 * without reconnecting itself.
	 */
	private void connectAndRead(String from) {
		if (running) {
			try {
				// With the device gone the timer is cancelled as well, so no check reconnects
				// again.
				if (DeviceManager.getInstance().getDeviceItem(deviceId) == null) {
					close();
					if (timer != null)
						timer.cancel();
					return;
				}

				try {
					Socket s = new Socket(ipAddress, port);
					// A read waiting over 15 s throws SocketTimeoutException, caught below, which
					// ends the read loop so the heartbeat can reconnect.
					s.setSoTimeout(15000);
					// Swapping under lock closes the previous socket, ending any read loop on it,
					// and keeps queueCommand from submitting during the swap.
					synchronized (lock) {
						close();
						socket = s;
					}

					if (socket != null) {
						try {
							InputStream input = s.getInputStream();
							byte[] buffer = new byte[2048];

							JSONObject json = new JSONObject();
							try {
								json.put("action", "1002");
								json.put("uuid", SourceNames.REMOTE_LOCAL);
								json.put("media_port", MediaServerConfig.port);
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							// The handshake is queued before reading starts so this loop receives
							// the reply; the pool task sends on whatever socket is current when it
							// runs.
							queueCommand(json.toString());
							// bytes of an unfinished message kept at the start of buffer
							int held = 0;
							while (socket != null && !socket.isClosed() && !socket.isInputShutdown() && running) {
								int readed = input.read(buffer, held, buffer.length - held);
								if (readed == -1) {
									break;
								} else if (readed > 0) {
									readed += held;
									String data = new String(Arrays.copyOf(buffer, readed));
									data = data.trim();
									// Any read counts as activity for the heartbeat, even one
									// holding only part of a frame.
									lastActivityTime = System.currentTimeMillis();

									int at = 0;
									// Frames are parsed as in MCUDispatchThread.doReadChannel: a
									// bad length drops all held bytes, and a partial frame is kept
									// at the front for the next read.
									while (readed - at >= 20) {
										int type = BytesUtils.readInt(buffer, at);
										int dataLength = BytesUtils.readInt(buffer, at + 4);
										int future = BytesUtils.readInt(buffer, at + 8);
										if (dataLength < 0 || dataLength > buffer.length - 20) {
											log("connectAndRead: invalid data length:" + dataLength + " , read:" + readed);
											at = readed;
											break;
										}
										if (dataLength > readed - at - 20) {
											break;
										}
										byte[] dataBuffer = new byte[dataLength];
										for (int i = 0; i < dataLength; i++) {
											dataBuffer[i] = buffer[at + 20 + i];
										}
										String result = new String(dataBuffer, "utf-8");
										dispatchResponse(result);
										at += 20 + dataLength;
									}
									held = readed - at;
									System.arraycopy(buffer, at, buffer, 0, held);
								}

							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				sleep(2000);
			} catch (AssertionError e) {
				e.printStackTrace();
				close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void initCommandReader() {
		connectAndRead("from:initCommandReader");
	}

	@Override
	public void run() {
		super.run();
		if (DeviceManager.getInstance().getDeviceItem(deviceId) == null) {
			close();
			return;
		}

		onStart();

		try {
			// run returns after this one connection; later connections come from the heartbeat
			// task.
			initCommandReader();
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public void onStart() {

	}

	public void onResponse(String response) {
	}

	private void dispatchResponse(String response) {
		onResponse(response);
	}

	private void sendCommand(String command) {
		writePacket(command, 538482200, command.getBytes().length, 0);
	}

	private void writePacket(final String command, int type, final int dataLength, final int future) {
		byte[] bytes = new byte[2048];
		int unsignedType = (int) UnsignedInts.toUnsignedLong(type);

		int unsignedLength = (int) UnsignedInts.toUnsignedLong(dataLength);
		int unsignedFuture = (int) UnsignedInts.toUnsignedLong(future);

		BytesUtils.writeInt(bytes, 0, unsignedType);
		BytesUtils.writeInt(bytes, 4, unsignedLength);
		BytesUtils.writeInt(bytes, 8, unsignedFuture);
		// 留空
		for (int i = 12; i < 12 + 8; i++) {
			bytes[i] = 0;
		}

		byte[] databytes = command.getBytes();
		for (int i = 0; i < databytes.length; i++) {
			bytes[i + 20] = databytes[i];
		}

		int frameLength = databytes.length + 20;
		char[] mm = new char[frameLength];
		for (int i = 0; i < frameLength; i++) {
			mm[i] = (char) bytes[i];
		}

		ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, frameLength);

		try {
			if (socket != null && !socket.isClosed()) {
				OutputStream out = socket.getOutputStream();
				out.write(bytes);
			}
		} catch (AssertionError e) {
			e.printStackTrace();
			// An AssertionError reconnects on this pool thread, which then stays in the read loop
			// of the new connection.
			close();
			connectAndRead("");
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the activity time lets the next heartbeat tick reconnect.
			close();
			lastActivityTime = 0;
		}

		log("command:writable:ok:" + new String(bytes, 0, frameLength));
		buffer.clear();

	}

	private void queueCommand(final String command) {
		synchronized (lock) {
			log("command:add:ok::" + commandQueue.size());

			MCUDispatchRegistry.getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					sendCommand(command);
				}
			});
		}
	}

	static void log(String msg) {
		DebugLog.logWarn("mcucommand", msg);
	}
}
