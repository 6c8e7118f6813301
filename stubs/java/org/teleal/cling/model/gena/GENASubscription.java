// Stand-in for Cling 1.0 GENASubscription (org.teleal.cling.model.gena.GENASubscription, as a RemoteGENASubscription): a GENA subscription with its id and last evented values.
package org.teleal.cling.model.gena;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.state.StateVariableValue;
import org.teleal.cling.model.meta.Service;

public class GENASubscription {

	private final Service service;
	private final int requestedDurationSeconds;
	String subscriptionId;
	int actualDurationSeconds;
	Long currentSequence;
	final Map<String, StateVariableValue> currentValues = new LinkedHashMap<String, StateVariableValue>();

	public GENASubscription(Service service, int requestedDurationSeconds) {
		this.service = service;
		this.requestedDurationSeconds = requestedDurationSeconds;
	}

	public Service getService() {
		return service;
	}

	public synchronized String getSubscriptionId() {
		return subscriptionId;
	}

	/** State variable name to its last evented value. */
	public synchronized Map<String, StateVariableValue> getCurrentValues() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, StateVariableValue>(currentValues));
	}

	public int getRequestedDurationSeconds() {
		return requestedDurationSeconds;
	}

	public synchronized int getActualDurationSeconds() {
		return actualDurationSeconds;
	}

	public synchronized void establish(String sid, int actualDurationSeconds) {
		this.subscriptionId = sid;
		this.actualDurationSeconds = actualDurationSeconds;
	}

	/**
	 * Takes one event. Returns how many events were missed before it (0 normally); the first
	 * event after subscribing sets the sequence.
	 */
	public synchronized long receive(long sequence, Map<String, String> values) {
		long missed = 0;
		if (currentSequence != null && sequence > currentSequence + 1)
			missed = sequence - currentSequence - 1;
		currentSequence = sequence;
		for (Map.Entry<String, String> e : values.entrySet())
			currentValues.put(e.getKey(), new StateVariableValue(e.getKey(), e.getValue()));
		return missed;
	}

	@Override
	public String toString() {
		return "(GENASubscription) SID: " + subscriptionId + ", " + service;
	}
}
