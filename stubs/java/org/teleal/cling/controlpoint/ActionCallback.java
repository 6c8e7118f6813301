// Stand-in for Cling 1.0 ActionCallback (org.teleal.cling.controlpoint.ActionCallback): sends one SOAP action and reports success(ActionInvocation) or failure(ActionInvocation, UpnpResponse, String).
package org.teleal.cling.controlpoint;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.transport.Descriptors;
import org.teleal.cling.transport.Router;
import org.w3c.dom.Element;

/**
 * Use: new ActionCallback(new ActionInvocation(service.getAction("Play"))) with setInput(name, value) on the
 * invocation for each input; success
 * receives the invocation with getOutput(name) / getOutputMap() filled in.
 */
public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;
	protected ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		this.actionInvocation = actionInvocation;
		this.controlPoint = controlPoint;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

	/**
	 * Never reads the control point, so it runs even when none is set, while Cling's
	 * ActionCallback.run throws IllegalStateException for a remote service without one; every
	 * action is posted over HTTP to the service's control URL, whereas Cling runs actions of local
	 * services in process.
	 */
	public void run() {
		ActionInvocation invocation = actionInvocation;
		Action action = invocation.getAction();
		UpnpResponse response = null;
		try {
			String serviceType = action.getService().getServiceType().toString();
			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n")
					.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
					.append("<u:").append(action.getName()).append(" xmlns:u=\"").append(serviceType).append("\">");
			Map<String, String> input = invocation.getInput();
			for (String arg : action.getInputArguments()) {
				String value = input.get(arg);
				body.append('<').append(arg).append('>').append(escape(value == null ? "" : value)).append("</").append(arg).append('>');
			}
			body.append("</u:").append(action.getName()).append("></s:Body></s:Envelope>");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			headers.put("Content-Type", "text/xml; charset=\"utf-8\"");
			headers.put("SOAPACTION", "\"" + serviceType + "#" + action.getName() + "\"");
			Router.Response r = Router.post(action.getService().getControlURL(), headers, body.toString());
			response = new UpnpResponse(r.code, r.message);
			Element answer = r.body.trim().length() == 0 ? null
					: Descriptors.child(Descriptors.child(Descriptors.parse(r.body), "Body"), null);
			if (answer != null && "Fault".equals(Descriptors.localName(answer))) {
				Element error = Descriptors.child(Descriptors.child(answer, "detail"), "UPnPError");
				int code = -1;
				try {
					code = Integer.parseInt(Descriptors.text(error, "errorCode"));
				} catch (Exception ignored) {
				}
				invocation.setFailure(new ActionException(code, error == null ? "SOAP fault" : Descriptors.text(error, "errorDescription")));
			} else if (response.isFailed() || answer == null) {
				invocation.setFailure(new ActionException(-1, "Action failed: HTTP " + response.getResponseDetails()));
			} else {
				for (Element out : Descriptors.children(answer, null))
					invocation.setOutput(Descriptors.localName(out), out.getTextContent());
			}
		} catch (Exception ex) {
			invocation.setFailure(new ActionException(-1, "Action failed: " + ex, ex));
		}
		if (invocation.getFailure() != null)
			failure(invocation, response, createDefaultFailureMessage(invocation, response));
		else
			success(invocation);
	}

	protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
		String message = "Error: ";
		if (invocation.getFailure() != null)
			message = message + invocation.getFailure().getMessage();
		if (operation != null)
			message = message + " (HTTP response was: " + operation.getResponseDetails() + ")";
		return message;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public String toString() {
		return "(ActionCallback) " + actionInvocation;
	}
}
