package com.evravan.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.evravan.hstouchhs4.Constants;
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

	public ImageWidget widget;

	@Override
	protected Void doInBackground(String... params) {
		widget.fetchingImage = true;
		Bitmap bmp = null;
		try {
			if (widget.hsStatusTypeDeSel == Constants.StatusType.Status_Image) {
				bmp = (Bitmap) Utils.get_ItemStatus_to_Object(widget.hsStatusRefDeSelGlobal(), widget.hsStatusDeSelKeyString,
						widget.hsStatusDeSelKeynum1, widget.hsStatusDeSelKeynum2, Constants.StatusType.Status_Image, widget.rssURLDeSel, widget.rssTableDeSel, widget.rssItemDeSel,
						widget.rssRowDeSel, widget.rssUserDeSel, widget.rssPassDeSel, widget.statusImages, true, widget.width, widget.height, widget.id, new int[1]);
			} else if (!widget.imageFile.equals("")) {
				if (widget.imageFile.toLowerCase().endsWith(".gif")) {
					try {
						widget.pl_imageBitmap = new GifDrawable(FileUtils.getActualPath(widget.imageFile));
						widget.haveplImageBitmap = true;
						return null;
					} catch (Throwable t) {
						// the GIF decoder's native library is missing: show its first frame instead
						Log.d("HSTOUCH", "GIF decoder unavailable: " + t);
					}
				}
				bmp = Utils.getBitmap(widget.imageFile, 0, 0);
			} else if (!widget.imageFileURL.equals("")) {
				bmp = Utils.get_ItemStatus_Image_for_UI(Utils.replacementVars(widget.imageFileURL), "", widget.width, widget.height, true, true);
			} else if (!widget.CameraGlobal().equals("")) {
				CameraInfo cam = Registry.camMap.get(widget.CameraGlobal());
				if (cam != null) {
					bmp = Utils.get_ItemStatus_Image_for_UI(cam.CamURL, "", widget.width, widget.height, true, true);
				}
			}
		} catch (Exception e) {
			Log.d("HSTOUCH", "Image update: " + e.getMessage());
		}
		widget.imageBitmap = bmp;
		widget.haveImageBitmap = true;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		widget.fetchingImage = false;
		if (TCP.cbHandler != null) {
			Message m = Message.obtain();
			m.what = TCP.MSG_IMAGE_UPDATE;
			m.obj = widget.id;
			TCP.cbHandler.sendMessage(m);
		}
	}
}
