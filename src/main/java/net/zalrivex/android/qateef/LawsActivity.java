/*
 * Shows a laws text in a web view, first from a copy cached in the activity's private preferences,
 * then from a fresh download started on every onStart. A background thread puts the download in
 * the text field and posts a task to the UI thread that caches it and reloads the view, so a
 * failed download leaves the cached copy on screen. A banner flipper runs over the image view
 * while banners are enabled, and tapping the banner opens the current one in BannerActivity.
 */
package net.zalrivex.android.qateef;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.IOException;

public class LawsActivity extends Activity
{
	private WebView webView;
	/**
	 * Holds the text being shown; the fetch thread assigns it before saveAndReload reads it on the
	 * UI thread.
	 */
	private String text;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private static final String LAWS_TEXT = "LAWS_TEXT";
	private ImageView bannerView;
	private BannerFlipper flipper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laws);
		attachViews();
		loadSavedText();
		flipper = new BannerFlipper(this, bannerView);
		// A missing setting counts as enabled; onResume repeats this check so a change made
		// elsewhere applies on return.
		boolean banners_enabled = getSharedPreferences(C.GENERAL_PREFS,
				MODE_PRIVATE).getBoolean(C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled) {
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		} else {
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		boolean banners_enabled = getSharedPreferences(C.GENERAL_PREFS,
				MODE_PRIVATE).getBoolean(C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled) {
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		} else {
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The flipper stops while the screen is hidden. onResume restarts it if banners are
		// enabled.
		flipper.stop();
	}

	private void attachViews()
	{
		webView = (WebView) findViewById(R.id.wvText);
		bannerView = (ImageView) findViewById(R.id.bannerView);
		bannerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showBannerActivity();
			}
		});
	}

	private void showBannerActivity()
	{
		Intent intent = new Intent(this, BannerActivity.class);
		Banner banner = flipper.getCurrentBanner();
		// Before the first banner is shown there is nothing to open.
		if (banner == null)
			return;
		intent.putExtra("BANNER_URL", banner.getUrl());
		intent.putExtra("BANNER_FULL_IMAGE", banner.getFullImage());
		startActivity(intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		updateText();
	}

	private void loadSavedText()
	{
		// Nothing is cached on first run, so the view gets an empty string until the download
		// finishes.
		text = getPreferences(MODE_PRIVATE).getString(LAWS_TEXT, "");
		Utils.loadStringToWebView(text, webView);
	}

	private void saveText()
	{
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString(LAWS_TEXT, text);
		// commit writes synchronously, so the cache is stored before loadSavedText reads it back.
		editor.commit();
	}

	private void updateText()
	{
		Runnable saveAndReload = new Runnable() {
			@Override
			public void run()
			{
				saveText();
				loadSavedText();
			}
		};
		// Fetch the laws text in the background, then persist and show it on the UI thread.
		Runnable fetchTask = new Runnable() {
			@Override
			public void run()
			{
				try {
					text = HttpUtils.load(
							"http://rules.example/cms/Services/frmGetRule.aspx",
							20000, "GET");
					runOnUiThread(saveAndReload);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		Thread fetchThread = new Thread(fetchTask);
		fetchThread.start();
	}
}
