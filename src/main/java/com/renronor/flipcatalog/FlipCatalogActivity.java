package com.renronor.flipcatalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.apache.cordova.Config;
import org.apache.cordova.DroidGap;

 @SuppressLint("NewApi")
public class FlipCatalogActivity extends DroidGap{
	 private static Context context;
	 
	 /**
	  * Returns null until onCreate has stored the application context.
	  */
	 public static Context getAppContext(){
		 
	 return FlipCatalogActivity.context;
  }
	 
	 //Removes the offline catalogs folder while the app closes
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only an empty folder can be deleted this way
		File folder = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/vwrcatalogs");
		if (folder.exists()) {
			Log.d("DownloaderPlugin", "directory /sdcard/vwrcatalogs created");
			folder.delete();
		}
	}

     /* Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		boolean isOnline=isConnectingToInternet();
    	
        super.onCreate(savedInstanceState);
       super.init();
 		// Both branches load the same start URL; being offline only adds the toast.
 		if(isOnline){
 		super.loadUrl(Config.getStartUrl());
 		}
		else
		{	//Load the url when offline
			super.loadUrl(Config.getStartUrl());
 		   Toast.makeText(getApplicationContext(),"Network Not Available", Toast.LENGTH_LONG).show();
		}
		 // Plugins read this through getAppContext, which returns null before this line runs.
		 FlipCatalogActivity.context = getApplicationContext();
		//API level 9 and above: disable over-scrolling
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		       appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		   }     
    }
	
	//Network check - check is online or not
	public boolean isConnectingToInternet() {
		// Returns true if any network reports CONNECTED; a missing service or a null list gives
		// false.
		boolean isConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						isConnected=true;
		}
		return isConnected;

	}
}
