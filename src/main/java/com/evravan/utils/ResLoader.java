/*
 * Copies each entry of the bundled zip resource into the data folder under the entry's own path.
 * Utils.datapath must be set before the call.
 */
package com.evravan.utils;

import android.content.Context;

import com.evravan.hstouchhs4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the bundled default configuration (res/raw/resources, a zip) into the data folder.
 */
public class ResLoader {

	public static void unpackResources(Context context) throws Exception {
		InputStream in = context.getResources().openRawResource(R.raw.resources);
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buf = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File f = new File(FileUtils.getActualPath(entry.getName()));
			if (entry.isDirectory()) {
				f.mkdirs();
				continue;
			}
			// Parent folders are made for every file, so a file entry works even without a
			// directory entry before it.
			f.getParentFile().mkdirs();
			// An existing file at the same path is replaced.
			FileOutputStream out = new FileOutputStream(f);
			int n;
			while ((n = zip.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
		}
		zip.close();
	}
}
