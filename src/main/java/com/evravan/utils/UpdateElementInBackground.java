package com.evravan.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.evravan.hstouchhs4.Registry;
import com.evravan.hstouchhs4.TCP;
import com.evravan.hstouchhs4.component.CameraInfo;
import com.evravan.hstouchhs4.component.ImageWidget;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loads the unselected image of an image widget off the UI thread: its file (a GIF through
 * GifDrawable), its URL, its camera or its status image. The result is left in the widget and
 * MSG_IMAGE_UPDATE asks the UI to draw it.
 */
public class UpdateElementInBackground extends AsyncTask<String, Void, Void> {

	public ImageWidget w;

	@Override
	protected Void doInBackground(String... params) {
		w.fetchingImage = true;
		Bitmap bmp = null;
		try {
			if (w.hsStatusTypeDeSel == 2) {
				bmp = (Bitmap) Utils.get_ItemStatus_to_Object(w.hsStatusRefDeSelGlobal(), w.hsStatusDeSelKeyString,
						w.hsStatusDeSelKeynum1, w.hsStatusDeSelKeynum2, 2, w.rssURLDeSel, w.rssTableDeSel, w.rssItemDeSel,
						w.rssRowDeSel, w.rssUserDeSel, w.rssPassDeSel, w.statusImages, true, w.width, w.height, w.id, new int[1]);
			} else if (!w.imageFile.equals("")) {
				if (w.imageFile.toLowerCase().endsWith(".gif")) {
					try {
						w.pl_imageBitmap = new GifDrawable(FileUtils.getActualPath(w.imageFile));
						w.haveplImageBitmap = true;
						return null;
					} catch (Throwable t) {
						// the GIF decoder's native library is missing: show its first frame instead
						Log.d("HSTOUCH", "GIF decoder unavailable: " + t);
					}
				}
				bmp = Utils.getBitmap(w.imageFile, 0, 0);
			} else if (!w.imageFileURL.equals("")) {
				bmp = Utils.get_ItemStatus_Image_for_UI(Utils.replacementVars(w.imageFileURL), "", w.width, w.height, true, true);
			} else if (!w.CameraGlobal().equals("")) {
				CameraInfo cam = Registry.camMap.get(w.CameraGlobal());
				if (cam != null) {
					bmp = Utils.get_ItemStatus_Image_for_UI(cam.CamURL, "", w.width, w.height, true, true);
				}
			}
		} catch (Exception e) {
			Log.d("HSTOUCH", "Image update: " + e.getMessage());
		}
		w.imageBitmap = bmp;
		w.haveImageBitmap = true;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		w.fetchingImage = false;
		if (TCP.cbHandler != null) {
			Message m = Message.obtain();
			m.what = TCP.MSG_IMAGE_UPDATE;
			m.obj = w.id;
			TCP.cbHandler.sendMessage(m);
		}
	}
}
