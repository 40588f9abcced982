package net.zalrivex.android.qateef;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

/**
 * Cycles banners into an ImageView every 3 seconds. A low-priority background thread drives it,
 * and image decoding runs on the UI thread.
 */
public class BannerFlipper {

	private volatile boolean running = false;
	private volatile Thread flippingThread;
	private Activity container;
	private ImageView containerImageView;
	private Runnable runnable;
	private Runnable uiRunnable;
	private Banner currentBanner;
	private boolean isFirstTime=false;

	public BannerFlipper(Activity activity, ImageView imageView) {
		this.container = activity;
		this.containerImageView = imageView;
		this.runnable = new Runnable() {

			@Override
			public void run() {
				// running is written on the UI thread and read here. A stop takes effect at the
				// next check, after the current sleep ends. A thread that a stop and a new start
				// replaced ends there too.
				while (running && flippingThread == Thread.currentThread()) {
					container.runOnUiThread(uiRunnable);
					try {
						Thread.sleep(3000); // flip the banners every 3 seconds
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
		this.uiRunnable = new Runnable() {

			@Override
			public void run() {
				Banner b=null;
				// With isFirstTime set, the first tick shows the first available banner. Every
				// later tick picks at random.
				if (isFirstTime) {
					// Held while reading, as a sync refills the list under the same lock.
					synchronized (BannerManager.getInstance()) {
						if (BannerManager.getInstance().getAvailableBanners().size() > 0) {
							b=BannerManager.getInstance().getAvailableBanners().get(0);
						}
					}
					isFirstTime=false;
				} else {
					b = BannerManager.getInstance().getNextBanner();
				}
				if (b != null) {
					currentBanner = b;
					// Image files live in the app files dir, named by image id, as BannerManager
					// writes them.
					String fileName = container.getFilesDir() + "/" + b.getImageId();
					Log.d("CONSOLE", "loading image: " + fileName);
					File f = new File(fileName);
					// If the file is missing, the old image stays but currentBanner already points
					// to the new banner.
					if (f.exists()) {
						Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
						containerImageView.setImageBitmap(bmp);
					}

				}
			}
		};
	}
	
	public BannerFlipper(Activity activity, ImageView imageView,boolean isFirstTime) {
		this(activity,imageView);
		this.isFirstTime=isFirstTime;
	}

	public void start() {
		// One worker per flipper. A repeated start does nothing.
		if (flippingThread == null) {
			flippingThread = new Thread(runnable);
			flippingThread.setPriority(Thread.MIN_PRIORITY);
			running = true;
			flippingThread.start();
		}
	}

	public void stop() {
		if (flippingThread != null) {
			running = false;
			// The worker is not interrupted. Clearing the field lets a later start create a new
			// thread.
			flippingThread = null;
		}
	}

	public Banner getCurrentBanner() {
		return currentBanner;
	}
}
