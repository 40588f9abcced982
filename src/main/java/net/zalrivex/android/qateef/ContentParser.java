/*
 * Fetches the feed with a one-minute connect and read timeout, streams it through a
 * namespace-aware SAX parser into a new ContentHandler, and returns that handler's list.
 */
package net.zalrivex.android.qateef;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Loads the message feed at a URL and parses its records with ContentHandler.
 */
public class ContentParser {

	private String url;

	public ContentParser(String url) {
		this.url = url;
	}

	public ArrayList<Content> getContents() throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory fac = SAXParserFactory.newInstance();
		// ContentHandler matches elements by their local name.
		fac.setNamespaceAware(true);
		ContentHandler handler = new ContentHandler();
		InputStream in = HttpUtils.loadStream(url, 60000, "GET");
		try {
			fac.newSAXParser().parse(in, handler);
		} finally {
			// Closing in finally releases the stream even when parsing throws, and the exception
			// still reaches the caller.
			in.close();
		}
		return handler.getContents();
	}
}
