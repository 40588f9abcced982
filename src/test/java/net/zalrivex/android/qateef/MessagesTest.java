/*
 * Drives the message list and details screens under Robolectric against the sample server data,
 * whose three messages appear newest first with id 3 on top. setUp opens the list and builds its
 * rows. The tests act on those rows and check the results both on screen and in T_CONTENT through
 * rows(). Started screens are read back as intents rather than run.
 */
package net.zalrivex.android.qateef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The list screen, opening, reading and deleting messages (PROJECT.md 3 to 7). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private ActivityController<ContentActivity> controller;
	private ContentActivity list;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		Cms.start();
		controller = Robolectric.buildActivity(ContentActivity.class).setup();
		list = controller.get();
		lv = list.getListView();
		// The list fills in the background, so the wait needs both an adapter and all three sample
		// messages.
		Cms.waitFor(() -> lv.getAdapter() != null && lv.getCount() == 3);
		// Robolectric doesn't build ListView children by itself; this creates the row views that
		// getChildAt returns.
		shadowOf(lv).populateItems();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheServerMessagesNewestFirst() throws Exception {
		View row = lv.getChildAt(0);
		assertEquals("تنبيه مهم", text(row, R.id.rowTitle));
		assertEquals("يرجى إحضار الجواز & صورتين.", text(row, R.id.rowText).trim());
		assertTrue(text(row, R.id.rowDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rowletterImage).getVisibility());
		assertEquals("موعد الرحلة", text(lv.getChildAt(1), R.id.rowTitle));
		assertEquals("أهلاً بكم", text(lv.getChildAt(2), R.id.rowTitle));

		// A screen closed, as on rotation, while its update runs: the new message is still saved.
		Cms.write("messages.txt", "4\t1\tfalse\tجديد\tنص\n");
		// This screen is created and destroyed without ever resuming, so only work begun in
		// onCreate can save the new message. The wait therefore polls the database, not a screen.
		Robolectric.buildActivity(ContentActivity.class).create().destroy();
		Cms.waitFor(() -> rows("C_ID = 4") == 1);
	}

	/**
	 * Each call opens a fresh DatabaseHelper and counts the T_CONTENT rows that match the raw SQL
	 * where clause.
	 */
	private long rows(String where) {
		return DatabaseUtils.queryNumEntries(new DatabaseHelper(list).getReadableDatabase(),
				DatabaseHelper.T_CONTENT, where);
	}

	/** A message of another content type, which the list and its details leave out. */
	private void otherTypeMessage() {
		// Written straight into the table with C_TYPE 1, so it never passes through the list's own
		// load.
		new DatabaseHelper(list).getWritableDatabase().execSQL(
				"INSERT INTO T_CONTENT (C_ID, C_TYPE, C_TITLE, C_TEXT, C_STATUS) VALUES (9, 1, 'نوع آخر', 'نص', 0)");
	}

	private Intent tap(int position) {
		lv.performItemClick(lv.getChildAt(position), position, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void openingAMessageMarksItReadCountsTheViewAndShowsIt() throws Exception {
		// Read before the tap, so the wait below can watch the server's count grow once the view
		// is reported in the background.
		int seen = views(2);
		Intent details = tap(1);
		assertEquals(ContentDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("POSITION", -1));
		assertEquals(0, rows("C_STATUS = 1 AND C_ID = 2"));
		// The marker's bitmap is cleared inside the click, but its visibility changes only after
		// pause and resume reload the list.
		assertNull(((BitmapDrawable) ((ImageView) lv.getChildAt(1).findViewById(R.id.rowletterImage)).getDrawable()).getBitmap());
		Cms.waitFor(() -> views(2) > seen);

		controller.pause().resume();
		shadowOf(lv).populateItems();
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.rowletterImage).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.rowletterImage).getVisibility());
	}

	private int views(int id) {
		try {
			String feed = HttpUtils.load(list.getString(R.string.recent_contents_url) + "?maxid=" + id + "&Count=100", 5000, "GET");
			// (?s) lets .* cross lines, and the lazy .*? stops at the first numberofviews after
			// the matching newsid. For example, with <newsid>2</newsid>...<numberofviews>5<, the
			// whole feed becomes 5. If that id is absent nothing is replaced, and parseInt throws.
			return Integer.parseInt(feed.replaceAll("(?s).*<newsid>" + id + "</newsid>.*?<numberofviews>(\\d+)<.*", "$1"));
		} catch (java.io.IOException e) {
			// A BooleanSupplier can't throw checked exceptions, so the failure is rethrown
			// unchecked.
			throw new AssertionError(e);
		}
	}

	@Test
	public void detailsShowStepShareCallAndOpenTheOtherScreens() {
		otherTypeMessage();
		// Tapping row 1 gives POSITION 1, so the details screen opens on the second-newest
		// message.
		ContentDetailsActivity details = Robolectric.buildActivity(ContentDetailsActivity.class, tap(1)).setup().get();
		TextView title = details.findViewById(R.id.detailsTitle);
		WebView web = details.findViewById(R.id.detailsText);
		assertEquals("موعد الرحلة", title.getText().toString());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("tel:0500000000"));

		details.findViewById(R.id.nextButton).performClick();
		assertEquals("أهلاً بكم", title.getText().toString());
		// Pressing next on the oldest message leaves the title unchanged, so paging stops at the
		// end and never reaches message 9.
		details.findViewById(R.id.nextButton).performClick();
		assertEquals("أهلاً بكم", title.getText().toString());
		// Three prevs from the third message would go one step past the first, which checks that
		// paging also stops at the start.
		for (int i = 0; i < 3; i++) {
			details.findViewById(R.id.prevButton).performClick();
		}
		assertEquals("تنبيه مهم", title.getText().toString());
		assertEquals(0, rows("C_STATUS = 1"));

		details.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("تنبيه مهم", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text lacks the ampersand shown in the list row, and runs of spaces are
		// collapsed before comparing.
		assertEquals("يرجى إحضار الجواز صورتين.", send.getStringExtra(Intent.EXTRA_TEXT).trim().replaceAll(" +", " "));

		// Returning true means the WebView doesn't load the tel: URL; the screen starts the call
		// itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0500000000"));
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0500000000"), call.getData());

		int[] buttons = { R.id.iv_about, R.id.iv_rule, R.id.iv_contact };
		Class<?>[] screens = { AboutActivity.class, LawsActivity.class, ContactUs.class };
		for (int i = 0; i < buttons.length; i++) {
			details.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		}
		details.findViewById(R.id.iv_home).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void longPressDeletesOneMessage() {
		// The long-press menu is an AlertDialog list, which is why ShadowAlertDialog can find it.
		lv.showContextMenuForChild(lv.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete),
				menu.getListView().getAdapter().getItem(0).toString());
		// Item 0 deletes the pressed row, message 3 here, and the count drops at once without a
		// looper idle.
		shadowOf(menu).clickOnItem(0);
		assertEquals(2, lv.getCount());
		assertEquals(0, rows("C_ID = 3"));
		shadowOf(lv).populateItems();
		assertEquals("موعد الرحلة", text(lv.getChildAt(0), R.id.rowTitle));
	}

	@Test
	public void deleteAllAsksFirst() {
		list.findViewById(R.id.btnDeleteAll).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("لا", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lv.getCount());

		list.findViewById(R.id.btnDeleteAll).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("نعم", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Added while the dialog is open and never shown in the list; delete-all must leave it in
		// the table.
		otherTypeMessage();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
		assertEquals(1, rows("C_TYPE = 1"));
	}
}
