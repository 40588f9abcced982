/*
 * Holds state shared by both test classes through static fields. The server starts once per JVM
 * and is reused. The data copy is redone on every start, so a file that a test rewrote or deleted
 * comes back, while files a test added remain.
 */
package net.zalrivex.android.qateef;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

import cms.CmsServer;

/**
 * The CMS stand-in on a data folder that each test (and the start) lays anew from the sample data,
 * with the JVM proxy pointed at it and media info registered for MediaPlayer; and
 * a wait that runs the main looper while the app's threads work.
 */
public final class Cms {
	static File dir;
	private static HttpServer server;

	static void start() throws IOException {
		if (server == null) {
			dir = Files.createTempDirectory("cms").toFile();
			// Port 0 lets the OS choose a free port, which is read back for the proxy settings.
			// Plain-http requests from the app then reach this server whatever their host, except
			// loopback hosts.
			server = CmsServer.start(0, dir);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		copy(new File("stubs/cms/data"), dir);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void write(String name, String text) throws IOException {
		// Overwrites a data file in place, so the next request for it gets the new text.
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first lets results that background work posted to the main thread run before
			// the condition is read; after 15 s the assert fails the test.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
