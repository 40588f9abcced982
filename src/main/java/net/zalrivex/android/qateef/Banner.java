/*
 * A plain holder for one banner's four values, filled either by the four-argument constructor or
 * by the empty constructor followed by setters.
 */
package net.zalrivex.android.qateef;

/**
 * One banner: its id, the name of its image file, the name of its full image and its site.
 */
public class Banner {
	private int id;
	private String imageId;
	private String fullImage;
	private String url;

	public Banner() {
	}

	/**
	 * Stores the arguments as given, without checking them, so null strings are kept.
	 */
	public Banner(int id, String imageId, String fullImage, String url) {
		this.id = id;
		this.imageId = imageId;
		this.fullImage = fullImage;
		this.url = url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getFullImage() {
		return fullImage;
	}

	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
