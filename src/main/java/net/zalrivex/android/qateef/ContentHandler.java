/*
 * A SAX handler that turns an XML stream of record elements into a list of Content objects.
 * startDocument must come first, because it creates the text buffer and the result list.
 * startElement clears the buffer and opens a new Content at each record. endElement copies the
 * buffered text into the field named by the closing tag, compared case-insensitively, and appends
 * the Content to the list when the record closes. getContents returns that list once parsing has
 * finished.
 */
package net.zalrivex.android.qateef;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentHandler extends DefaultHandler {

	/**
	 * Null until startDocument runs.
	 */
	private ArrayList<Content> contents;

	/**
	 * Holds the character data seen since the last start or end tag.
	 */
	private StringBuilder sb;

	/**
	 * Null before the first record; after a record closes it still points at the object already
	 * added to the list.
	 */
	private Content currentContent;

	private static final String RECORD = "record";
	private static final String ID = "ID";
	private static final String CONTENT_ID = "newsid";
	private static final String DATE = "date";
	private static final String TITLE = "title";
	private static final String TEXT = "text";
	private static final String NOOFVIEWS = "numberofviews";
	private static final String NOTIFICATION = "notification";

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one element's text in several chunks, and appending joins them.
		sb.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (currentContent != null) {
			if (localName.equalsIgnoreCase(CONTENT_ID)) {
				// Text that is not a plain integer, including text padded with white space, throws
				// NumberFormatException out of the parse.
				int id = Integer.parseInt(sb.toString());
				currentContent.setId(id);
			} else if (localName.equalsIgnoreCase(TITLE)) {
				currentContent.setTitle(sb.toString());
			} else if (localName.equalsIgnoreCase(TEXT)) {
				currentContent.setText(sb.toString());
			} else if (localName.equalsIgnoreCase(NOOFVIEWS)) {
				currentContent.setNoOFViews(Integer.parseInt(sb.toString()));
			} else if (localName.equalsIgnoreCase(NOTIFICATION)) {
				// parseBoolean gives true only for "true" in any case; any other text gives false.
				currentContent.setNotification(Boolean
						.parseBoolean(sb.toString()));
			} else if (localName.equalsIgnoreCase(DATE)) {
				try {
					// The pattern is day/month/year with a 12-hour clock and an AM/PM marker; text
					// that fails to parse is logged and the date stays unset.
					final SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy hh:mm a", new Locale("en", "USA"));
					Date date = sdf.parse(sb.toString().trim());
					currentContent.setDate(date);
				} catch (ParseException e) {
					Log.e(C.TAG, e.getMessage());
				}
			} else if (localName.equalsIgnoreCase(RECORD)) {
				contents.add(currentContent);
			}

			// The buffer is cleared only while a record is open; before the first record,
			// startElement does the clearing.
			sb.setLength(0);
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		sb = new StringBuilder();
		contents = new ArrayList<Content>();
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// White space before this tag, such as indentation, is not part of its text.
		sb.setLength(0);
		if (localName.equalsIgnoreCase(RECORD)) {
			currentContent = new Content();
		}
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

}
