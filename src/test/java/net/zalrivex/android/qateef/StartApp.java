package net.zalrivex.android.qateef;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cms.CmsServer;

/**
 * The app's start here (README): the CMS stand-in on the sample data, then KApplication and the
 * launcher activity in Robolectric; prints what the list screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		HttpServer cms = CmsServer.start(0, new File("stubs/cms/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(cms.getAddress().getPort()));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		ListView list = activity.getListView();
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + activity.getString(R.string.content_title) + ": " + list.getCount() + " ==");
		for (int i = 0; i < list.getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.rowTitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.rowDate)).getText());
		}
		cms.stop(0);
	}
}
