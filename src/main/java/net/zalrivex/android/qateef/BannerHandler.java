/*
 * SAX handler that turns record elements into Banner objects. Element text is gathered in a buffer
 * that is cleared at every start tag and at every end tag once a record has begun; at the end of
 * id, banner, fullimage or url the text is stored on the current record, and at the end of record
 * that record joins the list returned by getBanners. End tags met before the first record are
 * ignored.
 */
package net.zalrivex.android.qateef;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BannerHandler extends DefaultHandler {
	private static final String RECORD = "record";
	private static final String ID = "id";
	private static final String IMAGE_FILE = "banner";
	private static final String URL = "url";
	private static final String FULL_IMAGE="fullimage";
	private ArrayList<Banner> banners;
	private Banner currentBanner;
	private StringBuilder sb;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		sb=new StringBuilder();
		// Made fresh at each document start, so a reused handler returns only the latest parse.
		banners=new ArrayList<Banner>();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// White space before this tag, such as indentation, is not part of its text.
		sb.setLength(0);
		if (localName.equalsIgnoreCase(RECORD)) {
			currentBanner=new Banner();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// A text node may arrive in several calls, so the pieces are appended.
		sb.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (currentBanner != null) {
			if (localName.equalsIgnoreCase(ID)) {
				// A blank or non-numeric id throws NumberFormatException, which ends the whole
				// parse.
				int id = Integer.parseInt(sb.toString()); 
				currentBanner.setId(id);
			} else if (localName.equalsIgnoreCase(IMAGE_FILE)){
				currentBanner.setImageId(sb.toString());
			} else if (localName.equalsIgnoreCase(FULL_IMAGE)) {
				currentBanner.setFullImage(sb.toString());
			 } else if (localName.equalsIgnoreCase(URL)) {
				currentBanner.setUrl(sb.toString());
			} else if (localName.equalsIgnoreCase(RECORD)) {
				banners.add(currentBanner);
			}
			sb.setLength(0);//Prepare for the next time
		}
	}
	
	public ArrayList<Banner> getBanners() {
		return banners;
	}
}
