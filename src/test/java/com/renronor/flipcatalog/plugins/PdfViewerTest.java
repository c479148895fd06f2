/*
 * Exercises the PdfViewer plugin: showPdf takes a URL, a file name and a flag, where true opens a
 * kept copy in the offline catalog folder and false works in the temporary folder, downloading the
 * file first when it is absent. The catalog is opened by a viewer started for result; when it
 * returns, offline copies must stay and temporary ones must be deleted. Further tests cover
 * overlapping downloads, failures, names leaving their folder, a missing viewer and the separate
 * loader dialog.
 */
package com.renronor.flipcatalog.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.renronor.flipcatalog.ApplicationConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PdfViewerTest extends AppTest {

	/**
	 * Writes the test bytes to the path, creating parent folders, so showPdf finds the catalog
	 * already on disk.
	 */
	private File catalog(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), CATALOG);
		return file;
	}

	// Returns the intent that started the viewer, for its result
	private Intent assertViewerStartedFor(File file) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		// The viewer is expected under request code 200; receiveResult later hands its result
		// through DroidGap.onActivityResult to the plugin registered as callback.
		assertEquals(200, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals(Uri.fromFile(file), started.intent.getData());
		assertEquals("application/pdf", started.intent.getType());
		return started.intent;
	}

	@Test
	public void showPdfOpensAnOfflineCatalogAndKeepsItAfterTheViewer() throws Exception {
		File file = catalog(ApplicationConstants.OFFLINE_CATALOG_PATH + "kept.pdf");
		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "kept.pdf", "kept.pdf", true));
		Intent viewer = assertViewerStartedFor(file);

		// Result code 0 is RESULT_CANCELED with no data, as when the viewer is simply closed.
		shadowOf(activity).receiveResult(viewer, 0, null);
		assertTrue(file.exists());
	}

	@Test
	public void showPdfDownloadsAMissingTemporaryCatalogThenDeletesItAfterTheViewer() throws Exception {
		File file = new File(ApplicationConstants.TEMP_CATALOG_PATH + "temp.pdf");
		// Deleted first so the file can only come from the download.
		file.delete();
		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "temp.pdf", "temp.pdf", false));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Viewing PDF...", shadowOf(dialog).getMessage());
		// The dialog closes when the download ends, so its dismissal is the signal to check the
		// file.
		waitFor(() -> !dialog.isShowing());

		assertArrayEquals(CATALOG, Files.readAllBytes(file.toPath()));
		Intent viewer = assertViewerStartedFor(file);
		shadowOf(activity).receiveResult(viewer, 0, null);
		assertFalse(file.exists());
	}

	@Test
	public void showPdfOpensAChunkedDownloadAndReportsAFailedOne() throws Exception {
		File file = new File(ApplicationConstants.TEMP_CATALOG_PATH + "chunked.pdf");
		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "chunked.pdf", "chunked.pdf", false));
		Dialog download = ShadowDialog.getLatestDialog();
		waitFor(() -> !download.isShowing());
		assertArrayEquals(CATALOG, Files.readAllBytes(file.toPath()));
		assertViewerStartedFor(file);

		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "missing.pdf", "missing.pdf", false));
		Dialog failed = ShadowDialog.getLatestDialog();
		waitFor(() -> !failed.isShowing());
		// After a failed download no viewer is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCatalogOpenedDuringADownloadLeavesThatDownloadWhole() throws Exception {
		File kept = catalog(ApplicationConstants.OFFLINE_CATALOG_PATH + "kept.pdf");
		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "held.pdf", "held.pdf", false));
		Dialog download = ShadowDialog.getLatestDialog();
		// An offline catalog opened while held.pdf is still pending opens at once; releasing the
		// latch then lets the first one finish and open too.
		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "kept.pdf", "kept.pdf", true));
		assertViewerStartedFor(kept);
		held.countDown();
		waitFor(() -> !download.isShowing());
		assertViewerStartedFor(new File(ApplicationConstants.TEMP_CATALOG_PATH + "held.pdf"));
	}

	@Test
	public void showPdfRefusesANameThatLeavesItsFolder() throws Exception {
		// A file name climbing out with .. makes exec return false.
		assertFalse(exec("PdfViewer", "showPdf", baseUrl + "a.pdf", "../a.pdf", false));
	}

	@Test
	public void showPdfWithNoViewerFails() throws Exception {
		catalog(ApplicationConstants.TEMP_CATALOG_PATH + "noviewer.pdf");
		// Makes startActivity fail for intents no registered activity can take, so the viewer
		// cannot start and exec returns false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(exec("PdfViewer", "showPdf", baseUrl + "noviewer.pdf", "noviewer.pdf", false));
	}

	@Test
	public void showLoaderShowsTheMessageAndHideLoaderDismissesIt() throws Exception {
		assertTrue(exec("PdfViewer", "showLoader", "Opening catalog"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Opening catalog", shadowOf((ProgressDialog) dialog).getMessage());

		assertTrue(exec("PdfViewer", "hideLoader"));
		assertFalse(dialog.isShowing());

		assertTrue(exec("PdfViewer", "showLoader", "Opening catalog"));
		Dialog loader = ShadowDialog.getLatestDialog();
		// hideLoader closes the loader; the download dialog opened meanwhile is then waited on
		// until its download ends.
		assertTrue(exec("PdfViewer", "showPdf", baseUrl + "loaded.pdf", "loaded.pdf", false));
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(exec("PdfViewer", "hideLoader"));
		assertFalse(loader.isShowing());
		waitFor(() -> !download.isShowing());
	}
}
