/*
 * Covers the banner pipeline, the text and contact screens, push notifications, GCM registration
 * and the file log. Each test starts from freshly copied server data. setUp rebuilds the
 * BannerManager singleton on this test's application and database, and bannerRules replaces it
 * once more with another download base. Results are read from views, shared preferences, the files
 * directory, the banner table and shadowed system services.
 */
package net.zalrivex.android.qateef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Banners, the banner, About, Laws and Contact Us screens, push messages, GCM and the log file. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		Cms.start();
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app).getWritableDatabase();
		// The fetch URL gets MaxID and Count appended here, while the download URL is passed as it
		// is.
		BannerManager.createInstance(app, db, app.getString(R.string.banner_fetch_url_detailed) + "?MaxID=1&Count=100",
				app.getString(R.string.banner_download_url));
	}

	/**
	 * Building the list screen starts the message load, and the wait covers all three sample
	 * messages.
	 */
	private ContentActivity listScreen() throws Exception {
		ContentActivity list = Robolectric.buildActivity(ContentActivity.class).setup().get();
		Cms.waitFor(() -> list.getListView().getCount() == 3);
		return list;
	}

	private static ImageView banner(Activity a) {
		return a.findViewById(R.id.bannerView);
	}

	@Test
	public void bannersAreSyncedShownOnEveryScreenAndOpen() throws Exception {
		// A tap before any banner is shown opens nothing.
		AboutActivity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
		banner(first).performClick();
		assertNull(shadowOf(first).getNextStartedActivity());

		// Opening the list leads to the banner sync. Afterwards the table holds both sample
		// banners, and each image file is in the files directory under its image name.
		ContentActivity list = listScreen();
		Cms.waitFor(() -> banner(list).getDrawable() != null);
		assertEquals(2, DatabaseUtils.queryNumEntries(db, C.BANNER_TABLE));
		assertTrue(new File(app.getFilesDir(), "banner1.png").exists() && new File(app.getFilesDir(), "banner2.png").exists());
		banner(list).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), open.getComponent().getClassName());
		String full = open.getStringExtra("BANNER_FULL_IMAGE");
		// Which banner shows at the click isn't fixed, so the expected link is picked by the full
		// image the intent carries. Banner one's link has no scheme and banner two's has one.
		assertEquals(full.equals("full1.png") ? "www.banner-one.example" : "http://banner-two.example/offer",
				open.getStringExtra("BANNER_URL"));

		Intent details = new Intent(app, ContentDetailsActivity.class).putExtra("POSITION", 0);
		ActivityController<?>[] screens = { Robolectric.buildActivity(ContentDetailsActivity.class, details).setup(),
				Robolectric.buildActivity(AboutActivity.class).setup(),
				Robolectric.buildActivity(LawsActivity.class).setup(),
				Robolectric.buildActivity(ContactUs.class).setup() };
		for (ActivityController<?> screen : screens) {
			// Waiting on every screen shows that each one gets its own banner once its flipping
			// starts.
			Cms.waitFor(() -> banner(screen.get()).getDrawable() != null);
		}
		// A screen that is left stops flipping (a flip comes every 3 s), and starts again on return.
		for (ActivityController<?> screen : screens) {
			screen.pause();
			// Idling after pause runs any flip already due before the drawable is cleared, so a
			// leftover flip can't refill it.
			shadowOf(Looper.getMainLooper()).idle();
			banner(screen.get()).setImageDrawable(null);
		}
		// The sleep outlasts a flip period before the idle lets posted work run, and all four
		// banners must still be empty.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<?> screen : screens) {
			assertNull(banner(screen.get()).getDrawable());
		}
		// Only About is resumed, and its banner coming back shows that flipping restarts on
		// resume.
		screens[1].resume();
		Cms.waitFor(() -> banner(screens[1].get()).getDrawable() != null);

		// With ENABLE_BANNERS_KEY false, a newly built screen hides its banner view entirely.
		app.getSharedPreferences(C.GENERAL_PREFS, 0).edit().putBoolean(C.ENABLE_BANNERS_KEY, false).commit();
		assertEquals(View.GONE, banner(Robolectric.buildActivity(AboutActivity.class).setup().get()).getVisibility());
	}

	@Test
	public void bannerRules() throws Exception {
		BannerManager bm = BannerManager.getInstance();
		// Sync is called directly on the test thread, so it has finished before the next
		// assertion.
		bm.SynchronizeBanners();
		assertEquals(2, bm.getAvailableBanners().size());

		// A banner whose image the server lacks gets no file and is not shown; a dropped one loses its file.
		Cms.write("banners.txt", "1\tbanner1.png\tfull1.png\tu\n3\tmissing.png\tf\tu\n");
		bm.SynchronizeBanners();
		// Banner 3 stays in the feed but is unavailable without its image file. Banner 2, left out
		// of the feed, has its file removed.
		assertEquals(1, bm.getAvailableBanners().size());
		assertFalse(new File(app.getFilesDir(), "missing.png").exists());
		assertFalse(new File(app.getFilesDir(), "banner2.png").exists());

		// A feed with a bad id leaves the saved banners and their files as they were.
		Cms.write("banners.txt", "x\tbanner2.png\tfull2.png\tu\n");
		// After the previous sync the table holds banners 1 and 3. A feed whose id can't be read
		// is rejected as a whole, so both rows and banner1.png survive.
		bm.SynchronizeBanners();
		assertEquals(2, DatabaseUtils.queryNumEntries(db, C.BANNER_TABLE));
		assertTrue(new File(app.getFilesDir(), "banner1.png").exists());

		// An image whose download breaks off partway leaves no file, so a later sync asks again.
		Cms.write("banners.txt", "2\tbanner2.png\tfull2.png\tu\n");
		// A bare loopback socket acts as the image server. It reads the request once, sends a
		// chunk header announcing 0x10 = 16 bytes, writes only 5, and closes, so the client's read
		// fails mid-body.
		try (ServerSocket cut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n01234".getBytes());
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}).start();
			// The new instance points downloads at the socket. Loopback hosts are in Java's
			// default http.nonProxyHosts, so this request skips the proxy that Cms set.
			BannerManager.createInstance(app, db, app.getString(R.string.banner_fetch_url_detailed),
					"http://127.0.0.1:" + cut.getLocalPort() + "/");
			BannerManager.getInstance().SynchronizeBanners();
		}
		assertFalse(new File(app.getFilesDir(), "banner2.png").exists());
	}

	@Test
	public void bannerScreenLoadsTheFullImageAndOpensTheSite() throws Exception {
		Intent i = new Intent(app, BannerActivity.class).putExtra("BANNER_URL", "www.banner-one.example")
				.putExtra("BANNER_FULL_IMAGE", "full1.png");
		BannerActivity screen = Robolectric.buildActivity(BannerActivity.class, i).setup().get();
		WebView web = screen.findViewById(R.id.fullImageWebView);
		// The full image is loaded by URL from the server's FullImages folder, not from a saved
		// file.
		assertEquals("http://banners.example/cms/FullImages/full1.png", shadowOf(web).getLastLoadedUrl());
		screen.findViewById(R.id.urlImage).performClick();
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// A link without a scheme is opened as http; the https case below checks that an existing
		// scheme is kept.
		assertEquals(Uri.parse("http://www.banner-one.example"), site.getData());

		// Reporting a load error through the WebView's own client makes the screen show an error
		// page in place of the image.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", shadowOf(web).getLastLoadedUrl());
		// That page is passed to loadData Base64-encoded, so it is decoded before the search.
		String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
		assertTrue(page.contains(app.getString(R.string.cantLoadImage)));

		// A secure link opens as it is.
		screen = Robolectric.buildActivity(BannerActivity.class,
				new Intent(app, BannerActivity.class).putExtra("BANNER_URL", "https://banner-one.example")).setup().get();
		assertEquals(Uri.parse("https://banner-one.example"), click(screen, R.id.urlImage).getData());

		screen = Robolectric.buildActivity(BannerActivity.class,
				new Intent(app, BannerActivity.class).putExtra("BANNER_URL", "")).setup().get();
		// With an empty link and no full image extra, both the image view and the link button are
		// hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.fullImageWebView).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.urlImage).getVisibility());
	}

	/** Saved text first, then the server's, which is saved. */
	private void textScreen(Class<? extends Activity> type, String key, String file) throws Exception {
		// Each screen keeps its text in a preferences file named after its class, so seeding that
		// file exercises the saved-text path.
		app.getSharedPreferences(type.getName(), 0).edit().putString(key, "<p>محفوظ</p>").commit();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type).create();
		WebView web = c.get().findViewById(R.id.wvText);
		// Checked after create alone, so the saved text must appear before any network result.
		assertEquals("<p>محفوظ</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		c.start().resume();
		// The expected fresh text is the server's own file, read from the Cms data folder.
		String fresh = new String(Files.readAllBytes(new File(Cms.dir, file).toPath()), StandardCharsets.UTF_8);
		Cms.waitFor(() -> fresh.equals(shadowOf(web).getLastLoadDataWithBaseURL().data));
		assertEquals(fresh, app.getSharedPreferences(type.getName(), 0).getString(key, null));
	}

	@Test
	public void aboutShowsSavedThenFetchedText() throws Exception {
		textScreen(AboutActivity.class, "ABOUT_TEXT", "about.html");
	}

	@Test
	public void lawsShowSavedThenFetchedText() throws Exception {
		textScreen(LawsActivity.class, "LAWS_TEXT", "laws.html");
	}

	@Test
	public void savedTextStaysWhenTheServerFails() throws Exception {
		// With the file removed the fetch fails, and the next Cms.start restores the file.
		assertTrue(new File(Cms.dir, "laws.html").delete());
		app.getSharedPreferences(LawsActivity.class.getName(), 0).edit().putString("LAWS_TEXT", "قديم").commit();
		LawsActivity laws = Robolectric.buildActivity(LawsActivity.class).setup().get();
		// There is no success state to wait for, so a fixed second gives the failing request time
		// to end before the idle delivers any result.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("قديم", shadowOf((WebView) laws.findViewById(R.id.wvText)).getLastLoadDataWithBaseURL().data);
		assertEquals("قديم", app.getSharedPreferences(LawsActivity.class.getName(), 0).getString("LAWS_TEXT", null));
	}

	private ContactUs contactScreen() throws Exception {
		ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
		// Either view becoming visible means the screen's load has ended, whether or not it found
		// a record.
		Cms.waitFor(() -> screen.findViewById(R.id.ll_mainview).getVisibility() == View.VISIBLE
				|| screen.findViewById(R.id.lblNoConnection).getVisibility() == View.VISIBLE);
		return screen;
	}

	private Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void contactUsShowsAndStartsEachLink() throws Exception {
		ContactUs screen = contactScreen();
		assertEquals(View.GONE, screen.findViewById(R.id.lblNoConnection).getVisibility());
		assertEquals(Uri.parse("http://www.qateef.example"), click(screen, R.id.iv_web).getData());
		Intent call = click(screen, R.id.iv_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0500000000"), call.getData());
		// Email goes through a chooser, whose inner intent is typed message/rfc822 and carries the
		// addresses as an array.
		Intent email = click(screen, R.id.iv_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("info@qateef.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Uri.parse("http://facebook.example/qateef"), click(screen, R.id.iv_fb).getData());
		assertEquals(Uri.parse("http://twitter.example/qateef"), click(screen, R.id.iv_twitter).getData());

		// With no active network, the screen shows the no-connection label right after setup, with
		// no wait.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		screen = Robolectric.buildActivity(ContactUs.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lblNoConnection).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_mainview).getVisibility());
	}

	@Test
	public void contactRecordRules() throws Exception {
		// Only the fields the record has get an icon.
		Cms.write("contact.xml", "<contactus>\n<phone>0500000000</phone>\n<email>a@b.example</email>\n</contactus>");
		ContactUs screen = contactScreen();
		int[] shown = { R.id.iv_call, R.id.iv_email };
		int[] hidden = { R.id.iv_web, R.id.iv_fb, R.id.iv_twitter };
		for (int id : shown) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		for (int id : hidden) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
		// A feed without a record, or a record the server can't give, shows the no-connection text.
		Cms.write("contact.xml", "<contacts/>");
		assertEquals(View.VISIBLE, contactScreen().findViewById(R.id.lblNoConnection).getVisibility());
		// Deleting the file makes the request fail, and the main view must then stay hidden.
		assertTrue(new File(Cms.dir, "contact.xml").delete());
		screen = contactScreen();
		assertEquals(View.GONE, screen.findViewById(R.id.ll_mainview).getVisibility());
	}

	@Test
	public void pushMessagesPostNotificationsThatOpenTheList() {
		// null sends a plain message, while the other two set message_type; each must still post
		// its own notification.
		String[] types = { null, "send_error", "deleted_messages" };
		for (String type : types) {
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("net.gold.android.qateef")
					.putExtra("message", "رحلة جديدة");
			app.sendBroadcast(type == null ? push : push.putExtra("message_type", type));
			// Idling after each send lets the receiver run before the next broadcast, so the
			// posted order matches the sent order.
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Three notifications show that each push added one rather than replacing the previous
		// one.
		assertEquals(3, posted.size());
		assertEquals("رحلة جديدة", shadowOf(posted.get(0)).getContentText());
		assertTrue(shadowOf(posted.get(1)).getContentText().toString().startsWith("Send error: "));
		assertTrue(shadowOf(posted.get(2)).getContentText().toString().startsWith("Deleted messages on server: "));
		assertEquals(ContentActivity.class.getName(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void listScreenRegistersWithGcm() throws Exception {
		listScreen();
		// The id is written on a background thread, so the test polls the general prefs until it
		// appears.
		Cms.waitFor(() -> app.getSharedPreferences(C.GENERAL_PREFS, Context.MODE_PRIVATE)
				.getString(GCMRegistration.REGISTRATION_ID_KEY, null) != null);
	}

	@Test
	public void logFileGetsTimestampedLinesAndIsDeleted() throws Exception {
		File log = new File(app.getFilesDir(), C.LOG_FILE);
		// Logging is on only around the two writes and is switched off in finally, so it stays off
		// even if a write throws.
		FileLog.setEnabled(true);
		try {
			FileLog.writeD("أول");
			FileLog.writeE("ثان");
		} finally {
			FileLog.setEnabled(false);
		}
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		assertEquals(2, lines.size());
		// Each line starts with the day as dd-MM-yyyy and the time as HH:mm:ss, then a D or E
		// level letter, then the text.
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		assertTrue(lines.get(0), lines.get(0).matches(today + " \\d\\d:\\d\\d:\\d\\d D أول"));
		assertTrue(lines.get(1).endsWith(" E ثان"));
		// deleteLog removes the file itself, not just its content.
		FileLog.deleteLog();
		assertFalse(log.exists());
	}
}
