/*
 * Launches the launcher activity under Robolectric after Cms.start(). It waits until the list has
 * an adapter with rows, then prints the screen title with the row count, and one "title | date"
 * line per row.
 */
package net.zalrivex.android.qateef;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): the CMS stand-in on the sample data, then KApplication and the
 * launcher activity in Robolectric; prints what the list screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Cms.start();
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		ListView list = activity.getListView();
		Cms.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		System.out.println("== " + activity.getString(R.string.content_title) + ": " + list.getCount() + " ==");
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as convertView gives the adapter no view to reuse, so each row is built
			// by the adapter itself rather than taken from the list's laid-out children.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.rowTitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.rowDate)).getText());
		}
	}
}
