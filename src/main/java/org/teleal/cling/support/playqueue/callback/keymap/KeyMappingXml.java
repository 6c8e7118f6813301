/*
 * Serialises a list of key-mapping queue items into a KeyList document and parses such a document
 * back. Writing uses numbered elements Key1, Key2 and so on, each holding the fragment that
 * QueueItem.toXml produces. Parsing first rewrites those numbered tags to a plain Key tag and then
 * streams the text through a SAX handler. That handler builds one QueueItem per Key element from
 * its Name, Url, Metadata, PicUrl and Source children.
 */
package org.teleal.cling.support.playqueue.callback.keymap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.logging.Logger;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyMappingXml {
	/**
	 * A null list still yields a complete document containing only ListName and MaxNumber.
	 */
	public static String toXml(List<QueueItem> list) {
		String xml = "";
		xml = xml + "<?xml version=\"1.0\"?>";
		xml = xml + "<KeyList> ";
		xml = xml + "<ListName>" + TextUtils2.escapeText(TextUtils2.unescapeText("KeyMappingQueue")) + "</ListName>";
		// MaxNumber is the constant 10 whatever the list size, and the loop below writes every
		// item it is given.
		xml = xml + "<MaxNumber>" + 10 + "</MaxNumber> ";
		if (list != null)
			for (int ii = 0; ii < list.size(); ii++) {
				// Tags are numbered from 1, so the item at index 0 is wrapped as Key1...Key1 and
				// the item at index 4 as Key5.
				int endIndex = ii + 1;
				xml = xml + "<Key" + endIndex + ">" + list.get(ii).toXml() + "</Key" + endIndex + ">";
			}
		xml = xml + "</KeyList>";

		return xml;
	}

	/**
	 * The method is static synchronized, so calls from different threads run one at a time on the
	 * class lock.
	 */
	public static synchronized List<QueueItem> parseKeyList(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		String xmlContext = xml;

		// Only one or two digits are matched, so Key1 through Key99 collapse to Key; for example,
		// Key7 becomes Key. A tag such as Key100 keeps its digits and is then ignored by the
		// handler.
		String p = "<Key\\d{1,2}>";
		String np = "<Key>";
		xmlContext = xmlContext.replaceAll(p, np);
		p = "</Key\\d{1,2}>";
		np = "</Key>";
		xmlContext = xmlContext.replaceAll(p, np);
		Logger.log("UPNP-SEARCH", "keymapping xmlContext: " + xmlContext);
		return parseWithHandler(xmlContext);
	}

	private static List<QueueItem> parseWithHandler(String xmlContext) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External general and parameter entities are switched off when the factory allows it. If
		// it throws, the exception is swallowed and parsing continues with the factory's default
		// settings.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features; keep its defaults
		}
		SAXParser parser = factory.newSAXParser();
		KeyListHandler handler = new KeyListHandler();

		// getBytes uses the platform default charset, which must match the encoding the parser
		// assumes for the byte stream.
		parser.parse(new ByteArrayInputStream(xmlContext.getBytes()), handler);
		return handler.getItems();
	}

	/**
	 * The handler keeps one buffer per child element plus the item being built. State is only
	 * valid within a single parse, so a fresh handler is made for each call.
	 */
	static class KeyListHandler extends DefaultHandler {
		private List<QueueItem> items = new ArrayList<QueueItem>();
		private QueueItem currentItem;

		private StringBuffer nameBuffer = new StringBuffer();
		private StringBuffer urlBuffer = new StringBuffer();
		private StringBuffer picUrlBuffer = new StringBuffer();
		private StringBuffer metadataBuffer = new StringBuffer();
		private StringBuffer sourceBuffer = new StringBuffer();
		private String currentElement = null;

		public List<QueueItem> getItems() {
			return this.items;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			this.currentElement = qName;

			// Opening a child element starts a fresh buffer, so text left over from an earlier
			// element or item never carries into the next value.
			if (qName != null)
				if (qName.equals("Key"))
					this.currentItem = new QueueItem();
				else if (qName.equals("Name"))
					this.nameBuffer = new StringBuffer();
				else if (qName.equals("Url"))
					this.urlBuffer = new StringBuffer();
				else if (qName.equals("Metadata"))
					this.metadataBuffer = new StringBuffer();
				else if (qName.equals("PicUrl"))
					this.picUrlBuffer = new StringBuffer();
				else if (qName.equals("Source"))
					this.sourceBuffer = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// currentElement is not cleared in endElement. Text that follows a closing tag, such
			// as whitespace before the next sibling, is appended to that element's buffer only
			// after its value has already been copied, and the buffer is replaced on the next
			// opening tag.
			if (this.currentElement != null) {
				String str = new String(ch, start, length);
				if (this.currentElement.equals("Key"))
					return;
				if (this.currentElement.equals("Name"))
					this.nameBuffer.append(str);
				else if (this.currentElement.equals("Url"))
					this.urlBuffer.append(str);
				else if (this.currentElement.equals("Metadata"))
					this.metadataBuffer.append(str);
				else if (this.currentElement.equals("PicUrl"))
					this.picUrlBuffer.append(str);
				else if (this.currentElement.equals("Source"))
					this.sourceBuffer.append(str);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			// Children seen outside a Key element, such as ListName and MaxNumber, find
			// currentItem null and are dropped.
			if ((qName != null) && (this.currentItem != null))
				if (qName.equals("Key")) {
					// An item counts as detailed only when its Url is non-empty, which matches
					// QueueItem.toXml writing Url and Metadata only for detailed items.
					if ((this.currentItem.url != null) && (this.currentItem.url.length() > 0)) {
						this.currentItem.detailed = true;
					}
					this.items.add(this.currentItem);
					// Name and Url are unescaped, while Metadata, PicUrl and Source are stored
					// exactly as the parser delivered them.
					this.currentItem = null;
				} else if (qName.equals("Name"))
					this.currentItem.name = TextUtils2.unescapeText(this.nameBuffer.toString());
				else if (qName.equals("Url"))
					this.currentItem.url = TextUtils2.unescapeText(this.urlBuffer.toString());
				else if (qName.equals("Metadata"))
					this.currentItem.metadata = this.metadataBuffer.toString();
				else if (qName.equals("PicUrl"))
					this.currentItem.picUrl = this.picUrlBuffer.toString();
				else if (qName.equals("Source"))
					this.currentItem.source = this.sourceBuffer.toString();
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}
	}
}
