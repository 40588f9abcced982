/*
 * Tests the update chain under Robolectric, with Cms.start() run before each test. The alarm aimed
 * at OnAlarmReceiver is set at app start and again on boot. Its broadcast leaves a held wake lock
 * and a started UpdateService, and the service saves messages, posts a notification and releases
 * the lock. The tests also cover how ContentUpdater handles duplicate ids, dates that don't parse
 * and a missing feed.
 */
package net.zalrivex.android.qateef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PowerManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** App start, device boot and the background update (PROJECT.md 1 and 2), and the feed's rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Cms.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void appStartAndDeviceBootScheduleTheUpdateAlarm() {
		assertTrue(app instanceof KApplication);
		AlarmManager am = app.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(OnAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.getIntervalMs() > 0);

		// Cancelling first shows that the alarm found after the boot broadcast was set by that
		// broadcast, not left over from app start.
		am.cancel(alarm.operation);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void alarmUpdatesSavesNotifiesAndReleasesTheLock() throws Exception {
		Notification n = runAlarm();
		assertEquals("لديك 3 رسائل جديدة", shadowOf(n).getContentText());
		assertNotNull(n.sound);
		assertEquals(3, count("1"));
		assertEquals(3, app.getSharedPreferences("GENERAL", 0).getInt("LAST_ID", 0));

		// Only ids after LAST_ID are asked for; one older than 10 days is purged once saved.
		Cms.write("messages.txt", "1\t30\ttrue\tقديم\tنص\n4\t1\tfalse\tجديد\tنص\n5\t300\tfalse\tمنتهٍ\tنص\n");
		n = runAlarm();
		// The feed holds ids 1, 4 and 5, and with LAST_ID at 3 only 4 and 5 are new, hence 2. Id 5
		// is 300 hours (12.5 days) old, so it is purged, and the table grows from 3 rows to 4.
		assertEquals("لديك 2 رسائل جديدة", shadowOf(n).getContentText());
		assertNull(n.sound);
		assertEquals(4, count("1"));
		assertEquals(0, count("C_ID = 5"));
	}

	/**
	 * Fires the scheduled alarm by hand and checks for the held lock and the started service. It
	 * then runs that service and returns the single notification posted under id 1981.
	 */
	private Notification runAlarm() throws Exception {
		shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		nm.cancelAll();
		// Robolectric only records a started service, so it is built and started here by hand.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Cms.waitFor(() -> !lock.isHeld());
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getNotification(1981);
	}

	private int count(String where) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		// The where clause "1" counts every row of the table.
		return (int) android.database.DatabaseUtils.queryNumEntries(db, DatabaseHelper.T_CONTENT, where);
	}

	@Test
	public void feedRules() throws Exception {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		ContentUpdater updater = new ContentUpdater(app, db);
		// A duplicate id is saved once.
		Cms.write("messages.txt", "7\t1\tfalse\tأ\tنص\n7\t2\tfalse\tب\tنص\n");
		// update() returns both feed lines even though only one row is saved.
		assertEquals(2, updater.update().size());
		assertEquals(1, count("C_ID = 7"));
		assertEquals(7, app.getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getInt("LAST_ID", 0));

		// A date that does not parse stops the save at that record, and LAST_ID stays.
		Cms.write("messages.txt", "8\tأمس\tfalse\tج\tنص\n9\t1\tfalse\tد\tنص\n");
		ArrayList<Content> contents = updater.update();
		// The server lists ids newest first, so index 1 is id 8, whose date did not parse.
		assertNull(contents.get(1).getDate());
		// Id 9 comes before 8 in the feed, so it is saved before the stop at 8, yet LAST_ID stays
		// 7.
		assertEquals(1, count("C_ID = 9"));
		assertEquals(0, count("C_ID = 8"));
		assertEquals(7, app.getSharedPreferences("GENERAL", Context.MODE_PRIVATE).getInt("LAST_ID", 0));

		// A feed that can't be had leaves the table as it was.
		assertTrue(new java.io.File(Cms.dir, "messages.txt").delete());
		// Without the file the server answers 404, and update() gives null.
		assertNull(updater.update());
		assertEquals(2, count("1"));
	}
}
