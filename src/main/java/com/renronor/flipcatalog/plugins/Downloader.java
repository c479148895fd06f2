package com.renronor.flipcatalog.plugins;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.renronor.flipcatalog.CheckConnectivity;
import com.renronor.flipcatalog.FlipCatalogActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that shows toasts and downloads catalogs, flags and thumbnails into folders under
 * external storage.
 */
public class Downloader extends CordovaPlugin {
	/**
	 * file, locallyRetainedAction and pDialog are copied by each DownloadFileFromURL when it is
	 * constructed, so they must be set before it is created.
	 */
	File file;
	String locallyRetainedAction;
	 private CordovaWebView mWebView;
	
	private ProgressDialog pDialog;
	private File thumbnailImage=null;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Any other action falls through and returns true.
		boolean isValid = true;

		if (action.equals("showMsg")) {
			try {
				Toast.makeText(FlipCatalogActivity.getAppContext(),args.getString(0), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				isValid = false;
			}
		} else if (action.equals("downloadFile") // Downloading a catalog
				|| action.equals("downloadFlag") // Downloading Catalogs flags when downloading a particular catalog
				|| action.equals("downloadThumbnailFile") // Downloading catalogs thumbnail
		) {
			// Stays false if any of the four arguments is missing or has the wrong type.
			isValid = false;
			try {
				isValid = downloadUrl(args.getString(0), args.getString(1),args.getString(2),args.getBoolean(3),action);
			} catch (JSONException e) {
			}
		}

		return isValid;
	}

	/*
	 * Downloading catalogs files
	 */
	private boolean downloadUrl(String fileUrl, String dirName,
			String fileName, boolean overwrite,String action) {
		// Returns false only when a path is rejected; offline calls and queued downloads both
		// return true.
		if (CheckConnectivity.isConnectingToInternet()) {
			Log.d("DownloaderPlugin", "DIRECTORY CALLED /sdcard/" + dirName
					+ " created");
			// dirName is appended directly, so it must start with a separator, e.g.
			// "/vwrcatalogs".
			File folder = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ dirName);
			// Rejects names like "/../x" that resolve outside the storage root.
			if (!isInsideFolder(Environment.getExternalStorageDirectory(), folder)) {
				Log.e("DownloaderPlugin", "Invalid directory name: " + dirName);
				return false;
			}
			// checking wether directory exists or not
			if (!folder.exists()) {
				Log.d("DownloaderPlugin", "directory /sdcard/" + dirName + " created");
				folder.mkdirs();
			}
			
			// Thumbnails are fetched here, not through DownloadFileFromURL; any exception is
			// dropped and the method still returns true.
			if (action.equals("downloadThumbnailFile")) {
				try {
					File fileImage = new File(folder, fileName);
					if (!isInsideFolder(folder, fileImage)) {
						Log.e("DownloaderPlugin", "Invalid file name: " + fileName);
						return false;
					}

					URL url = new URL(fileUrl);
				 
					HttpURLConnection ucon = (HttpURLConnection) url
							.openConnection();
					ucon.setRequestMethod("GET");
					ucon.setDoOutput(true);
					ucon.connect();
					 
					InputStream is = ucon.getInputStream();
					// Recorded so that a later incomplete catalog download in DownloadFileFromURL
					// also deletes this thumbnail.
					thumbnailImage=fileImage;
					// this will be useful to save the downloaded file
					 
					byte[] buffer = new byte[2048];
					FileOutputStream fos = new FileOutputStream(fileImage);
					// read the downloadeded file from inputstream and write it to
					// outputstrem (local storage)
					 
					//Writing downloading file
					int len1 = 0;
					while ((len1 = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len1);
					}
					thumbnailImage=fileImage;
					fos.close();
					
				} catch (Exception e) {

				}
			
			} else {
				
				file = new File(folder, fileName);
				// The task created below copies these two fields, so another call may overwrite
				// them afterwards.
				locallyRetainedAction = action;
				
			/*	Flags are stored as flag.<extension> in the same directory */
			   	if (action.equals("downloadFlag")){
				   	String extension = "";

					// i > 0 skips names without a dot and names that start with one; e.g. "us.png"
					// becomes "flag.png", and "us" becomes "flag.".
					int i = fileName.lastIndexOf('.');
					if (i > 0) {
					    extension = fileName.substring(i+1);
					}
					String strFlagName="flag."+extension;
				   file= new File(folder, strFlagName);  
			   }

				// Checked after the flag rename, so the name that is actually written is the one
				// validated.
				if (!isInsideFolder(folder, file)) {
					Log.e("DownloaderPlugin", "Invalid file name: " + fileName);
					return false;
				}
			
				// A download always replaces an existing file.
				if (file.exists()) // checking wether file already exists or not
				{
					Log.d("DownloaderPlugin", "File already exist");
					file.delete();
				}
				Log.d("DownloaderPlugin", "download begining");

				// start downloading
				if (action.equals("downloadFile")){
					
					// onPostExecute needs mWebView to call redirect(). It and pDialog are set only
					// here, because only a downloadFile task uses them.
					setmWebView(webView);
					// show progress bar while downloading
					pDialog = new ProgressDialog(webView.getContext());
					
					Log.d("DownloaderPlugin1", "download begining2");
				}
				new DownloadFileFromURL().execute(fileUrl);
				Log.d("DownloaderPlugin2", "download begining3");
			}
		} else {
			if (action.equals("downloadFile")) {
				Toast.makeText(FlipCatalogActivity.getAppContext(),"Network Not Available", Toast.LENGTH_LONG).show();
			}

		}

