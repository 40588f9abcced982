/*
 * Shows one stored content row at a time from the local SQLite content table and lets the user
 * step through the rows of a single content type, newest first. onStart reads the type and start
 * position from the intent extras, opens a cursor on that position and shows the row. Each shown
 * row is marked with status 0 and its HTML text is loaded into the WebView. The cursor lives from
 * onStart to onStop, and the database helper is closed in onDestroy. Header icons open other
 * screens or share the current row, and the banner flipper runs or stops according to a shared
 * preference.
 */
package net.zalrivex.android.qateef;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class ContentDetailsActivity extends Activity implements
		OnClickListener 
{
	/**
	 * Opened in onCreate and closed only in onDestroy, after onStop has already closed the cursor.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private ImageView prevButton;
	private ImageView nextButton;
	private TextView contentTitleTextView;
	private TextView dateTextView;
	private TextView titleTextView;
	private WebView webView;
	private WebViewC webviewc;

	/**
	 * Open only between onStart and onStop; its current row is the one on screen, and the prev and
	 * next buttons move it.
	 */
	private Cursor crsr;

	private BannerFlipper flipper;

	/**
	 * Set from the intent extras in onStart; position is an index into the newest-first ordering
	 * of getContentsCursor.
	 */
	private int contentType;
	private int section;
	private int position;

	private ImageView bannerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	dbHelper = new DatabaseHelper(this);
		// A writable database is needed because showContent runs an UPDATE on the shown row.
		db = dbHelper.getWritableDatabase();
		setContentView(R.layout.content_details);
	
		findViewById(R.id.iv_about).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContentDetailsActivity.this, AboutActivity.class));
			}
		});
		
		findViewById(R.id.iv_rule).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContentDetailsActivity.this, LawsActivity.class));
			}
		});
		
		findViewById(R.id.iv_contact).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContentDetailsActivity.this, ContactUs.class));
			}
		});
		
		findViewById(R.id.iv_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					// Column indexes follow the column array in getContentsCursor (0 id, 1 title,
					// 2 text), and the row shared is the one currently shown; a closed cursor or
					// one not on a row lands in the catch.
					i.putExtra(Intent.EXTRA_SUBJECT,crsr.getString(1));
					String string = crsr.getString(2);
					// Tags are stripped with non-greedy regexes, each becoming a space. For
					// example, "<p>Hi</p>" becomes " Hi ". "&amp;" is replaced by a space, not by
					// "&".
					string = string.replaceAll("<(.*?)\\>", " ");
					// A tag opened but not closed on its line is removed up to and including the
					// line break.
					string = string.replaceAll("<(.*?)\\\n", " ");
					// Removes, once, the text from the start of the line holding the first
					// remaining '>' up to that '>', such as the tail of a tag split across lines.
					string = string.replaceFirst("(.*?)\\>", " ");
					string = string.replaceAll("&nbsp;", " ");
					string = string.replaceAll("&amp;", " ");
			        i.putExtra(Intent.EXTRA_TEXT,string);
					startActivity(Intent.createChooser(i, "Share"));
				}catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});

		// Must run before registerForContextMenu and the BannerFlipper constructor, because it
		// assigns webView and bannerView, which they use.
		attachViews();

		registerForContextMenu(webView);

		flipper = new BannerFlipper(this, bannerView);
		// When the preference has never been written, banners default to on.
		SharedPreferences prefs = getSharedPreferences(
				C.GENERAL_PREFS, MODE_PRIVATE);
		boolean banners_enabled = prefs.getBoolean(
				C.ENABLE_BANNERS_KEY, true);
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
		try {
	        // Pauses the WebView through reflection; any failure is only printed, and the flipper
	        // is still stopped afterwards.
	        Class.forName("android.webkit.WebView")
	                .getMethod("onPause", (Class[]) null)
	                .invoke(webView, (Object[]) null);
 
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
		flipper.stop();
	}

	private void attachViews() {

		prevButton = (ImageView) findViewById(R.id.prevButton);
		nextButton = (ImageView) findViewById(R.id.nextButton);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		contentTitleTextView = (TextView) findViewById(R.id.detailsUser);
		titleTextView = (TextView) findViewById(R.id.detailsTitle);
		bannerView = (ImageView) findViewById(R.id.bannerView);

		bannerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBannerActivity();
			}
		});
		
		webView = (WebView) findViewById(R.id.detailsText);
		
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		
		// Routes link clicks through WebViewC so that tel: links start a call instead of loading
		// in the page.
		webviewc = new WebViewC();
		webView.setWebViewClient(webviewc);
		dateTextView = (TextView) findViewById(R.id.detailsDate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the WebView pause of onPause.
		webView.onResume();
		// Repeats the banner check from onCreate, so a preference changed while this screen was
		// paused takes effect on return.
		SharedPreferences prefs = getSharedPreferences(
				C.GENERAL_PREFS, MODE_PRIVATE);

		boolean banners_enabled = prefs.getBoolean(
				C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled) {
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		} else {
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	private void showBannerActivity() {
		Intent i = new Intent(this, BannerActivity.class);
		// Before the first banner is shown there is nothing to open.
		Banner b = flipper.getCurrentBanner();
		if (b == null)
			return;
		// BannerActivity receives the banner's URL and full image under these two extra keys.
		i.putExtra("BANNER_URL", b.getUrl());
		i.putExtra("BANNER_FULL_IMAGE", b.getFullImage());
		startActivity(i);
	}

	private Cursor getContentsCursor() {
		Cursor crsr = null;
		try {

			String[] columns = new String[] { DatabaseHelper.C_ID,
					DatabaseHelper.C_TITLE, DatabaseHelper.C_TEXT };

			// Newest first among the rows of contentType, so index 0 is the highest C_ID. The
			// caller must count POSITION in this same order.
			final String orderBy = DatabaseHelper.C_ID + " DESC";

			// The type is bound as a selection argument, so only rows whose C_TYPE equals
			// contentType are returned.
			crsr = db.query(DatabaseHelper.T_CONTENT, columns, DatabaseHelper.C_TYPE + " = ?",
					new String[] { String.valueOf(contentType) }, null, null, orderBy);

			// If position is outside 0..count-1, the cursor ends up off every row; showContent's
			// read then throws, and the exception is caught and printed. If the query itself
			// fails, null is returned.
			crsr.moveToPosition(position);
		} catch (Exception ex) {
			FileLog.writeE("ContentManager.getContentsCursor: "
					+ ex.getMessage());
		}
		return crsr;
	}

	private boolean updateContentStatus(int id, int newStatus) {
		boolean result = true;

		try {
			// Locale.US keeps %d as ASCII digits; for id 42 and status 0 this gives UPDATE
			// T_CONTENT SET C_STATUS = 0 WHERE (C_ID = '42'). The false result on failure is
			// ignored by showContent.
			String sql = String.format(Locale.US,
					"UPDATE %s SET %s = %d WHERE (%s = '%d')",
					DatabaseHelper.T_CONTENT, DatabaseHelper.C_STATUS,
					newStatus, DatabaseHelper.C_ID, id);
			db.execSQL(sql);
		} catch (Exception ex) {
			result = false;
			FileLog.writeE("ContentManager.updateContentStatus: "
					+ ex.getMessage());
		}
		return result;
	}

	private void showContent() {
		try {
			// ContentUpdater inserts rows with status 1; showing a row sets it to 0, and this
			// happens again on every visit.
			int id = crsr.getInt(0);
			updateContentStatus(id, 0);

			titleTextView.setText(crsr.getString(1));
			String text = crsr.getString(2);
			Utils.loadStringToWebView(text, webView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void nextContent() {
		// Moving next goes to a higher index, which means an older row (a lower C_ID). At the last
		// row moveToNext returns false and nothing changes; likewise prev does nothing at index 0.
		if (crsr.moveToNext()) {
			showContent();
		}
	}

	private void prevContent() {
		if (crsr.moveToPrevious()) {
			showContent();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The started flag is true from here until onStop.
		AppHelper.setStarted(true);
		// The starting intent must carry extras; getInt yields 0 for a missing key.
		Bundle b = getIntent().getExtras();
		contentType = b.getInt(C.CONTENT_TYPE);
		section = b.getInt("SECTION");
		position = b.getInt("POSITION");

		contentTitleTextView
				.setText(getResources().getString(R.string.content_title));
		// The cursor is rebuilt on every start because onStop closes it, and it is placed at the
		// intent's POSITION, not at the row the user last navigated to.
		crsr = getContentsCursor();
		showContent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppHelper.setStarted(false);
		// crsr is null when the query in getContentsCursor failed.
		if (crsr != null) {
			crsr.close();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the prev and next buttons use this activity as their listener.
		if (view.getId() == R.id.prevButton) {
			prevContent();
		} else if (view.getId() == R.id.nextButton) {
			nextContent();
		}
	}
	/**
	 * A WebView client that turns tel: links into a phone call intent.
	 */
	class WebViewC extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)  {

			boolean done = false;

			// Matches "tel:" anywhere in the URL; returning true stops the WebView from loading
			// it, while every other URL returns false and loads normally.
			if (url.contains("tel:")) {  
				try {
					Intent callIntent = new Intent(Intent.ACTION_CALL);  
					callIntent.setData(Uri.parse(url));  
					startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
					Log.e("helloandroid dialing example", "Call failed", 
							activityException);
				}
				done =  true;
			}
			return done;  // return true if this client created the intent to handle the url, false otherwise  
		}  
	}

}
