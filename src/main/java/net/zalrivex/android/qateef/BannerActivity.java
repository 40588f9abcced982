/*
 * Shows one tapped banner: a full-size image in a web view and a link icon that opens the banner's
 * site in a browser. Both values arrive as intent extras, read in onStart, and each view is hidden
 * when its value is null or empty. If the image page fails to load, the web view shows a localized
 * right-to-left message instead.
 */
package net.zalrivex.android.qateef;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;

public class BannerActivity extends Activity implements View.OnClickListener {

	private String bannerUrl;
	private String bannerFullImageUrl;
	private WebView fullImageWebView;
	private ImageView urlImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
		attachViews();
		attachEvents();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void attachViews() {
		fullImageWebView = (WebView) this.findViewById(R.id.fullImageWebView);
		fullImageWebView.getSettings().setBuiltInZoomControls(true);
		fullImageWebView.getSettings().setDefaultTextEncodingName("utf-8");
		fullImageWebView.getSettings().setAppCacheEnabled(true);
		fullImageWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		fullImageWebView.getSettings().setJavaScriptEnabled(true);
		fullImageWebView.getSettings().setAllowFileAccess(true);
		fullImageWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				try {
					String text = BannerActivity.this
							.getString(R.string.cantLoadImage);
					// Base64 lets loadData carry the UTF-8 bytes of the localized message
					// unchanged.
					String htmlBase64 = Base64.encodeToString(
							("<html><body><p dir=\"rtl\">" + text + "</p></body></html>")
									.getBytes("UTF-8"), Base64.DEFAULT);
					fullImageWebView.loadData(htmlBase64, "text/html; charset=utf-8", "base64");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});
		urlImage = (ImageView) this.findViewById(R.id.urlImage);

	}

	private void attachEvents() {
		urlImage.setOnClickListener(this);
	}

	private void openSite(String site) {
		try {
			String s = !site.contains("http://") && !site.contains("https://") ? "http://" + site : site;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(s));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, so the views follow the intent that launched this activity.
		Bundle b = getIntent().getExtras();
		bannerUrl = b.getString("BANNER_URL");
		bannerFullImageUrl = b.getString("BANNER_FULL_IMAGE");

		if (bannerFullImageUrl != null && bannerFullImageUrl.length() > 0) {
			fullImageWebView.setVisibility(View.VISIBLE);
			loadBannerImage();
		} else {
			fullImageWebView.setVisibility(View.GONE);
		}

		if (bannerUrl != null && bannerUrl.length() > 0) {
			urlImage.setVisibility(View.VISIBLE);
		} else {
			urlImage.setVisibility(View.GONE);
		}
	}

	private void loadBannerImage() {
		// The file name from the intent goes after a slash on the base address held in a string
		// resource.
		String urlString = getString(R.string.banner_fullimage_url) + "/"
				+ bannerFullImageUrl;
		fullImageWebView.loadUrl(urlString);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the link icon registers this activity as its click listener.
		case R.id.urlImage:
			openSite(bannerUrl);
			break;

		default:
			break;
		}

	}
}
