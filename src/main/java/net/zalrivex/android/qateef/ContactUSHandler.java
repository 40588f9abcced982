/*
 * SAX handler that collects contact details from contactus elements into a list. Element text is
 * gathered in a buffer, cleared at every start tag and at every end tag once an entry has begun;
 * at the end of phone, email, website or twitter the text minus newlines is stored on the current
 * entry, facebook text is stored as is, and at the end of contactus the entry joins the list
 * returned by getContactUSdata.
 */
package net.zalrivex.android.qateef;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContactUSHandler extends DefaultHandler {
	private static final String CONTACTUS = "contactus";
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	private static final String WEBSITE = "website";
	private static final String TWITTER = "twitter";
	private static final String FACEBOOK = "facebook";

	private ArrayList<ContactUSData> al_ContactUSData;
	private ContactUSData contactUSData;
	private StringBuilder sb;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		sb = new StringBuilder();
		// Made fresh at each document start, so a reused handler returns only the latest parse.
		al_ContactUSData = new ArrayList<ContactUSData>();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// White space before this tag, such as indentation, is not part of its text.
		sb.setLength(0);
		if (localName.equalsIgnoreCase(CONTACTUS)) {
			contactUSData = new ContactUSData();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (contactUSData != null) {
			if (localName.equalsIgnoreCase(PHONE)) {
				// Only "\n" is removed: "\n123\n" becomes "123", while spaces and "\r" stay.
				contactUSData.setPhone(sb.toString().replace("\n", ""));
			} else if (localName.equalsIgnoreCase(EMAIL)) {
				contactUSData.setEmail(sb.toString().replace("\n", ""));
			} else if (localName.equalsIgnoreCase(WEBSITE)) {
				contactUSData.setWebsite(sb.toString().replace("\n", ""));
			} else if (localName.equalsIgnoreCase(TWITTER)) {
				contactUSData.setTwitter(sb.toString().replace("\n", ""));
			} else if (localName.equalsIgnoreCase(FACEBOOK)) {
				// Unlike the other fields, newlines are kept here.
				contactUSData.setFacebook(sb.toString());
			} else if (localName.equalsIgnoreCase(CONTACTUS)) {
				al_ContactUSData.add(contactUSData);
			}
			// Clearing after each end tag keeps a parent's text from including its children's
			// text.
			sb.setLength(0);// clear the string for the next use
		}
	}
	
	public ArrayList<ContactUSData> getContactUSdata() {
		return al_ContactUSData;
	}
}
