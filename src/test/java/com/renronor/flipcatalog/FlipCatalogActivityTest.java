/*
 * Builds the real activity through Robolectric and checks what start-up and shutdown do: the page
 * the web view loads, any toast shown, and how the catalogs folder on external storage is treated
 * on destroy. Each test builds a fresh activity, so state set before the build, such as emptied
 * networks, is what that activity sees.
 */
package com.renronor.flipcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlipCatalogActivityTest {
	/**
	 * Has the form Config.init builds, the asset www folder followed by a file name.
	 */
	private static final String START_PAGE = "file:///android_asset/www/index.html";

	@Test
	public void startLoadsTheStartPageWithOverScrollOff() {
		FlipCatalogActivity activity = Robolectric.buildActivity(FlipCatalogActivity.class).setup().get();

		assertEquals(START_PAGE, shadowOf(activity.appView).getLastLoadedUrl());
		assertEquals(View.OVER_SCROLL_NEVER, activity.appView.getOverScrollMode());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startOfflineLoadsTheStartPageAndSaysSo() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Empties both the network list and the active network, so a check on either finds nothing
		// connected.
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		FlipCatalogActivity activity = Robolectric.buildActivity(FlipCatalogActivity.class).setup().get();

		assertEquals(START_PAGE, shadowOf(activity.appView).getLastLoadedUrl());
		assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeRemovesOnlyAnEmptyCatalogsFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "vwrcatalogs");
		assertTrue(folder.mkdirs());
		// First pass: an empty folder is expected to be gone after destroy; second pass, with a
		// file inside, it must stay.
		Robolectric.buildActivity(FlipCatalogActivity.class).setup().destroy();
		assertFalse(folder.exists());

		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "catalog.pdf").createNewFile());
		Robolectric.buildActivity(FlipCatalogActivity.class).setup().destroy();
		assertTrue(folder.exists());
	}
}
