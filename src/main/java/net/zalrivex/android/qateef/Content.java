/*
 * A mutable record for one message: id, type, author name, title, text, status, view count,
 * notification flag, and a date kept both as a Date and as separate text. The accessors only copy
 * values and never convert between the two date forms or check ranges.
 */
package net.zalrivex.android.qateef;

import java.util.Date;

/**
 * One message: parsed from the feed by ContentHandler, or read back from T_CONTENT, where the
 * date is the stored "yyyy-MM-dd HH:mm" text.
 */
public class Content
{
	private int id;
	private int type;
	private String userName;
	private String title;
	private String text;
	private int status;
	private int noOFViews;
	private boolean notification;
	private Date date;
	private String dateStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNoOFViews(int noOFViews) {
		this.noOFViews = noOFViews;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateStr() {
		return dateStr;
	}

	/**
	 * Despite sharing a name with setDate(Date), this overload fills only dateStr, and getDate
	 * keeps returning the earlier Date.
	 */
	public void setDate(String dateStr) {
		this.dateStr = dateStr;
	}

	@Override
	public String toString() {
		// Prints only id, title, date and views, with date in Date.toString form rather than
		// dateStr.
		return "Content [id=" + id + ", title=" + title + ", date=" + date + ", views=" + noOFViews + "]";
	}
}
