/*
 * Describes one image element on a screen and builds its Android ImageView. setProperty first
 * passes each pair to BaseWidget, then stores position, size, image sources, colours, flags and
 * RSS selectors parsed from the string value. Draw creates the view once, scaling its geometry and
 * offsetting it by any owning group. On each call it picks the image for the selected or
 * deselected state: a file, a URL, a status lookup, or a bitmap already placed in imageBitmap or
 * pl_imageBitmap. When no image is ready it starts UpdateElementInBackground, and video widgets
 * keep redrawing through a Handler loop while they stay in view.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Registry;
import com.evravan.utils.UpdateElementInBackground;
import com.evravan.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public class ImageWidget extends BaseWidget {
    public static final String ZORDER = "ZOrder";
    public static final String MEMBER_OF_GROUP_NAME = "MemberOfGroupName";
    public static final String WIDTH = "Width";
    public static final String HEIGHT = "Height";
    public static final String LEFT = "Left";
    public static final String TOP = "Top";
    public static final String IMAGE_FILE_URL = "ImageFileURL";
    public static final String IMAGE_FILE = "ImageFile";
    public static final String IMAGE_FILE_SEL_URL = "ImageFileSelectedURL";
    public static final String IMAGE_FILE_SEL = "ImageFileSelected";
    public static final String BACKGROUND_IMG_LAYOUT = "BackgroundImageLayout";
    public static final String BACKCOLOR = "BackColor";
    public static final String BACKCOLOR_SEL = "BackColorSelected";
    public static final String NO_PRESS = "NoPress";
    public static final String IMG_FORMAT_SEL = "ImageFormatSelected";
    public static final String IS_VIDEO = "_IsVideo";
    public static final String DRAW_ON_BACKGROUND = "_DrawOnBackground";
    public static final String IS_VIDEO_REFRESH_RATE = "_IsVideoRefreshRate";
    public static final String VISIBLE = "_Visible";
    public static final String ALPHA_VALUE = "AlphaValue";
    public static final String CAMERA = "_Camera";
    public static final String RSS_URL_SEL = "RSSURLSel";
    public static final String RSS_TABLE_SEL = "RSSTableSel";
    public static final String RSS_ITEM_SEL = "RSSItemSel";
    public static final String RSS_ROW_SEL = "RSSRowSel";
    public static final String RSS_URL_DESEL = "RSSURLDeSel";
    public static final String RSS_TABLE_DESEL = "RSSTableDeSel";
    public static final String RSS_ITEM_DESEL = "RSSItemDeSel";
    public static final String RSS_ROW_DESEL = "RSSRowDeSel";


    public String zOrder = "Back";
    public String memberOfGroupName = "";
    /**
     * Held in design units until the first Draw converts them once with Utils.fixSizeW and
     * fixSizeH.
     */
    public int width, height;
    public int left, top;
    public String imageFileURL = "";
    public String imageFile = "";
    public String imageFileSelectedURL = "";
    public String imageFileSelected = "";

    public int backgroundImageLayout;
    public int backColor, backColorSelected;
    public boolean noPress;
    public String imageFormatSelected = "Normal";
    public boolean isVideo = false;
    public boolean drawOnBackground = false;
    /**
     * Tenths of a second between video frames: the loop waits isVideoRefreshRate * 100 ms, so 0.5
     * gives 50 ms, 2.0 gives 200 ms, and anything that truncates to 0 falls back to 50 ms.
     */
    public double isVideoRefreshRate;
    public boolean isVisible = true;
    /**
     * Passed to ImageView.setAlpha(int), which takes 0 for fully transparent up to 255 for opaque.
     */
    public int AlphaValue = 255;
    public String Camera = "";

    /**
     * Counts ticks of the video loop; a tick redraws only once the count is above 0, so on a fresh
     * start the first redraw comes one delay later.
     */
    public int framesCounter = 0;
    /**
     * While true, the video loop skips its redraw for that tick and only reschedules.
     */
    public boolean fetchingImage = false;
    /**
     * Set together with imageBitmap when a bitmap is ready; Draw uses it once and clears the flag,
     * so the next deselected draw starts another fetch.
     */
    public boolean haveImageBitmap = false;
    /**
     * The same ready flag for the GIF drawable in pl_imageBitmap; unlike imageBitmap, the drawable
     * reference is not cleared after it is shown.
     */
    public boolean haveplImageBitmap = false;
    public Bitmap imageBitmap = null;
    public GifDrawable pl_imageBitmap = null;

    /**
     * Created on the first Draw and reused afterwards; a non-null value means the one-time setup
     * has been done.
     */
    public ImageView iv;

    /**
     * Camera text after Utils.ReplaceGlobalValue substitution; Draw treats an empty result as
     * having no camera source.
     */
    public String CameraGlobal() {
        return Utils.ReplaceGlobalValue(Camera);
    }

    @Override
    public boolean setProperty(String Name, String Value) {
        // The base class sees every pair first, but its result is ignored, so this method's return
        // value reflects only the parses below.
        super.setProperty(Name, Value);

        try {
            if (Name.equals(LEFT)) {
                left = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(TOP)) {
                top = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(WIDTH)) {
                width = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(HEIGHT)) {
                height = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(ZORDER)) {
                zOrder = Value;
                return true;
            }
            if (Name.equals(MEMBER_OF_GROUP_NAME)) {
                memberOfGroupName = Value;
                return true;
            }
            if (Name.equals(IMAGE_FILE_URL)) {
                imageFileURL = Value;
                return true;
            }
            if (Name.equals(IMAGE_FILE)) {
                imageFile = Value;
                return true;
            }
            if (Name.equals(IMAGE_FILE_SEL_URL)) {
                imageFileSelectedURL = Value;
                return true;
            }
            if (Name.equals(IMAGE_FILE_SEL)) {
                imageFileSelected = Value;
                return true;
            }
            if (Name.equals(BACKGROUND_IMG_LAYOUT)) {
                backgroundImageLayout = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(BACKCOLOR)) {
                backColor = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(BACKCOLOR_SEL)) {
                backColorSelected = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(NO_PRESS)) {
                noPress = Boolean.parseBoolean(Value);
                return true;
            }
            if (Name.equals(IMG_FORMAT_SEL)) {
                imageFormatSelected = Value;
                return true;
            }
            if (Name.equals(IS_VIDEO)) {
                isVideo = Boolean.parseBoolean(Value);
                return true;
            }
            if (Name.equals(DRAW_ON_BACKGROUND)) {
                drawOnBackground = Boolean.parseBoolean(Value);
                return true;
            }
            if (Name.equals(IS_VIDEO_REFRESH_RATE)) {
                isVideoRefreshRate = Double.parseDouble(Value);
                return true;
            }
            if (Name.equals(VISIBLE)) {
                isVisible = Boolean.parseBoolean(Value);
                return true;
            }
            if (Name.equals(ALPHA_VALUE)) {
                AlphaValue = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(RSS_URL_SEL)) {
                rssURLSel = Value;
                return true;
            }
            if (Name.equals(RSS_TABLE_SEL)) {
                rssTableSel = Value;
                return true;
            }
            if (Name.equals(RSS_ITEM_SEL)) {
                rssItemSel = Value;
                return true;
            }
            if (Name.equals(RSS_ROW_SEL)) {
                // The row selectors are the only RSS fields parsed as int; non-numeric text makes
                // the call return false.
                rssRowSel = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(RSS_URL_DESEL)) {
                rssURLDeSel = Value;
                return true;
            }
            if (Name.equals(RSS_TABLE_DESEL)) {
                rssTableDeSel = Value;
                return true;
            }
            if (Name.equals(RSS_ITEM_DESEL)) {
                rssItemDeSel = Value;
                return true;
            }
            if (Name.equals(RSS_ROW_DESEL)) {
                rssRowDeSel = Integer.parseInt(Value);
                return true;
            }
            if (Name.equals(CAMERA)) {
                Camera = Value;
                return true;
            }
            // Unmatched names, including ones only the base class handles, fall through to true.
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            // A false result leaves the matched field unchanged, since each parse comes before its
            // assignment.
            return false;
        }
    }

    /**
     * Drives the video refresh loop; null means no loop is running, which lets Draw start at most
     * one at a time.
     */
    private Handler handler;

    @Override
    public View Draw(boolean selected, final Activity activity) {
        // One-time setup: scaling, listeners and layout happen only while the view does not yet
        // exist.
        if (iv == null) {
            // scaled is checked apart from iv so the stored geometry is never converted twice,
            // even if setup runs again.
            if (!scaled) {
                top = Utils.fixSizeH(top);
                left = Utils.fixSizeW(left);
                width = Utils.fixSizeW(width);
                height = Utils.fixSizeH(height);
                scaled = true;
            }

            // Press redraws selected and runs the press action, release redraws deselected and
            // runs the release action, and cancel only redraws, so dragging off fires no release
            // action; returning true keeps the rest of the gesture coming here.
            View.OnTouchListener mListener = new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    try {
                        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                            Draw(true, activity);
                            HandleAction(true, false, activity);
                        } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                            Draw(false, activity);
                            HandleAction(false, false, activity);
                        } else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
                            Draw(false, activity);
                        }
                    } catch (java.lang.Exception e) {
                        Log.d("HSTOUCH", "Image Widget OnTouch " + e.getMessage());
                    }
                    return true;
                }
            };

            iv = new ImageView(activity);
            // Enter, D-pad centre or gamepad A on key-up acts like a touch release, with a
            // deselected redraw plus the release action; this listener is attached even when
            // noPress is set.
            iv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_BUTTON_A == keyCode)) {
                        Draw(false, activity);
                        HandleAction(false, false, activity);
                        return true;
                    }
                    return false;
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // Margins add the owning group's left and top when memberOfGroupName is set, e.g. left
            // 10 inside a group at left 100 gives a left margin of 110.
            params.setMargins(left + (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).left), top + (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).top), 0, 0);
            iv.setLayoutParams(params);
            // CENTER is set only here; the "Stretched" format later switches to FIT_XY, and
            // nothing in Draw switches it back.
            iv.setScaleType(ImageView.ScaleType.CENTER);
            // With noPress set there is no touch listener, so taps neither redraw the widget nor
            // run its actions.
            if (!noPress) {
                iv.setOnTouchListener(mListener);
            }
        }

        if (isVisible)
            iv.setVisibility(View.VISIBLE);
        else
            iv.setVisibility(View.INVISIBLE);
        iv.setAlpha(AlphaValue);

        // One-element array passed to Utils.get_ItemStatus_to_Object; its contents are not read
        // afterwards in Draw.
        int[] statusHolder = new int[1];
        if (selected) {
            iv.setBackgroundColor(backColorSelected);
            // Selected state without a status image: a selected file takes priority over the
            // selected URL, and with neither the image is cleared, leaving only backColorSelected.
            if (hsStatusTypeSel != Constants.StatusType.Status_Image) {
                if (!imageFileSelected.equals("")) {
                    iv.setImageBitmap(null);
                    if (imageFormatSelected.equals("Stretched")) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    // Loaded again on every selected draw; nothing is cached for the selected
                    // state.
                    iv.setImageBitmap(Utils.getBitmap(imageFileSelected, 0, 0));
                } else if (!imageFileSelectedURL.equals("")) {
                    Bitmap newBM = Utils.get_ItemStatus_Image_for_UI(Utils.replacementVars(imageFileSelectedURL), "", width, height, true, true);
                    iv.setImageBitmap(null);
                    if (imageFormatSelected.equals("Stretched")) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    iv.setImageBitmap(newBM);
                } else
                    iv.setImageBitmap(null);
            } else {
                // Status-image mode: the selected bitmap comes from the item status lookup, and a
                // null result keeps whatever image is already shown.
                Bitmap newBM = (Bitmap) Utils.get_ItemStatus_to_Object(hsStatusRefSelGlobal(), hsStatusSelKeyString, hsStatusSelKeynum1, hsStatusSelKeynum2, Constants.StatusType.Status_Image, rssURLSel, rssTableSel, rssItemSel, rssRowSel, rssUserSel, rssPassSel, statusImages, true, width, height, id, statusHolder);
                if (newBM != null) {
                    iv.setImageBitmap(null);
                    if (imageFormatSelected.equals("Stretched")) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    iv.setImageBitmap(newBM);
                }
            }
        } else {
            iv.setBackgroundColor(backColor);
            // Deselected state without a status image: show a ready bitmap if there is one, else a
            // ready GIF, else start UpdateElementInBackground for this widget.
            if (hsStatusTypeDeSel != Constants.StatusType.Status_Image) {
                if (haveImageBitmap) {
                    Bitmap newBM = imageBitmap;
                    // Cleared before the bitmap is used so each delivered bitmap is shown once.
                    haveImageBitmap = false;
                    if (!imageFile.equals("")) {
                        iv.setImageBitmap(null);
                        if (imageFormatSelected.equals("Stretched")) {
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        iv.setImageBitmap(newBM);
                        imageBitmap = null;
                    } else if (imageFileURL.equals("") && CameraGlobal().equals("")) {
                        Drawable d = iv.getBackground();
                        if (d != null) {
                            d.setCallback(null); //release reference to view
                        }
                        iv.setImageBitmap(null);
                        imageBitmap = null;
                    } else if (newBM != null) {
                        if (imageFormatSelected.equals("Stretched")) {
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        iv.setImageBitmap(newBM);
                        imageBitmap = null;
                    }
                } else if (haveplImageBitmap) {
                    if (imageFormatSelected.equals("Stretched")) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    iv.setImageDrawable(pl_imageBitmap);
                    haveplImageBitmap = false;
                } else {
                    UpdateElementInBackground updateElementInBackground = new UpdateElementInBackground();
                    updateElementInBackground.widget = this;
                    updateElementInBackground.execute("");
                }
            } else {
                // The status-image deselected path uses the same ready-bitmap handshake but makes
                // no source checks; a null bitmap keeps the current image.
                if (haveImageBitmap) {
                    Bitmap newBM = imageBitmap;
                    haveImageBitmap = false;
                    if (newBM != null) {
                        iv.setImageBitmap(null);
                        if (imageFormatSelected.equals("Stretched")) {
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        iv.setImageBitmap(newBM);
                    }
                } else if (haveplImageBitmap) {
                    if (imageFormatSelected.equals("Stretched")) {
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    iv.setImageDrawable(pl_imageBitmap);
                    haveplImageBitmap = false;
                } else {
                    UpdateElementInBackground updateElementInBackground = new UpdateElementInBackground();
                    updateElementInBackground.widget = this;
                    updateElementInBackground.execute("");
                }
            }
        }

        // Starts the refresh loop only for video widgets, and only when no loop is already
        // running.
        if (isVideo && handler == null) {
            handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    try {
                        if (iv != null) {
                            // The loop stops itself once the widget leaves view, and clears
                            // handler so a later Draw can start it again.
                            if (Utils.isWidgetInView(id)) {
                                if (framesCounter > 0) {
                                    if (!fetchingImage) {
                                        // A null activity is enough here, because iv already
                                        // exists and activity is used only in the one-time setup.
                                        Draw(false, null);
                                    }
                                }
                                framesCounter++;
                                int delayMillis = (int) (isVideoRefreshRate * 100.0);
                                // A zero delay is replaced by 50 ms so the loop never reposts
                                // itself with no wait.
                                if (0 == delayMillis) delayMillis = 50;
                                handler.postDelayed(this, delayMillis);
                            } else {
                                handler.removeCallbacks(this);
                                handler = null;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure ends the loop by dropping the handler without scheduling
                        // another tick.
                        handler = null;
                    }
                }
            };
            // The first tick runs now and schedules the next; on a fresh start framesCounter is 0,
            // so this tick draws nothing.
            r.run();
        }

        return iv;
    }

    /**
     * Used by UpdateTimeTask, which cancels it and sets it to null once the widget leaves view.
     */
    public Timer tmr;

    /**
     * A Timer-based alternative to the Handler loop: each run redraws the deselected state while
     * the widget is in view, running on the Timer's own thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            try {
                if (Utils.isWidgetInView(id)) {
                    Draw(false, null);
                } else {
                    tmr.cancel();
                    tmr = null;
                }
            } catch (java.lang.Exception e) {
                Log.d("HSTOUCH", "Video update: " + e.getMessage());
            }
        }
    }
}
