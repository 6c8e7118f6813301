// Stand-in for Cling 1.0 ControlPoint (org.teleal.cling.controlpoint.ControlPoint): searches, runs action callbacks and keeps GENA subscriptions.
package org.teleal.cling.controlpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Descriptors;
import org.teleal.cling.transport.Router;
import org.w3c.dom.Element;

public class ControlPoint {

	private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

	final UpnpServiceImpl upnpService;
	/** Active subscriptions by their callback path. */
	private final Map<String, SubscriptionCallback> subscriptions = new ConcurrentHashMap<String, SubscriptionCallback>();
	private final AtomicInteger nextPath = new AtomicInteger();

	public ControlPoint(UpnpServiceImpl upnpService) {
		this.upnpService = upnpService;
	}

	public Registry getRegistry() {
		return upnpService.getRegistry();
	}

	/** Every device ("ssdp:all"). */
	public void search() {
		search(new STAllHeader());
	}

	/** MX 3. */
	public void search(UpnpHeader searchType) {
		search(searchType, 3);
	}

	/** The M-SEARCH goes out twice, as UDP may drop one. */
	public void search(final UpnpHeader searchType, final int mx) {
		if (upnpService.getExecutor().isShutdown())
			return; // the service has been shut down: nothing is searched any more
		upnpService.getExecutor().execute(new Runnable() {
			public void run() {
				Router router = upnpService.getRouter();
				if (router == null)
					return;
				try {
					router.search(searchType.getString(), mx);
					Thread.sleep(100);
					router.search(searchType.getString(), mx);
				} catch (Exception ex) {
					log.log(Level.WARNING, "M-SEARCH failed", ex);
				}
			}
		});
	}

	/** The SOAP call runs on a worker thread. */
	public Future<?> execute(ActionCallback callback) {
		callback.setControlPoint(this);
		return upnpService.getExecutor().submit(callback);
	}

	public void execute(SubscriptionCallback callback) {
		callback.setControlPoint(this);
		if (upnpService.getExecutor().isShutdown())
			return; // the service has been shut down: no new subscriptions
		upnpService.getExecutor().execute(callback);
	}

	String register(SubscriptionCallback callback) {
		String path = "/dev/sub" + nextPath.incrementAndGet();
		subscriptions.put(path, callback);
		return path;
	}

	void unregister(String path) {
		if (path != null)
			subscriptions.remove(path);
	}

	/** A NOTIFY from the callback server: hands the propertyset to its subscription. */
	public boolean event(String path, String sid, long seq, String body) {
		SubscriptionCallback callback = subscriptions.get(path);
		if (callback == null)
			return false;
		Map<String, String> values = new LinkedHashMap<String, String>();
		try {
			for (Element property : Descriptors.children(Descriptors.parse(body), "property"))
				for (Element v : Descriptors.children(property, null))
					values.put(Descriptors.localName(v), v.getTextContent());
		} catch (Exception ex) {
			log.log(Level.INFO, "Unreadable event body", ex);
			return true;
		}
		return callback.receive(sid, seq, values);
	}

	/** Ends the subscriptions to services of a device that left the registry. */
	public void deviceRemoved(Device root) {
		for (SubscriptionCallback callback : new ArrayList<SubscriptionCallback>(subscriptions.values())) {
			Device device = callback.getService().getDevice();
			if (device != null && device.getRoot().equals(root))
				callback.cancelled();
		}
	}

	public void shutdown() {
		List<SubscriptionCallback> all = new ArrayList<SubscriptionCallback>(subscriptions.values());
		for (SubscriptionCallback callback : all)
			callback.end();
	}
}
