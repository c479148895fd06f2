/*
 * Base for plugin tests: before each test it starts a local HTTP server on a free port, then a
 * fresh activity, and it stops the server afterwards. Subclasses call plugin actions through exec,
 * as the page would, and use waitFor so background work can post its results on the main looper.
 */
package com.renronor.flipcatalog.plugins;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renronor.flipcatalog.FlipCatalogActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app and calls its plugins as the start page does, against files served on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Body of every successful response; tests compare saved files with it byte for byte.
	 */
	protected static final byte[] CATALOG = "%PDF-1.4 catalog".getBytes();
	protected FlipCatalogActivity activity;
	protected String baseUrl;
	// Paths containing "held" are answered once this is released
	protected final CountDownLatch held = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void startApp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean missing = path.contains("missing");
			if (path.contains("held")) {
				try {
					// Capped at five seconds, so a latch that is never released cannot hold the
					// server thread for good.
					held.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// Paths containing "chunked" are sent with no content length
			exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : path.contains("chunked") ? 0 : CATALOG.length);
			try (OutputStream body = exchange.getResponseBody()) {
				if (!missing) {
					body.write(CATALOG);
				}
			}
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		activity = Robolectric.buildActivity(FlipCatalogActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected boolean exec(String service, String action, Object... args) throws Exception {
		// The callback id is fixed because the bridge's exec here ignores it; the arguments become
		// one JSON array string.
		return activity.appView.exec(service, action, "callback", new JSONArray(Arrays.asList(args)).toString());
	}

	// Runs the main looper until the condition holds, for five seconds at most
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
