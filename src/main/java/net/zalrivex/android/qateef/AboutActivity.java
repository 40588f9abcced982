/*
 * Shows an about page whose HTML comes from a remote service and is cached in this activity's
 * private preferences, with a rotating banner image above it that opens a detail screen when
 * tapped. onCreate shows the cached text at once and starts or stops the banner flipper according
 * to the shared general preference; onResume repeats that check and onPause stops the flipper.
 * Each onStart fetches fresh text on a background thread, then on the UI thread stores it and
 * reloads the web view from the store.
 */
package net.zalrivex.android.qateef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.IOException;

public class AboutActivity extends Activity {
	private static final String ABOUT_TEXT = "ABOUT_TEXT";
	private ImageView bannerView;
	private BannerFlipper flipper;
	private WebView webView;
	private String text;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		attachViews();

		// Must run after attachViews, as it writes into webView; before any fetch has succeeded
		// the empty default gives a blank page.
		loadSavedText();
		
		flipper = new BannerFlipper(this, bannerView);
		SharedPreferences prefs = this.getSharedPreferences(C.GENERAL_PREFS,
				Context.MODE_PRIVATE);
		boolean banners_enabled = prefs.getBoolean(C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled) {
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		} else {
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = this.getSharedPreferences(C.GENERAL_PREFS,
				Context.MODE_PRIVATE);
		// Banners count as enabled when the key was never written; checking again here lets a
		// change made on another screen apply on return.
		boolean banners_enabled = prefs.getBoolean(C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled) {
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		} else {
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flipper thread notices the stop only after its current sleep ends.
		flipper.stop();
	}

	private void attachViews() {
		webView = (WebView) this.findViewById(R.id.wvText);
		bannerView = (ImageView) this.findViewById(R.id.bannerView);
		bannerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBannerActivity();

			}
		});

	}

	private void showBannerActivity() {
		Intent i = new Intent(this, BannerActivity.class);
		Banner b = flipper.getCurrentBanner();
		// Before the first banner is shown there is nothing to open.
		if (b == null)
			return;
		i.putExtra("BANNER_URL", b.getUrl());
		i.putExtra("BANNER_FULL_IMAGE", b.getFullImage());
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateText();
	}

	private void loadSavedText() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		text = prefs.getString(ABOUT_TEXT, "");
		Utils.loadStringToWebView(text, webView);
		
	}

	private void saveText() {
		SharedPreferences.Editor e = this.getPreferences(Context.MODE_PRIVATE)
				.edit();
		e.putString(ABOUT_TEXT, text);
		e.commit();
	}

	private void updateText() {
		final Runnable saveRunnable = new Runnable() {

			@Override
			public void run() {
				saveText();
				loadSavedText();

			}
		};

		final Runnable loadRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// On IOException the text field keeps its earlier value and nothing is saved
					// or reloaded.
					text = HttpUtils
							.load("http://about-service.example/cms/Services/frmGetAbout.aspx",
									20000, "GET");
					// Saving and reloading run on the UI thread because reloading touches the
					// WebView.
					runOnUiThread(saveRunnable);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};

		Thread t = new Thread(loadRunnable);
		t.start();
	}
}
