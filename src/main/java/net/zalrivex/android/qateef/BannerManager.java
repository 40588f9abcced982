/*
 * Process-wide store of banners: a list loaded from a SQLite table at creation and replaced by a
 * remote XML list during a sync, plus the subset whose image file is already in the app's private
 * files folder. createInstance must run before getInstance returns anything but null. A sync
 * downloads and parses the list, rewrites the table, deletes files no banner names, fetches
 * missing images and after each one recomputes the available subset, from which getNextBanner
 * picks at random. The table and available-list methods lock on the instance, as BannerFlipper
 * does when reading that list.
 */
package net.zalrivex.android.qateef;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BannerManager {
	private Context context;
	/**
	 * Replaced whole by downloadBanners, so holders of an earlier getBanners result keep the old
	 * list.
	 */
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	private ArrayList<Banner> availableBanners = new ArrayList<Banner>();
	private Random random = new Random();
	private SQLiteDatabase db;

	private String exploreUrl;
	private String downloadUrl;

	private HttpURLConnection conn;

	private static BannerManager instance;

	private BannerManager(Context context,SQLiteDatabase db, String exploreUrl,
			String downloadUrl) {
		this.context = context;
		this.exploreUrl = exploreUrl;
		this.downloadUrl = downloadUrl;
		this.db = db;
		// The list must be loaded before the available subset is computed from it.
		dbloadBanners();
		updateAvailableBanners();
	}

	public static void createInstance(Context context,SQLiteDatabase db, String exploreUrl,
			String downloadUrl) {
		instance = new BannerManager(context, db, exploreUrl, downloadUrl);
	}

	public static BannerManager getInstance() {
		return instance;
	}

	/**
	 * Call this function in background thread to synchronize the local banner
	 * database and files
	 */
	public void SynchronizeBanners() {
		try {
			// A failed download throws before the table is cleared, so the stored list survives;
			// any exception ends the sync and is only printed.
			downloadBanners();
			dbclearBanners();
			dbsaveBanners();
			syncBannerFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Banner> getBanners() {
		return banners;
	}

	public void downloadBanners() throws Exception {
		SAXParserFactory fac = SAXParserFactory.newInstance();
		// BannerHandler matches elements by their local name.
		fac.setNamespaceAware(true);
		try {
			// With external entities off, the parser does not fetch files or addresses the feed
			// refers to.
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}

		InputStream istream = null;
		try {
			BannerHandler handler = new BannerHandler();
			SAXParser parser = fac.newSAXParser();
			istream = HttpUtils.loadStream(exploreUrl, 60000,
					"GET");
			parser.parse(istream, handler);
			// Assigned only after a complete parse, so a parse error leaves the previous list in
			// place.
			banners = handler.getBanners();

		} finally {
			if (istream != null)
				istream.close();
			if (conn != null)
				conn.disconnect();
		}
	}

	private synchronized void dbclearBanners() {
		String sql = "DELETE FROM " + C.BANNER_TABLE;
		db.execSQL(sql);
	}

	private synchronized void dbloadBanners() {
		Cursor crsr = null;
		String[] columns = { C.BANNER_ID, C.BANNER_IMAGE_ID, C.BANNER_FULL_IMAGE, C.BANNER_URL };
		try {
			crsr = db.query(C.BANNER_TABLE, columns, null, null, null, null,
					null);
			while (crsr.moveToNext()) {
				Banner b = new Banner(crsr.getInt(0), crsr.getString(1), crsr.getString(2), crsr.getString(3));
				banners.add(b);
			}
		} finally {
			if (crsr != null) {
				crsr.close();
			}
		}
	}

	private synchronized void dbsaveBanners() {
		int i = 0;
		for (Banner b : banners) {
			ContentValues vals = new ContentValues();
			// Rows are numbered 0, 1, 2 in list order rather than taking the id from the feed;
			// three banners get ids 0, 1 and 2.
			vals.put(C.BANNER_ID, i++);
			vals.put(C.BANNER_IMAGE_ID, b.getImageId());
			vals.put(C.BANNER_FULL_IMAGE, b.getFullImage());
			vals.put(C.BANNER_URL, b.getUrl());
			db.insert(C.BANNER_TABLE, null, vals);
		}
	}

	private void syncBannerFiles() {
		File[] files = this.context.getFilesDir().listFiles();
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> bannerNames = new ArrayList<String>();

		int i;
		for (i = 0; i < files.length; i++) {
			fileNames.add(files[i].getName());
		}

		for (i = 0; i < banners.size(); i++) {
			bannerNames.add(banners.get(i).getImageId());
		}

		// remove unnecessary banner files
		for (File f : files) {
			// Every file in the folder whose name is not a current banner image is deleted,
			// whatever wrote it.
			if (!(bannerNames.contains(f.getName()))) {
				if (f.exists())
					f.delete();
			}
		}

		// download banner files to the phone's file system
		for (Banner b : banners) {
			// A name already present is not fetched again, so a changed image under the same name
			// keeps the old file.
			if (!(fileNames.contains(b.getImageId()))) {
				downloadBannerFile(b);
			}
		}
	}

	private void downloadBannerFile(Banner b) {
		// The base is joined without a separator, so it must end with one, as a base ending in "/"
		// plus "a.jpg".
		String urlString = downloadUrl + b.getImageId();
		FileOutputStream ostream = null;

		try {
			// Requested before the file is made, so a failed request leaves no empty file that
			// would count as available and never be downloaded again.
			InputStream istream = HttpUtils.loadStream(urlString, 120000, "GET");
			ostream = this.context.openFileOutput(b.getImageId(),
					Context.MODE_PRIVATE);
			// Copied in 4096-byte chunks.
			HttpUtils.copyStream(istream, ostream, 4096);
			ostream.flush();

		} catch (IOException e) {
			e.printStackTrace();
			// A download that failed partway leaves no partial file under the image's name.
			this.context.deleteFile(b.getImageId());
		} finally {
			if (ostream != null)
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Recomputed after each file, even a failed one, so a banner becomes available as soon as
		// its own image lands.
		updateAvailableBanners();
	}

	public ArrayList<Banner> getAvailableBanners() {
		return availableBanners;
	}

	private synchronized void updateAvailableBanners() {
		availableBanners.clear();
		File[] files = this.context.getFilesDir().listFiles();
		ArrayList<String> fileNames = new ArrayList<String>();

		for (int i = 0; i < files.length; i++) {
			fileNames.add(files[i].getName());
		}
		for (Banner b : banners) {
	 		// Banners sharing one image name are all added once that file exists.
	 		if (fileNames.contains(b.getImageId())) {
				availableBanners.add(b);
			}
		}

	}

	public synchronized Banner getNextBanner() {
		// Null until at least one banner's image has been downloaded.
		if (availableBanners.size() == 0) {
			return null;
		} else {
			// The index is in [0, size): with 3 available banners it is 0, 1 or 2, so the same
			// banner can come up twice in a row.
			int index = random.nextInt(availableBanners.size());
			return availableBanners.get(index);
		}
	}
}
