// Stand-in for Cling 1.0's UDA 1.0 descriptor binders: reads a device description and its service SCPDs into Device/Service/Action objects.
package org.teleal.cling.transport;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDN;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.Service;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Descriptors {

	/** Fetches the description at location (and every SCPD) and builds the root device. */
	public static RemoteDevice read(URL location, int maxAgeSeconds) throws Exception {
		// This also does the downloads, fetching each SCPD in turn within this call; Cling's
		// binders only parse XML that was fetched beforehand.
		Element root = parse(Router.get(location));
		String urlBase = text(root, "URLBase");
		URL base = urlBase != null && urlBase.length() > 0 ? new URL(urlBase) : location;
		Element device = child(root, "device");
		if (device == null)
			throw new IOException("No <device> in " + location);
		return device(device, base, location, maxAgeSeconds);
	}

	private static RemoteDevice device(Element e, URL base, URL location, int maxAgeSeconds) throws Exception {
		UDN udn = UDN.valueOf(text(e, "UDN"));
		DeviceType type = DeviceType.valueOf(text(e, "deviceType"));
		// Only these three details are read; Cling's binder also keeps fields such as modelNumber,
		// serialNumber and the icons.
		DeviceDetails details = new DeviceDetails(base, text(e, "friendlyName"), text(e, "manufacturer"), text(e, "modelName"));
		List<Service> services = new ArrayList<Service>();
		for (Element s : children(child(e, "serviceList"), "service"))
			services.add(service(s, base));
		List<RemoteDevice> embedded = new ArrayList<RemoteDevice>();
		for (Element d : children(child(e, "deviceList"), "device"))
			embedded.add(device(d, base, location, maxAgeSeconds));
		return new RemoteDevice(new RemoteDeviceIdentity(udn, location, maxAgeSeconds), type, details,
				services.toArray(new Service[0]), embedded.toArray(new RemoteDevice[0]));
	}

	private static Service service(Element e, URL base) throws Exception {
		ServiceType type = ServiceType.valueOf(text(e, "serviceType"));
		ServiceId id = ServiceId.valueOf(text(e, "serviceId"));
		Element scpd = parse(Router.get(new URL(base, text(e, "SCPDURL"))));
		List<Action> actions = new ArrayList<Action>();
		for (Element a : children(child(scpd, "actionList"), "action")) {
			List<String> in = new ArrayList<String>();
			List<String> out = new ArrayList<String>();
			// Only the argument names, sorted by direction, are kept; Cling also builds state
			// variables from the serviceStateTable, which is skipped here.
			for (Element arg : children(child(a, "argumentList"), "argument"))
				("in".equalsIgnoreCase(text(arg, "direction")) ? in : out).add(text(arg, "name"));
			actions.add(new Action(text(a, "name"), in, out));
		}
		return new Service(type, id, new URL(base, text(e, "controlURL")), new URL(base, text(e, "eventSubURL")), actions);
	}

	/** Parses XML (namespaces ignored) and returns the document element. */
	public static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
	}

	/** Tag name without its namespace prefix. */
	public static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null)
			return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || localName(n).equals(name)))
				list.add((Element) n);
		return list;
	}

	public static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Trimmed text of the named child, or null. */
	public static String text(Element parent, String name) {
		Element c = child(parent, name);
		return c == null ? null : c.getTextContent().trim();
	}
}
