/*
 * Parses one track fragment wrapped in ListRoot into an AlbumInfo using SAX. startElement records
 * the open element, and characters collects the text of URL, Metadata and Source into separate
 * buffers. At the ListRoot end tag, the unwrapped Metadata is mapped through AlbumInfoMapper, then
 * URL and Source are copied in. Call parse2 once per instance. The result t is created in the
 * constructor and returned even when parsing fails partway.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.playlist;

import com.galsaza.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumSaxHandler extends DefaultHandler{
	
	StringBuffer urlBuffer = null;
	StringBuffer sourceBuffer = null;
	StringBuffer metadataBuffer = null;
	/**
	 * Set by startElement and cleared by every endElement, so text after a closing tag, such as
	 * whitespace between siblings, is not collected.
	 */
	String currentElement = null;
	StringBuffer pendingBuffer = null;
	
	String xmlText;
	 AlbumInfo t;
	 
	 public AlbumSaxHandler(String text) {
		xmlText = text;
		t = new AlbumInfo();
	}
	 
	public AlbumInfo parse2(){
		try {
			InputStream	inputStream;
			 inputStream = new ByteArrayInputStream(xmlText.getBytes("utf-8"));
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities in device-supplied XML
			try {
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(inputStream, this);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return t;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so each buffer is created lazily
		// and appended to rather than replaced.
		if(this.currentElement!=null){
			String ele = new String(ch, start, length);
			if(this.currentElement.equals("URL")){
				if(urlBuffer ==null) urlBuffer = new StringBuffer();
				urlBuffer.append(ele);
			}
			else if(this.currentElement.equals("Metadata"))
			{
				if(metadataBuffer == null) metadataBuffer = new StringBuffer();
				metadataBuffer.append(ele);
			}
			else if(this.currentElement.equals("Source"))
			{
				if(sourceBuffer == null) sourceBuffer = new StringBuffer();
				sourceBuffer.append(ele);
			}
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.currentElement = null;

		if(qName!=null && qName.equals("ListRoot")){
			try{
				// With no Metadata element, metadataBuffer is null. The exception is caught here,
				// so URL and Source are still copied.
				AlbumInfo  t2 = AlbumInfoMapper.mapAlbumInfo(TextUtils2.unwrapText(this.metadataBuffer.toString()));
				t.parse(t2);
			}catch(Exception e){
				e.printStackTrace();
			}
			t.playUri = urlBuffer.toString();
			if(this.sourceBuffer != null) t.sourceType = sourceBuffer.toString();
			
			// Clearing the buffers makes a later ListRoot in the same input start empty, though it
			// writes into the same t.
			this.metadataBuffer = null;
			this.sourceBuffer = null;
			this.urlBuffer = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.currentElement = qName;
	}
}
