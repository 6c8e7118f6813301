// Stand-in for Cling 1.0 DIDLObject (org.teleal.cling.support.model.DIDLObject): a DIDL-Lite object with its resources and properties.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

	/** A DIDL property: element name (e.g. "album", "albumArtURI") and value. */
	public static class Property {
		private final String descriptorName;
		private final Object value;

		public Property(String descriptorName, Object value) {
			this.descriptorName = descriptorName;
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		public String getDescriptorName() {
			return descriptorName;
		}
	}

	/** The upnp:class, e.g. "object.container". */
	public static class Class {
		private final String value;

		public Class(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	protected String id;
	protected String parentID;
	protected String title;
	protected String creator;
	protected WriteStatus writeStatus = WriteStatus.UNKNOWN;
	protected Class clazz;
	protected final List<Res> resources = new ArrayList<Res>();
	protected final List<Property> properties = new ArrayList<Property>();

	protected DIDLObject(String id, String parentID, String title, String creator, Class clazz) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.clazz = clazz;
	}

	public String getId() {
		return id;
	}

	public String getParentID() {
		return parentID;
	}

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}

	public List<Res> getResources() {
		return resources;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public Class getClazz() {
		return clazz;
	}

	public WriteStatus getWriteStatus() {
		return writeStatus;
	}

	public void setWriteStatus(WriteStatus writeStatus) {
		this.writeStatus = writeStatus;
	}

	public void addProperty(Property property) {
		properties.add(property);
	}

	/** Value of the first property with that name, or null. */
	public Object getFirstPropertyValue(String descriptorName) {
		// Properties are matched by their element name string here, and Property is one untyped
		// class; in Cling getFirstPropertyValue takes a Property subclass instead.
		for (Property p : properties)
			if (p.getDescriptorName().equals(descriptorName))
				return p.getValue();
		return null;
	}
}
