package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Invokes BrowseQueue(QueueName) on the speaker's PlayQueue service; the QueueContext XML it
 * returns goes to received(actionName, result), failures to failure(invocation, response, message).
 */
public abstract class BrowseQueueCallback extends ActionCallback {
	public static final String ACTION = "BrowseQueue";

	protected BrowseQueueCallback(Service service, String queueName) {
		super(new ActionInvocation(service.getAction(ACTION)));
		actionInvocation.setInput("QueueName", queueName);
	}

	@Override
	public void success(ActionInvocation invocation) {
		String context = invocation.getOutput("QueueContext");
		received(ACTION, context == null ? "" : context);
	}

	public abstract void received(String actionName, Object result);
}
