/*
 * A mutable holder for five contact strings (phone, email, website, Twitter and Facebook), each
 * set and read on its own, with no checking or formatting.
 */
package net.zalrivex.android.qateef;

/**
 * The contact record. A field the record lacks stays null.
 */
public class ContactUSData {
	/**
	 * Each field holds whatever string was last set, including an empty one.
	 */
	private String phone;
	private String email;
	private String website;
	private String twitter;
	private String facebook;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
}
