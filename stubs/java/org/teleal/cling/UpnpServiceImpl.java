// Stand-in for Cling 1.0 UpnpServiceImpl: wires registry, control point and network transport, and turns SSDP messages into registry updates.
package org.teleal.cling;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.types.UDN;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class UpnpServiceImpl implements Router.Listener {

	private static final Logger log = Logger.getLogger(UpnpServiceImpl.class.getName());
	private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

	/** As Cling's own executor: work handed in after shutdown is dropped with a log line, not thrown at the caller. */
	private final ExecutorService executor = new java.util.concurrent.ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
			java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue<Runnable>(), daemonThreads("cling"),
			new java.util.concurrent.ThreadPoolExecutor.DiscardPolicy() {
				public void rejectedExecution(Runnable r, java.util.concurrent.ThreadPoolExecutor e) {
					log.info("Thread pool rejected execution of " + r);
				}
			});
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemonThreads("cling-timer"));
	private final Registry registry;
	private final ControlPoint controlPoint;
	private final int maxAgeCapSeconds;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Router router;

	/**
	 * Opens the network side on a worker thread (not on Android's main thread). maxAgeCapSeconds > 0
	 * caps how long a device stays registered without being announced or refreshed again.
	 */
	public UpnpServiceImpl(final String interfaceName, int maxAgeCapSeconds) {
		this.maxAgeCapSeconds = maxAgeCapSeconds;
		registry = new Registry(this);
		controlPoint = new ControlPoint(this);
		executor.execute(new Runnable() {
			public void run() {
				try {
					router = new Router(interfaceName, executor, UpnpServiceImpl.this);
				} catch (IOException ex) {
					log.log(Level.SEVERE, "UPnP network transport not started", ex);
				} finally {
					started.countDown();
				}
			}
		});
		scheduler.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				registry.maintain();
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public ScheduledExecutorService getScheduler() {
		return scheduler;
	}

	/** Waits for the transport to open; null when it could not. */
	public Router getRouter() {
		try {
			// Waits up to ten seconds for the transport and returns null if it is still not open,
			// while Cling's getRouter returns its router at once.
			started.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		return router;
	}

	public void ssdp(Map<String, String> headers) {
		String usn = headers.get("USN");
		if (usn == null)
			return;
		try {
			UDN udn = UDN.valueOf(usn.split("::")[0].trim());
			if ("ssdp:byebye".equalsIgnoreCase(headers.get("NTS"))) {
				registry.byebye(udn);
				return;
			}
			String location = headers.get("LOCATION");
			if (location == null)
				return;
			int maxAge = 1800;
			Matcher m = MAX_AGE.matcher(String.valueOf(headers.get("CACHE-CONTROL")));
			if (m.find())
				maxAge = Integer.parseInt(m.group(1));
			if (maxAgeCapSeconds > 0)
				maxAge = Math.min(maxAge, maxAgeCapSeconds);
			registry.received(udn, new URL(location), maxAge);
		} catch (Exception ex) {
			log.log(Level.FINE, "Ignored SSDP message " + headers, ex);
		}
	}

	public boolean event(String path, String sid, long seq, String body) {
		return controlPoint.event(path, sid, seq, body);
	}

	/** Ends the subscriptions and closes the sockets, off the calling (main) thread. */
	public void shutdown() {
		// Returns before anything is closed, unlike Cling's UpnpServiceImpl.shutdown, which shuts
		// the registry and router down on the calling thread; until the worker thread reaches
		// executor.shutdown, a search or execute can still hand work to the executor.
		Thread t = new Thread(new Runnable() {
			public void run() {
				scheduler.shutdownNow();
				controlPoint.shutdown();
				registry.shutdown();
				Router r = router;
				if (r != null)
					r.shutdown();
				executor.shutdown();
			}
		}, "cling-shutdown");
		t.setDaemon(true);
		t.start();
	}

	public static ThreadFactory daemonThreads(final String name) {
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
	}
}
