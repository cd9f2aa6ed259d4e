/*
 * Downloads the file at the first URL into the cache folder as update.apk on a background thread.
 * Then, on the UI thread, it hands the file to the installer through a FileProvider content URI.
 * setContext must be called before execute, because both steps use the context.
 */
package com.evravan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the new apk into the cache folder and opens the package installer with it.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected File doInBackground(String... urls) {
		try {
			// Each download overwrites the previous update.apk.
			File apk = new File(context.getCacheDir(), "update.apk");
			InputStream in = new URL(urls[0]).openStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			Log.d("HSTOUCH", "Update download failed: " + e.getMessage());
			// A null result makes onPostExecute skip the installer.
			return null;
		}
	}

	@Override
	protected void onPostExecute(File apk) {
		if (apk == null) return;
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Starts the installer as a new task and lets it read the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
