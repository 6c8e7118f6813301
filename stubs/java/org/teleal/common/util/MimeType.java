// Stand-in for teleal-common MimeType (org.teleal.common.util.MimeType): a type/subtype pair.
package org.teleal.common.util;

/**
 * No parameters are kept, unlike teleal-common's MimeType.
 */
public class MimeType {

	private final String type;
	private final String subtype;

	public MimeType(String type, String subtype) {
		this.type = type == null ? "*" : type;
		this.subtype = subtype == null ? "*" : subtype;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	@Override
	public String toString() {
		return type + "/" + subtype;
	}
}