		return true;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The separator suffix stops "/a/bc" from matching
	 * base "/a/b". The base itself passes, and an IOException rejects the path.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public CordovaWebView getmWebView() {
		return mWebView;
	}

	public void setmWebView(CordovaWebView mWebView) {
		this.mWebView = mWebView;
	}

	// downloading catalogs in background through Async task
	@SuppressLint("NewApi")
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		// Each download keeps what it was started with, as another may start before it ends
		private final File file = Downloader.this.file;
		private final String locallyRetainedAction = Downloader.this.locallyRetainedAction;
		private final ProgressDialog pDialog = Downloader.this.pDialog;
		private String showDownloadCompleteMsg = "";

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Only catalog downloads show a dialog; flags and thumbnails download without UI.
			if (locallyRetainedAction.equals("downloadFile")) {

			pDialog.setMessage("Downloading PDF");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);// Set this to false to disable back key of the phone.
			// Null formats hide the count and percent text, leaving only the bar.
			pDialog.setProgressNumberFormat(null); 
			pDialog.setProgressPercentFormat(null); 
			pDialog.show();
			}

		
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			// Stays 0 if connecting throws; getContentLength gives -1 when the server sends no
			// length.
			int lenghtOfFile = 0;
			try {
				URL url = new URL(f_url[0]);
				// This request only supplies the length; openStream below opens a second request
				// for the body.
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

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					if (lenghtOfFile > 0) {
						// total is a long, so total * 100 cannot overflow; e.g. 512000 of 1024000
						// bytes publishes "50".
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				// Set only after the stream was read to its end and both streams closed.
				showDownloadCompleteMsg = "show";

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			} finally {
				//Checking downloading is completed or not using file size, where the server sent one
				double fileSize = file.length();
				// An unknown length (-1) keeps a completed file. E.g. 600 of 1000 bytes deletes
				// it, together with the last thumbnail.
				if (fileSize != lenghtOfFile && (lenghtOfFile >= 0 || showDownloadCompleteMsg.isEmpty())) {
					file.delete();
					if (thumbnailImage != null) {
						thumbnailImage.delete();
					}
				}
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// Values are always integer strings from publishProgress above.
			if (locallyRetainedAction.equals("downloadFile")) {
				// setting progress percentage
				pDialog.setProgress(Integer.parseInt(progress[0]));
			}
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String file_url) {

			// dismiss the dialog after completed downloading
			if (locallyRetainedAction.equals("downloadFile")) {
				
				if(!showDownloadCompleteMsg.isEmpty()){
				Toast.makeText(FlipCatalogActivity.getAppContext(), "Download Completed", Toast.LENGTH_LONG)
						.show();
				}else{
					Toast.makeText(FlipCatalogActivity.getAppContext(), "Download Failed", Toast.LENGTH_LONG).show();
				}
				pDialog.dismiss();
				// The javascript: URL below runs only with JavaScript enabled.
				mWebView.getSettings().setJavaScriptEnabled(true);
				
				// Calling the page's redirect function
				mWebView.loadUrl("javascript:redirect()");
			}
			// file_url is always null, since doInBackground returns null.
			Log.d("DownloaderPlugin", "Download complete in" + file_url);
			 
		}
	}

}
