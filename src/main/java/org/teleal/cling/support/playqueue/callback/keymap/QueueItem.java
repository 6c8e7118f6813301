/*
 * Holds one key-mapping entry and renders it as the XML fragment that KeyMappingXml nests inside a
 * numbered Key element. All fields start as empty strings, and detailed decides whether Url and
 * Metadata are written out.
 */
package org.teleal.cling.support.playqueue.callback.keymap;

import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

public class QueueItem {
	public String name;
	public String url;
	public String picUrl;
	public String metadata;
	public String source;
	public boolean detailed;

	public QueueItem() {
		this.name = "";
		this.url = "";
		this.picUrl = "";
		this.metadata = "";
		this.source = "";
		this.detailed = false;
	}

	/**
	 * A null or blank name returns an empty string, so the caller writes an empty Key element.
	 * Each value is passed through unescapeText and then escapeText, and a null field becomes an
	 * empty string.
	 */
	public String toXml() {
		String xml = "";
		if ((this.name != null) && (this.name.trim().length() != 0)) {
			xml = xml + "<Name>"
					+ TextUtils2.escapeText(TextUtils2.unescapeText(this.name == null ? "" : this.name))
					+ "</Name>";
			xml = xml + "<PicUrl>"
					+ TextUtils2.escapeText(TextUtils2
							.unescapeText(this.picUrl == null ? "" : this.picUrl)) + "</PicUrl>";
			xml = xml
					+ "<Source>"
					+ TextUtils2.escapeText(TextUtils2
							.unescapeText(this.source == null ? "" : this.source)) + "</Source>";
			if (this.detailed) {
				xml = xml
						+ "<Url>"
						+ TextUtils2.escapeText(TextUtils2
								.unescapeText(this.url == null ? "" : this.url)) + "</Url>";
				xml = xml
						+ "<Metadata>"
						+ TextUtils2.escapeText(TextUtils2
								.unescapeText(this.metadata == null ? "" : this.metadata))
						+ "</Metadata>";
			}
		}
		return xml;
	}

	public boolean hasName() {
		return (this.name != null) && (this.name.trim().length() != 0);
	}
}
