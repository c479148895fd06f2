package com.renronor.flipcatalog.plugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renronor.flipcatalog.ApplicationConstants;
import com.renronor.flipcatalog.CheckConnectivity;
import com.renronor.flipcatalog.FlipCatalogActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens catalog PDFs in an external viewer, downloading missing files first, and shows or hides a
 * loader for the page.
 */
public class PdfViewer extends CordovaPlugin {

	File file;

	private ProgressDialog pDialog;
	private Uri catalogUrl = null;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {

		// Any other action returns true; a non-empty message from showPdf makes it false.
		boolean isValid = true;
		try {
			if (action.equals("showPdf")) {
				if (showPdf(args.getString(0), args.getString(1),
						args.getBoolean(2)).length() > 0)
					isValid = false;
			}

			// Display loader
			if (action.equals("showLoader")) {
				showLoader(args.getString(0));
			}
			// Hide loader
			if (action.equals("hideLoader")) {
				// Call only after showLoader; pDialog is null until then.
				hideLoader();
			}
		} catch (JSONException e) {
			isValid = false;
		}

		return isValid;
	}

	// Displays loader when the catalog is opening
	public void showLoader(String message) {
		pDialog = new ProgressDialog(webView.getContext());
		pDialog.setMessage(message);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	// Hides loader when the catalog is opening
	public void hideLoader() {
		pDialog.dismiss();

	}

	// Opens the pdf file from external storage, downloading it first if missing
	public String showPdf(String url, String openFileName, boolean isOffline) {
		String message = "";
		// The next DownloadFileFromURL copies this field when constructed, so it must be set
		// before downloadUrl runs.
		file = null;
		// checking download location
		if (!isOffline)
			file =  new File(ApplicationConstants.TEMP_CATALOG_PATH+openFileName);
		else
			file = new File(ApplicationConstants.OFFLINE_CATALOG_PATH+ openFileName);

		File baseDir = new File(isOffline ? ApplicationConstants.OFFLINE_CATALOG_PATH
				: ApplicationConstants.TEMP_CATALOG_PATH);
		// Names such as "../x" resolve outside baseDir and are rejected.
		if (!isInsideFolder(baseDir, file)) {
			file = null;
			return "Invalid file name";
		}
		
		// if already file exist open it
		if (file.exists()) {
			message = viewPdf(file);
		} else {
			//else download first and open it subsequently
			downloadUrl(url, ApplicationConstants.TEMP_DIR_NAME, openFileName, false);
		}
		// When a download starts this returns "" at once; the file opens later in onPostExecute.
		return message;
	}

	/**
	 * Unlike Downloader.isInsideFolder, the base folder itself does not pass.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// using intent opens 
	private String viewPdf(File openFilePath) {
		String message = "";
		// catalogUrl is kept so clearTempFiles can find the file after the viewer returns.
		try {
			// To open pdf or pdf and mobile browser url
			catalogUrl = Uri.fromFile(openFilePath);

			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(catalogUrl,ApplicationConstants.MIME_TYPE);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Routes the viewer's result to onActivityResult, which ignores the request code.
			cordova.setActivityResultCallback(this);
			cordova.getActivity().startActivityForResult(intent, 200);

		} catch (ActivityNotFoundException e) {
			// Raised when no installed app handles the PDF intent; the message makes execute
			// return false.
			message = e.toString();
		}
		return message;
	}

	// For downloading catalogs pdfs
	private boolean downloadUrl(String fileUrl, String dirName,
			String fileName, boolean overwrite) {

		// dirName appears only in logs; the folder is always TEMP_CATALOG_PATH.
		if (CheckConnectivity.isConnectingToInternet()) {
			Log.d("DownloaderPlugin", "DIRECTORY CALLED /sdcard/" + dirName
					+ " created");

			File folder = new File(ApplicationConstants.TEMP_CATALOG_PATH);
			if (!folder.exists()) {
				Log.d("DownloaderPlugin", "directory /sdcard/" + dirName
						+ " created");
				folder.mkdirs();
			}

			// This local variable shadows the field; the task writes to the field set in showPdf.
			File file = new File(folder, fileName);

			if (file.exists() && !overwrite) {
				Log.d("DownloaderPlugin", "File already exist");
				return false;
			} else {
				// start downloading

				new DownloadFileFromURL().execute(fileUrl);
				// Logged when the task is queued, before any bytes arrive.
				Log.d("DownloaderPlugin", "Download complete in" + fileName);
			}
		} else {
			Toast.makeText(FlipCatalogActivity.getAppContext(),
					"Network Not Available", Toast.LENGTH_LONG).show();
		}

		return true;
	}

	// downloading catalogs in background through Async task

	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		// Its own dialog and file, so the page's loader and a later catalog stay apart
		private final ProgressDialog pDialog = new ProgressDialog(webView.getContext());
		private final File file = PdfViewer.this.file;

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog.setMessage("Viewing PDF...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			// Stays 0 if connecting throws; -1 when the server sends no length.
			int lenghtOfFile = 0;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream to write file

				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];

				while ((count = input.read(data)) != -1) {

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				file.delete();
			} finally {
				// Removing an incompletely downloaded file, by its size where the server sent one
				double fileSize = file.length();
				// E.g. 600 of 1000 expected bytes deletes the file; an unknown length (-1) keeps
				// what was written.
				if (fileSize != lenghtOfFile && lenghtOfFile >= 0) {
					file.delete();
				}
			}

			return null;

		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String file_url) {

			pDialog.dismiss();
			// The cleanup above leaves a file only when the download is taken as complete.
			if (file.exists())
				viewPdf(file);
			else
				Toast.makeText(FlipCatalogActivity.getAppContext(),
						"Download Failed", Toast.LENGTH_LONG).show();

		}
	}

	// Clears the temporary catalog when returning from the pdf viewer
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a cancelled result deletes the temp copy; any other result keeps it.
		if (resultCode == Activity.RESULT_CANCELED) {
			// if clicks back from pdf
			clearTempFiles();
		}

	}

	private void clearTempFiles() {
		// catalogUrl is set in viewPdf before the viewer starts. Offline catalogs are skipped
		// because their path lacks TEMP_CATALOG_PATH.
		String strPath = catalogUrl.getPath();
		if (strPath.contains(ApplicationConstants.TEMP_CATALOG_PATH)) {

			File fileTemp = new File(strPath);
			if (fileTemp.exists())
				fileTemp.delete();
		}

	}

}
