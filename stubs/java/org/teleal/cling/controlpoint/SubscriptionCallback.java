// Stand-in for Cling 1.0 SubscriptionCallback (org.teleal.cling.controlpoint.SubscriptionCallback): a GENA subscription to one service, renewed until ended, with its event callbacks.
package org.teleal.cling.controlpoint;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.transport.Router;

public abstract class SubscriptionCallback implements Runnable {

	private static final Logger log = Logger.getLogger(SubscriptionCallback.class.getName());

	protected final Service service;
	protected final int requestedDurationSeconds;
	private ControlPoint controlPoint;
	private org.teleal.cling.model.gena.GENASubscription subscription;
	private String path;
	private ScheduledFuture<?> renewal;

	protected SubscriptionCallback(Service service) {
		this(service, 1800);
	}

	protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
		this.service = service;
		this.requestedDurationSeconds = requestedDurationSeconds;
	}

	public Service getService() {
		return service;
	}

	public synchronized org.teleal.cling.model.gena.GENASubscription getSubscription() {
		return subscription;
	}

	public synchronized ControlPoint getControlPoint() {
		return controlPoint;
	}

	public synchronized void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	protected abstract void failed(org.teleal.cling.model.gena.GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	protected abstract void established(org.teleal.cling.model.gena.GENASubscription subscription);

	/** reason is null after an end() that the device accepted. */
	protected abstract void ended(org.teleal.cling.model.gena.GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	/** The new values are in subscription.getCurrentValues(). */
	protected abstract void eventReceived(org.teleal.cling.model.gena.GENASubscription subscription);

	protected abstract void eventsMissed(org.teleal.cling.model.gena.GENASubscription subscription, int numberOfMissedEvents);

	/** Subscribes; events arriving meanwhile wait on this object until the SID is known. */
	public synchronized void run() {
		subscription = new org.teleal.cling.model.gena.GENASubscription(service, requestedDurationSeconds);
		UpnpResponse response = null;
		Exception failure = null;
		// If no control point was set, this line throws NullPointerException in this stub, while
		// Cling's run() checks for it first and throws IllegalStateException.
		path = controlPoint.register(this);
		try {
			Router router = controlPoint.upnpService.getRouter();
			if (router == null)
				throw new IllegalStateException("UPnP transport not running");
			Router.Response r = router.subscribe(service.getEventSubURL(), path, requestedDurationSeconds);
			response = new UpnpResponse(r.code, r.message);
			String sid = r.headers.get("SID");
			if (r.code == 200 && sid != null) {
				subscription.establish(sid, timeout(r.headers.get("TIMEOUT")));
				established(subscription);
				scheduleRenewal();
				return;
			}
		} catch (Exception ex) {
			failure = ex;
		}
		controlPoint.unregister(path);
		failed(subscription, response, failure, "Subscription failed: " + (response != null ? " HTTP response was: " + response.getResponseDetails()
				: failure != null ? " Exception occured: " + failure : " No response received."));
	}

	/** Unsubscribes and reports ended. */
	public synchronized void end() {
		if (subscription == null || subscription.getSubscriptionId() == null || controlPoint == null)
			return;
		stop();
		UpnpResponse response = null;
		try {
			Router router = controlPoint.upnpService.getRouter();
			if (router != null) {
				Router.Response r = router.unsubscribe(service.getEventSubURL(), subscription.getSubscriptionId());
				response = new UpnpResponse(r.code, r.message);
			}
		} catch (Exception ex) {
			log.log(Level.FINE, "UNSUBSCRIBE failed", ex);
		}
		ended(subscription, response != null && !response.isFailed() ? null : CancelReason.UNSUBSCRIBE_FAILED, response);
	}

	synchronized boolean receive(String sid, long seq, Map<String, String> values) {
		if (subscription == null || subscription.getSubscriptionId() == null || !subscription.getSubscriptionId().equals(sid))
			return false;
		try {
			long missed = subscription.receive(seq, values);
			if (missed > 0)
				eventsMissed(subscription, (int) missed);
			eventReceived(subscription);
		} catch (Exception ex) {
			log.log(Level.WARNING, "Event callback failed", ex);
		}
		return true;
	}

	/** The device left the registry. */
	synchronized void cancelled() {
		stop();
		ended(subscription, CancelReason.DEVICE_WAS_REMOVED, null);
	}

	private void stop() {
		controlPoint.unregister(path);
		if (renewal != null)
			renewal.cancel(false);
	}

	private void scheduleRenewal() {
		long delay = Math.max(5, subscription.getActualDurationSeconds() * 8L / 10);
		renewal = controlPoint.upnpService.getScheduler().schedule(new Runnable() {
			public void run() {
				renew();
			}
		}, delay, TimeUnit.SECONDS);
	}

	private synchronized void renew() {
		UpnpResponse response = null;
		try {
			Router.Response r = controlPoint.upnpService.getRouter().renew(service.getEventSubURL(), subscription.getSubscriptionId(), requestedDurationSeconds);
			response = new UpnpResponse(r.code, r.message);
			if (r.code == 200) {
				subscription.establish(subscription.getSubscriptionId(), timeout(r.headers.get("TIMEOUT")));
				scheduleRenewal();
				return;
			}
		} catch (Exception ex) {
			log.log(Level.INFO, "Renewal failed", ex);
		}
		controlPoint.unregister(path);
		ended(subscription, CancelReason.RENEWAL_FAILED, response);
	}

	private int timeout(String header) {
		try {
			return Integer.parseInt(header.trim().substring("Second-".length()));
		} catch (Exception ex) {
			return requestedDurationSeconds;
		}
	}

	@Override
	public String toString() {
		return "(SubscriptionCallback) " + service;
	}
}
