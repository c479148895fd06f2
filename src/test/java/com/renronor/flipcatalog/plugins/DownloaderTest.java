/*
 * Exercises the Downloader plugin's actions against the local server and checks their visible
 * effects: toasts, the progress dialog, files under external storage and the URL loaded when a
 * download ends. Catalog and flag downloads finish in the background, so tests wait on the toast
 * count or on a file appearing before checking; thumbnails are expected on disk as soon as exec
 * returns.
 */
package com.renronor.flipcatalog.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloaderTest extends AppTest {
	/**
	 * The folder named by the /vwrcatalogs argument, resolved under the external storage root.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "vwrcatalogs");

	@Test
	public void showMsgToastsTheMessage() throws Exception {
		assertTrue(exec("Downloader", "showMsg", "Catalog saved"));
		assertEquals("Catalog saved", ShadowToast.getTextOfLatestToast());

		// With no message argument the action returns false instead of toasting.
		assertFalse(exec("Downloader", "showMsg"));
	}

	@Test
	public void downloadFileSavesTheCatalogThenReportsAFailedOne() throws Exception {
		File catalog = new File(folder, "spring.pdf");
		// Arguments: source URL, folder under external storage, file name, then a flag passed as
		// true in every test here.
		assertTrue(exec("Downloader", "downloadFile", baseUrl + "spring.pdf", "/vwrcatalogs", "spring.pdf", true));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Downloading PDF", shadowOf(dialog).getMessage());
		// Each download adds one toast, so the count of 1, then 2, then 3 marks which download has
		// finished.
		waitFor(() -> ShadowToast.shownToastCount() == 1);

		assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(CATALOG, Files.readAllBytes(catalog.toPath()));
		assertFalse(dialog.isShowing());
		// After a completed catalog the web view is expected to run the page's redirect function.
		assertEquals("javascript:redirect()", shadowOf(activity.appView).getLastLoadedUrl());

		File chunked = new File(folder, "chunked.pdf");
		assertTrue(exec("Downloader", "downloadFile", baseUrl + "chunked.pdf", "/vwrcatalogs", "chunked.pdf", true));
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(CATALOG, Files.readAllBytes(chunked.toPath()));

		File missing = new File(folder, "missing.pdf");
		assertTrue(exec("Downloader", "downloadFile", baseUrl + "missing.pdf", "/vwrcatalogs", "missing.pdf", true));
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
		// A 404 must leave no partial file behind.
		assertFalse(missing.exists());
	}

	@Test
	public void aFlagStartedDuringACatalogDownloadLeavesThatDownloadWhole() throws Exception {
		// held.pdf is not answered until the latch is released, so the flag download below starts
		// while this catalog is still in progress.
		assertTrue(exec("Downloader", "downloadFile", baseUrl + "held.pdf", "/vwrcatalogs", "spring.pdf", true));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(exec("Downloader", "downloadFlag", baseUrl + "fr.png", "/vwrcatalogs", "fr.png", true));
		held.countDown();
		waitFor(() -> ShadowToast.shownToastCount() == 1);

		assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertArrayEquals(CATALOG, Files.readAllBytes(new File(folder, "spring.pdf").toPath()));
		// The flag is saved as flag.png whatever its source name, keeping only the extension; it
		// can land after the toast, hence the second wait.
		waitFor(new File(folder, "flag.png")::exists);
	}

	@Test
	public void downloadFileOfflineSaysSoAndWritesNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		assertTrue(exec("Downloader", "downloadFile", baseUrl + "spring.pdf", "/vwrcatalogs", "spring.pdf", true));
		assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
		// Offline, not even the catalogs folder is expected to exist afterwards.
		assertFalse(folder.exists());
	}

	@Test
	public void namesThatLeaveTheirFolderAreRefused() throws Exception {
		// A folder or a file name that climbs out with .. makes exec return false.
		assertFalse(exec("Downloader", "downloadFile", baseUrl + "a.pdf", "/../outside", "a.pdf", true));
		assertFalse(exec("Downloader", "downloadFile", baseUrl + "a.pdf", "/vwrcatalogs", "../a.pdf", true));
		assertFalse(exec("Downloader", "downloadThumbnailFile", baseUrl + "a.png", "/vwrcatalogs", "../a.png", true));
	}

	@Test
	public void downloadFlagSavesFlagWithTheNamesExtension() throws Exception {
		File flag = new File(folder, "flag.png");
		assertTrue(exec("Downloader", "downloadFlag", baseUrl + "fr.png", "/vwrcatalogs", "fr.png", true));
		// Flags show no progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
		waitFor(flag::exists);
		assertArrayEquals(CATALOG, Files.readAllBytes(flag.toPath()));
	}

	@Test
	public void downloadThumbnailFileSavesTheFileAtOnce() throws Exception {
		assertTrue(exec("Downloader", "downloadThumbnailFile", baseUrl + "thumb.jpg", "/vwrthumbs", "spring.jpg", true));
		assertArrayEquals(CATALOG, Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "vwrthumbs/spring.jpg").toPath()));
	}
}
