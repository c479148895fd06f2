/*
 * Fixes where downloaded catalogs go on external storage, in a temporary folder or an offline one,
 * and the MIME type used to open them.
 */
package com.renronor.flipcatalog;

import android.os.Environment;

public class ApplicationConstants {
	public static final String TEMP_DIR_NAME="/vwrtemp";
	/**
	 * Resolved once, when the class loads; the trailing slash lets a file name be appended
	 * directly, as PdfViewer does.
	 */
	public static final String TEMP_CATALOG_PATH=Environment.getExternalStorageDirectory().getPath()+"/vwrtemp/";
	public static final String OFFLINE_CATALOG_PATH=Environment.getExternalStorageDirectory().getPath()+"/vwrcatalogs/";
	public static final String MIME_TYPE="application/pdf";
}
