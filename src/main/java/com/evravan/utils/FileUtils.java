package com.evravan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files of the data folder. A deployed file is written under cache/ while its chunks arrive and
 * moved into the data folder when it is committed.
 */
public class FileUtils {

	public static String getDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/** The file of the data folder with this name; "" gives the folder itself. */
	public static String getActualPath(String name) {
		if (name == null || name.equals("")) {
			return Utils.datapath;
		}
		return Utils.datapath + "/" + name;
	}

	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		return dir.delete();
	}

	private static File partFile(String name) {
		return new File(getActualPath("cache/" + name + ".part"));
	}

	public static void createFile(String name) {
		File f = partFile(name);
		f.getParentFile().mkdirs();
		f.delete();
	}

	public static void appendToFile(String name, String base64Chunk) {
		try {
			FileOutputStream out = new FileOutputStream(partFile(name), true);
			out.write(Base64.decode(base64Chunk));
			out.close();
		} catch (Exception e) {
			android.util.Log.d("HSTOUCH", "Error writing " + name + ": " + e.getMessage());
		}
	}

	public static void commitFile(String name) {
		File dest = new File(getActualPath(name));
		dest.getParentFile().mkdirs();
		dest.delete();
		partFile(name).renameTo(dest);
	}
}
