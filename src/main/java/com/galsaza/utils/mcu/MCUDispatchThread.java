/*
 * Keeps one non-blocking TCP connection to a device, reading framed messages on its own thread and
 * writing framed commands from pool threads. Each frame is a 20-byte header (int type, int payload
 * length, reserved int, eight zero bytes) followed by the payload, which reads decode as UTF-8.
 * run opens a selector and calls reconnect, which replaces the selector and channel; the loop then
 * selects and passes ready keys to dispatchKeyChannel, and a read error or end of stream calls
 * reconnect. addCommand submits each command to the registry's pool, which frames it and writes it
 * to the channel current at that time. Subclasses override onStart and onResponse, and close ends
 * the loop and releases both.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.unsigned.UnsignedInts;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;

public class MCUDispatchThread extends Thread {
	private String ipAddress;
	private int port;
	private String deviceId;
	private Selector selector;
	private SocketChannel channel;
	/**
	 * Bounds the finishConnect polling in reconnect: up to six checks with a one-second sleep
	 * after each, about six seconds in all.
	 */
	private final int maxRetryCount = 5;
	private static Object staticLock = new Object();

	private Object writeLock = new Object();
	private LinkedList<String> commandQueue = new LinkedList<String>();
	private boolean running = true;
	private boolean initialized = false;

	private int pendingCount = 0;
	// the read buffer, with the bytes of an unfinished message kept at its start
	private byte[] bytes = new byte[2048];
	/**
	 * Count of carried-over bytes at the start of bytes; reconnect resets it to 0 because
	 * leftovers from an old connection cannot complete a frame on a new one.
	 */
	private int held = 0;

	public MCUDispatchThread(String deviceId, String ipAddress, int port) {
		super();
		running = true;
		this.deviceId = deviceId;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public void close() {
		// Clearing running ends run's loop, and nulling selector ends reconnect's retry loop;
		// exceptions and assertion errors while closing are printed instead of thrown.
		running = false;
		try {
			if (selector != null) {
				selector.close();
				selector = null;
			}
			if (channel != null) {
				channel.close();
				channel = null;
			}
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("<<<sock write destory:" + deviceId + " , " + ipAddress + " , " + port);
	}

	/**
	 * Does nothing once close() has run, because selector is then null or running is false. If the
	 * device has left DeviceManager, the thread shuts down. A failed connect waits 2 s and tries
	 * again until it succeeds, the thread is closed or the device is gone. Synchronized, so a send
	 * failing on a pool thread and this thread never replace the selector and channel at once.
	 */
	private synchronized void reconnect(String from) {
		while (selector != null && running) {
			log("reinitCommandReader:writable ......" + from + System.currentTimeMillis());
			try {
				if (DeviceManager.getInstance().getDeviceItem(deviceId) == null) {
					close();
					return;
				}

				if (selector.isOpen())
					selector.close();
				if (channel != null)
					channel.close();
				selector = Selector.open();

				// open with an address connects in blocking mode, so a refused or unresolvable
				// host throws here and the catch below waits 2 s before the next attempt; it also
				// means finishConnect normally succeeds on its first check.
				channel = SocketChannel.open(new InetSocketAddress(InetAddress.getByName(ipAddress), port));
				held = 0;
				channel.configureBlocking(false);
				// Only read readiness is registered; commands are written by queueCommand's pool
				// tasks, not from the selector loop.
				channel.register(selector, SelectionKey.OP_READ);

				int times = 0;
				try {
					// connect second;we run a loop to check connection is
					// established
					while (true) {
						if (channel.finishConnect())
							break;
						sleep(1000);
						times++;
						if (times > maxRetryCount)
							break;
					}
				} catch (AssertionError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} catch (AssertionError e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				from = "from:reinitCommandReader";
			}
		}
		log("reinitCommandReader: null:" + from);
	}

	private void initCommandReader() throws IOException {
		// reconnect loops only while selector is non-null, so a selector must exist first or it
		// would return at once.
		selector = Selector.open();
		reconnect("from:initCommandReader");
	}

	@Override
	public void run() {
		super.run();
		if (DeviceManager.getInstance().getDeviceItem(deviceId) == null) {
			close();
			return;
		}
		try {
			// An IOException from opening the selector ends the thread, while an AssertionError
			// lets it go on to the loop.
			initCommandReader();
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		onStart();
		while (running) {
			try {
				Thread.sleep(10);
				if (selector.isOpen()) {
					if (selector.select() == 00) {
						continue;
					}
				} else {
					// A selector found closed makes the registry remove and close this thread
					// under its device, address and port key.
					MCUDispatchRegistry.stopDispatchThread(deviceId, ipAddress, port);
				}
				Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					SelectionKey key = (SelectionKey) iter.next();
					// Each handled key is taken out of the selected set, since the selector does
					// not remove keys itself and would report them again.
					iter.remove();
					dispatchKeyChannel(key);
				}
				selector.selectedKeys().clear();
			} catch (AssertionError e) {
				e.printStackTrace();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads come before writes; read failures are handled inside doReadChannel, while a failure in
	 * the write branch reconnects here.
	 */
	private void dispatchKeyChannel(SelectionKey key) {
		SocketChannel socketChannel = (SocketChannel) key.channel();
		try {
			if (key.isReadable()) {
				doReadChannel(socketChannel);

			}
			if (key.isWritable()) {
				synchronized (writeLock) {
					// Only need to write command if commands is queued.
					if (pendingCount > 0) {
						while (true) {
							if (commandQueue.size() <= 0)
								break;

							String command = removeCommand();
							if (command != null) {
								log("command:writable:out_prepared===========" + command + " ," + commandQueue.size());
								sendCommand(socketChannel, command);
							}
						}
					}
				}
			}
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			reconnect("from:dispatchKeyChannel");
		}
	}

	/**
	 * Dispatches each whole message in what has been read. A message reaching past the bytes read,
	 * e.g. a 5-byte payload with fewer than 25 bytes, is kept for the next read. End of stream,
	 * like any exception, reconnects.
	 */
	private void doReadChannel(SocketChannel socketChannel) {
		if (!socketChannel.isConnected()) {
			return;
		}
		try {
			int maxLenth = 2048;
			for (byte b : bytes) {
				b = 0;
			}

			// The read lands after the held bytes, so a frame split over two reads comes together:
			// with 7 bytes held and 100 read, count becomes 107 and parsing starts at 0.
			ByteBuffer buffer = ByteBuffer.wrap(bytes, held, maxLenth - held);

			int count = socketChannel.read(buffer);
			if (count != -1) {
				count += held;
				int at = 0;
				while (count - at >= 20) {
					// header: type(4 bytes) datalength(4 bytes) reserved(4 bytes)
					// zero(8 bytes), followed by the data
					int type = BytesUtils.readInt(bytes, at);
					int dataLength = BytesUtils.readInt(bytes, at + 4);
					int future = BytesUtils.readInt(bytes, at + 8);
					// A length below 0 or over 2028 cannot fit the buffer, so everything read is
					// dropped and held becomes 0.
					if (dataLength < 0 || dataLength > maxLenth - 20) {
						log("doReadChannel: invalid data length:" + dataLength + " , read:" + count);
						at = count;
						break;
					}
					// Example: with 50 bytes, a first frame of 10 payload bytes ends at 30; the
					// next header says 12 but no payload bytes follow, so those 20 bytes stay for
					// the next read.
					if (dataLength > count - at - 20) {
						break;
					}
					byte[] dataBuffer = new byte[dataLength];
					for (int i = 0; i < dataLength; i++) {
						dataBuffer[i] = bytes[at + 20 + i];
					}
					String result = new String(dataBuffer, "utf-8");
					dispatchResponse(result);
					at += 20 + dataLength;
				}
				// Moves the unparsed tail to the front; a frame that passes the length check is at
				// most 2048 bytes, so it fits in the buffer whole.
				held = count - at;
				System.arraycopy(bytes, at, bytes, 0, held);
			} else {
				reconnect("from:doreadChannel");
			}
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			reconnect("from:doreadChannel");
		}
	}

	private void sendCommand(SocketChannel socketChannel, String command) {
		// Every command goes out with this one type value and a reserved field of 0; the length is
		// the byte count of the command in the platform's default charset, the same encoding
		// writePacket copies.
		writePacket(socketChannel, command, 538482200, command.getBytes().length, 0);
	}

	private void writePacket(SocketChannel socketChannel, final String command, int type, final int dataLength, final int future) {
		// The frame is built in a 2048-byte array, so a command must encode to at most 2028 bytes;
		// a longer one overruns it and throws before anything is written.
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

		// Only the header and payload are wrapped, so the write sends frameLength bytes rather
		// than the whole array.
		ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, frameLength);

		try {
			if (socketChannel.isConnected()) {
				int written = socketChannel.write(buffer);
				log("command:writable :out:写入：" + written);
			}
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			reconnect("from:sendCommand");
		}

		log("command:writable:ok:" + new String(bytes, 0, frameLength));
		buffer.clear();

	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public void onStart() {

	}

	public void addCommand(String command) {
		queueCommand(command);
	}

	private void dispatchResponse(String response) {
		onResponse(response);
	}

	/**
	 * Called on the dispatch thread once per whole frame, in arrival order, with the decoded
	 * payload; the default ignores it.
	 */
	public void onResponse(String response) {
	}

	/**
	 * Each command becomes its own task on the registry's pool; the task reads channel when it
	 * runs, so it writes to whichever connection is current then.
	 */
	private void queueCommand(final String command) {
		synchronized (writeLock) {
			log("command:add:ok::" + commandQueue.size());

			MCUDispatchRegistry.getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					// With no channel yet, or after close, the command is not sent.
					if (channel != null) {
						sendCommand(channel, command);
					}
				}
			});
		}
	}

	private String removeCommand() {
		synchronized (writeLock) {
			log("command:remove:ok");
			String command = commandQueue.remove();
			pendingCount--;
			return command;
		}
	}

	static void log(String msg) {
		DebugLog.logWarn("mcucommand", msg);
	}
}
