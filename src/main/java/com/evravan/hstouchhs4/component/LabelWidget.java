/*
 * Turns a set of string-tagged properties into an Android label, shown either as a Button or as a
 * WebView, and restyles it for its pressed (selected) and normal states. setProperty parses each
 * tag into a field and must run before the first Draw, because Draw reads the geometry, isHTML and
 * fonts once to build the view. Later calls to Draw, including those made from the view's own
 * touch, focus and key listeners, reuse that view. Each call sets colours, background and font,
 * then fills in content from a status lookup chosen by hsStatusTypeDeSel. The button, webview,
 * text and hasBackgroundImage fields carry state between draws.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Registry;
import com.evravan.utils.Assoc;
import com.evravan.utils.Utils;

public class LabelWidget extends BaseWidget {
	
	/**
	 * The switch in Draw compares textAlign with == against each of these single values, so a sum
	 * such as 3 matches no case and the Button keeps its default gravity.
	 */
	public static final int ALIGN_TOP_LEFT = 1;
	public static final int ALIGN_TOP_CENTER = 2;
	public static final int ALIGN_TOP_RIGHT = 4;
	public static final int ALIGN_MIDDLE_LEFT = 16;
	public static final int ALIGN_CENTER = 32;
	public static final int ALIGN_MIDDLE_RIGHT = 64;
	public static final int ALIGN_BOTTOM_LEFT = 256;
	public static final int ALIGN_BOTTOM_CENTER = 512;
	public static final int ALIGN_BOTTOM_RIGHT = 1024;
	
	/**
	 * setProperty matches these tag strings with case-sensitive equals, so a tag that differs in
	 * case is ignored and still reports success.
	 */
	public static final String LEFT = "Left";									// Property tag values
	public static final String TOP = "Top";
	public static final String WIDTH = "Width";
	public static final String HEIGHT = "Height";
	public static final String ZORDER = "ZOrder";
	public static final String MEMBER_OF_GROUP_NAME = "MemberOfGroupName";
	public static final String FONT_NAME = "FontName";
	public static final String FONT_SIZE = "FontSize";
	public static final String FONT_STYLE = "FontStyle";
	public static final String NO_PRESS = "NoPress";
	public static final String FONT_COLOR = "FontColor";
	public static final String TEXT_ALIGN = "TextAlign";
	public static final String FONT_STYLE_SEL = "FontStyleSelected";
	public static final String FONT_SIZE_SEL = "FontSizeSelected";
	public static final String FONT_NAME_SEL = "FontNameSelected";
	public static final String FONT_COLOR_SEL = "FontColorSelected";
	public static final String MARQUEE_TEXT = "MarqueeText";
	public static final String MARQUEE_TEXT_SPEED = "MarqueeTextSpeed";
	public static final String MARGUEE_TEXT_INCREMENT = "MargueeTextIncrement";
	public static final String BACK_COLOR = "BackColor";
	public static final String BACK_COLOR_SELECTED = "BackColorSelected";
	public static final String IMG_FILE = "ImageFile";
	public static final String IMG_FILE_SEL = "ImageFileSelected";
	public static final String BACK_IMG_FILE = "BackImageFile";
	public static final String BACK_IMG_FILE_SEL = "BackImageFileSelected";
	public static final String BACK_IMG_FILE_URL = "BackImageFileURL";
    public static final String BACK_IMG_FILE_SELECTED_URL = "BackImageFileDelectedURL";
    public static final String IMG_FORMAT_SEL = "ImageFormatSelected";
    public static final String BORDER_STYLE = "_BorderStyle";
    public static final String IS_HTML = "_IsHTML";
	public static final String ALLOW_NAV = "_AllowNavigation";
    public static final String HONOR_ALL_RELEASES = "_HonorAllReleases";
	public static final String VISIBLE = "_Visible";
	public static final String TEXT = "Text";
	public static final String RSS_URL_SEL = "RSSURLSel";
	public static final String RSS_TABLE_SEL = "RSSTableSel";
	public static final String RSS_ITEM_SEL = "RSSItemSel";
	public static final String RSS_ROW_SEL = "RSSRowSel";
	public static final String RSS_URL_DESEL = "RSSURLDeSel";
	public static final String RSS_TABLE_DESEL = "RSSTableDeSel";
	public static final String RSS_ITEM_DESEL = "RSSItemDeSel";
	public static final String RSS_ROW_DESEL = "RSSRowDeSel";
    public static final String VALUE_STATUS_MODIFIER_TYPE = "ValueStatusModifierType";
    public static final String VALUE_STATUS_MODIFIER_NUMBER = "ValueStatusModifierNumber";
	
	/**
	 * Both are null until the first Draw; Draw returns button when it is set and otherwise
	 * webview.
	 */
	public Button button;
    WebView webview;
    
	/**
	 * These hold design units until the first Draw scales them in place; that Draw may also
	 * enlarge height and move top up to fit the font.
	 */
	public int top;	
	public int left;
	public int width;
	public int height;
	public String zOrder = "Back";
	public String memberOfGroupName = "";
	public String fontName = "";
	public String fontSize = "";
	public String fontStyle = "";
	public String fontStyleSelected = "";
	public String fontSizeSelected = "";
	public String fontNameSelected = "";
	/**
	 * These colours are parsed with Integer.parseInt and passed straight to setTextColor and
	 * setBackgroundColor, so they are packed ARGB ints; an opaque colour needs a negative value
	 * such as -16777216.
	 */
	public int fontColor;
	public int fontColorSelected;
	public boolean noPress = false;
	public int marqueeTextSpeed;
	public int marqueeTextIncrement;
	public boolean marqueeText;
	public int backColor;
	public int backColorSelected;
	public String imageFile = "";
	public String imageFileSelected = "";
	public String backImageFile = "";
	public String backImageFileSelected = "";
	public String imageFormatSelected = "";
	public String backImageFileURL = "";
	public String backImageFileSelectedURL = "";
	public String borderStyle = "None";
	public boolean isHTML = false;
    public boolean allowNavigation;
    public boolean honorAllReleases = false;
	public boolean visible = true;
	/**
	 * Used only for numeric status values. Because the value is a Double, dividing by 0 gives
	 * Infinity rather than an exception.
	 */
	int ValueStatusModifierNumber;
	String ValueStatusModifierType = "";
	/**
	 * Draw overwrites text with each status string it shows, while original_text keeps the TEXT
	 * property for the status text fallback.
	 */
	public String text = "";
	public String original_text = "";
	/**
	 * Set when a bitmap becomes the button background, so that status colour associations do not
	 * paint over the image with a solid colour.
	 */
	private boolean hasBackgroundImage = false;
	public int textAlign;
	
	@Override
	public boolean setProperty(String prop, String value) {
		// The base class sees every tag first, and its result is ignored. Fields such as rssURLSel
		// are not declared here, so they are inherited. A tag unknown to both classes still
		// returns true.
		super.setProperty(prop, value);
		try {
			// A bad number, such as "abc" for Width, throws NumberFormatException. The catch below
			// then returns false and leaves the field unchanged.
			if (prop.equals(LEFT)) left = Integer.parseInt(value);
			else if (prop.equals(TOP)) top = Integer.parseInt(value);
			else if (prop.equals(WIDTH)) width = Integer.parseInt(value);
			else if (prop.equals(HEIGHT)) height = Integer.parseInt(value);
			else if (prop.equals(ZORDER)) zOrder = value;
			else if (prop.equals(MEMBER_OF_GROUP_NAME)) memberOfGroupName = value;
			else if (prop.equals(FONT_NAME)) fontName = value;
			else if (prop.equals(FONT_SIZE)) fontSize = value;
			else if (prop.equals(FONT_STYLE)) fontStyle = value;
			else if (prop.equals(FONT_COLOR)) fontColor = Integer.parseInt(value);
			else if (prop.equals(TEXT_ALIGN)) textAlign = Integer.parseInt(value);
			else if (prop.equals(FONT_COLOR_SEL)) fontColorSelected = Integer.parseInt(value);
			else if (prop.equals(FONT_STYLE_SEL)) fontStyleSelected = value;
			else if (prop.equals(FONT_SIZE_SEL)) fontSizeSelected = value;
			else if (prop.equals(FONT_NAME_SEL)) {
                fontNameSelected = value;
                // Lowercased so that the substring tests in setFont match "Serif" or "Sans".
                // FONT_NAME is stored as given.
                fontNameSelected = value.toLowerCase();
            }
			else if (prop.equals(NO_PRESS)) noPress = Boolean.parseBoolean(value);
			else if (prop.equals(MARQUEE_TEXT)) marqueeText = Boolean.parseBoolean(value);
			else if (prop.equals(MARQUEE_TEXT_SPEED)) marqueeTextSpeed = Integer.parseInt(value);
			else if (prop.equals(MARGUEE_TEXT_INCREMENT)) marqueeTextIncrement = Integer.parseInt(value);
			else if (prop.equals(IMG_FILE)) imageFile = value;
			else if (prop.equals(IMG_FILE_SEL)) imageFileSelected = value;
			else if (prop.equals(BACK_IMG_FILE)) backImageFile = value;
			else if (prop.equals(BACK_IMG_FILE_SEL)) backImageFileSelected = value;
			else if (prop.equals(BACK_IMG_FILE_URL)) backImageFileURL = value;
            else if (prop.equals(BACK_IMG_FILE_SELECTED_URL)) backImageFileSelectedURL = value;
            else if (prop.equals(IMG_FORMAT_SEL)) imageFormatSelected = value;
			else if (prop.equals(BACK_COLOR)) backColor = Integer.parseInt(value);
			else if (prop.equals(BACK_COLOR_SELECTED)) backColorSelected = Integer.parseInt(value);
			else if (prop.equals(BORDER_STYLE)) borderStyle = value;
            else if (prop.equals(IS_HTML)) isHTML = Boolean.parseBoolean(value);
            else if (prop.equals(ALLOW_NAV)) allowNavigation = Boolean.parseBoolean(value);
            else if (prop.equals(HONOR_ALL_RELEASES)) honorAllReleases = Boolean.parseBoolean(value);
            else if (prop.equals(VISIBLE)) visible = Boolean.parseBoolean(value);
			else if (prop.equals(RSS_URL_SEL)) rssURLSel = value;
			else if (prop.equals(RSS_TABLE_SEL))  rssTableSel = value;
			else if (prop.equals(RSS_ITEM_SEL)) rssItemSel = value;
			else if (prop.equals(RSS_ROW_SEL)) rssRowSel = Integer.parseInt(value); 
			else if (prop.equals(RSS_URL_DESEL)) rssURLDeSel = value;
			else if (prop.equals(RSS_TABLE_DESEL))  rssTableDeSel = value;
			else if (prop.equals(RSS_ITEM_DESEL)) rssItemDeSel = value;
			else if (prop.equals(RSS_ROW_DESEL)) rssRowDeSel = Integer.parseInt(value); 
            else if (prop.equals(VALUE_STATUS_MODIFIER_TYPE)) ValueStatusModifierType = value;
            else if (prop.equals(VALUE_STATUS_MODIFIER_NUMBER)) ValueStatusModifierNumber = Integer.parseInt(value);
			else if (prop.equals(TEXT)) { text = value; original_text = value;
			// A null TEXT leaves text as "" but original_text as null.
			if (value == null) text = "";
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}

	
	/**
	 * Applies a typeface and pixel size to the button. Unrecognised style strings keep
	 * Typeface.NORMAL.
	 */
	private void setFont(String fontName, String sizeStr, String style) {
		Typeface myFont = null;	
		int styleValue = Typeface.NORMAL;
		
		if (style.equals("Italic"))
			styleValue = Typeface.ITALIC;
		else if (style.equals("Regular"))
			styleValue = Typeface.NORMAL;
		else if (style.equals("Bold"))
			styleValue = Typeface.BOLD;
		else if (style.equals("Bold Italic"))
			styleValue = Typeface.BOLD_ITALIC;
		
		// The order matters. "sans serif" contains "serif", so the first test excludes names with
		// "sans". "dejavu sans mono" goes to monospace, and any other name falls back to sans.
		if (fontName.contains("serif") && !fontName.contains("sans"))
			myFont = Typeface.create("serif", styleValue);
		else if (fontName.contains("sans mono"))
			myFont = Typeface.create("monospace", styleValue);
		else if (fontName.contains("sans"))
			myFont = Typeface.create("sans", styleValue);
		else
			myFont = Typeface.create("sans", styleValue);		
	
		// HTML labels have no button, so the font is skipped for them.
		if(button != null){
			try {
				button.setTypeface(myFont);
				// The typeface is set before the size is parsed. An empty or non-numeric sizeStr
				// only logs, and the new typeface stays. The size is the parsed value times the
				// app's fontScaling, passed through Utils.fixSizeFont and applied in pixels.
				button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, Utils.fixSizeFont(Float.parseFloat(sizeStr) * Registry.getAppData().fontScaling));
			}
			catch(Exception e) { Log.d("HSTOUCH", "Error setting font: " + e.getMessage()); }
		}
	}
	
	
	/**
	 * Builds the view on the first call, then restyles it for the given state. It returns the view
	 * to show, or null for a microphone label.
	 */
	@Override
	public View Draw(boolean selected, final Activity activity) {
		
		// Returns before any view is built, so this label never appears when Utils.hasMic is
		// false.
		if(!Utils.hasMic && myName.equals("microphone")) return null;
	
        // The view is built only once. Later calls from the listeners skip this block and only
        // restyle.
        if (button == null && webview == null) {
        	// The scaled flag stops the coordinates from being converted a second time when the
        	// view has to be rebuilt.
        	if(!scaled) {
        		top = Utils.fixSizeH(top);
        		left = Utils.fixSizeW(left);
        		width = Utils.fixSizeW(width);
        		height = Utils.fixSizeH(height);
        		scaled = true;
        	}
        	
			// ACTION_DOWN shows the selected look and sends a press, and ACTION_UP sends a
			// release. A cancel only restores the look unless honorAllReleases is set. Returning
			// true consumes every event, so a disabled label swallows touches without acting.
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!Enabled)
						return true;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Draw(true, activity);
						HandleAction(true, false, activity);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Draw(false, activity);
						HandleAction(false, false, activity);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						Draw(false, activity);
						if (honorAllReleases) HandleAction(false, false, activity);
					}
					
					return true;
				}
			};
	
			// An HTML label loads its text as a URL in a WebView. No touch, focus or key listeners
			// are attached to it.
			if (isHTML) {
				try {
					webview = new WebView(activity);
	
					webview.getSettings().setJavaScriptEnabled(true);
	
					webview.setWebViewClient(new WebViewClient());
	
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width, height);
					// The offset is relative to the parent layout. A label inside a group also
					// gets the group widget's left and top added.
					params.setMargins(
							left
							+ (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).left),
							top
							+ (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).top),
							0, 0);
	
					webview.setLayoutParams(params);
	
					webview.loadUrl(text);					
				} catch (Exception e) {
					Log.d("HSTOUCH", "Error creating webview: " + e.getMessage());
				}
			} else {
				try {
					button = new Button(activity);
					
					button.setText(text);
	
					// A null transformation removes the Button's default caps transform, so the
					// text shows exactly as given.
					button.setTransformationMethod(null);
							
					// Gives the selected look while the button has focus during keyboard or D-pad
					// navigation.
					button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus) Draw(true, activity);
							else Draw(false, activity);
						}
					});
					
					button.setOnKeyListener(new View.OnKeyListener() {
						
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Only the release of Enter, D-pad centre or gamepad A acts, and it
							// sends a release without any press. Other keys return false so that
							// navigation still works.
							if(event.getAction() == KeyEvent.ACTION_UP && (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_BUTTON_A == keyCode)) {
								Draw(false, activity);
								HandleAction(false, false, activity);
								return true;
							}
							return false;
						}
					});
	
					// enlarge label height if too small for the font
					int tempHeight = (int) ((Double.parseDouble(fontSize) * .75) + Double.parseDouble(fontSize));
					if (height < (tempHeight)) {
						int diff = tempHeight - height;
						// For example, with height 30 and tempHeight 35, diff is 5, height becomes
						// 36 and top moves up by 2. With height 31, diff is 4, height becomes 35
						// and top moves up by 2.
						height = (diff&1) == 1? tempHeight+1:tempHeight; // keep the height difference even
						if (diff != 0) {
							top = top - diff/2;
							// Clamped so that centring the taller label cannot push it above the
							// parent's top edge.
							if (top < 0) top = 0;
						}
					}
	
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width, height);

					params.setMargins(
							left
							+ (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).left),
							top
							+ (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).top),
							0, 0);
	
					button.setLayoutParams(params);
	
					// A noPress label still has the key listener, so Enter can still trigger
					// HandleAction.
					if (!noPress) {
						button.setOnTouchListener(touchListener);
					}
					
					switch(textAlign) {
					case ALIGN_TOP_LEFT: button.setGravity(Gravity.TOP | Gravity.LEFT); break;
					case ALIGN_TOP_CENTER: button.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); break;
					case ALIGN_TOP_RIGHT: button.setGravity(Gravity.TOP | Gravity.RIGHT); break;
					case ALIGN_MIDDLE_LEFT: button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); break;
					case ALIGN_CENTER: button.setGravity(Gravity.CENTER); break;
					case ALIGN_MIDDLE_RIGHT: button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT); break;
					case ALIGN_BOTTOM_LEFT: button.setGravity(Gravity.BOTTOM | Gravity.LEFT); break;
					case ALIGN_BOTTOM_CENTER: button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); break;
					case ALIGN_BOTTOM_RIGHT: button.setGravity(Gravity.BOTTOM | Gravity.RIGHT); break;
					
					}
					
					// Zero padding lets the gravity place text right against the label's edges.
					button.setPadding(0, 0, 0, 0);
					
				} catch (Exception e) {
					Log.d("HSTOUCH", "Error creating label: " + e.getMessage());
				}
			}
		}

		// The background is chosen in this order: local image file, then image URL, then solid
		// colour. If the bitmap comes back null, the previous background and hasBackgroundImage
		// are left unchanged.
		if(button != null){
			if(selected) {
				button.setTextColor(fontColorSelected);
				if(backImageFileSelected != "") {
					Bitmap bmp = Utils.getBitmap(backImageFileSelected, 0, 0);
					if(bmp != null){
						BitmapDrawable d = new BitmapDrawable(bmp);
						// "Normal" draws the bitmap at its own size in the centre instead of
						// stretching it to fill. The selected format setting is also used for the
						// normal state.
						if(imageFormatSelected.equals("Normal"))
							d.setGravity(Gravity.CENTER);
						button.setBackgroundDrawable(d);
						hasBackgroundImage = true;
					}
				} 
				else if (backImageFileSelectedURL != "") {
					Bitmap bmp = Utils.get_ItemStatus_Image_for_UI(backImageFileSelectedURL, "", 0, 0, true, true);
					if(bmp != null){
						BitmapDrawable d = new BitmapDrawable(bmp);
						if(imageFormatSelected.equals("Normal"))
							d.setGravity(Gravity.CENTER);
						button.setBackgroundDrawable(d);
						hasBackgroundImage = true;
					}
				}
				else {
					button.setBackgroundColor(backColorSelected);
					hasBackgroundImage = false;
				}
				
				// Uses the lowercased selected font name.
				setFont(fontNameSelected, fontSizeSelected, fontStyleSelected);
			}
			else 
			{
				button.setTextColor(fontColor);
				if(!backImageFile.equals("")) {
					Bitmap bmp = Utils.getBitmap(backImageFile, 0, 0);
					if(bmp != null){
						BitmapDrawable d = new BitmapDrawable(bmp);
						if(imageFormatSelected.equals("Normal"))
							d.setGravity(Gravity.CENTER);
						button.setBackgroundDrawable(d);
						hasBackgroundImage = true;
					}
				} 
				else if (!backImageFileURL.equals("")) {
					Bitmap bmp = Utils.get_ItemStatus_Image_for_UI(backImageFileURL, "", 0, 0, true, true);
					if(bmp != null){
						BitmapDrawable d = new BitmapDrawable(bmp);
						if(imageFormatSelected.equals("Normal"))
							d.setGravity(Gravity.CENTER);
						button.setBackgroundDrawable(d);
						hasBackgroundImage = true;
					}
				}
				else {
					button.setBackgroundColor(backColor);
					hasBackgroundImage = false;
				}

				setFont(fontName, fontSize, fontStyle);
			}
		}
		
		// INVISIBLE keeps the view's space in the layout, so neighbouring views do not move.
		if(visible) {
			if(button != null)
				button.setVisibility(View.VISIBLE);
			if(webview!=null)
				webview.setVisibility(View.VISIBLE);
		} else {
			if(button != null)
				button.setVisibility(View.INVISIBLE);
			if(webview!=null)
				webview.setVisibility(View.INVISIBLE);
		}
		
		// These base colours go into the status colour association, which may replace them.
		int bColor;
		int fColor;
		
		if (selected) {
			bColor = backColorSelected;
		} else {
			bColor = backColor;
		}
		
		if (selected) {
			fColor = fontColorSelected;
		} else {
			fColor = fontColor;
		}
		
		Assoc assoc = new Assoc();

		// A one-element array shared by the lookups below; this method never reads it.
		int[] statusArray = {0};
		
		// The deselected status type decides the kind of content for both states. Only the
		// reference, keys and RSS settings switch with selected. Any other type just updates the
		// timestamp.
		switch (hsStatusTypeDeSel) {
		case Constants.StatusType.Status_Value: { // numeric status value
			String lStr = null;

			if (selected) {
				lStr = (String) Utils.get_ItemStatus_to_Object(hsStatusRefSelGlobal(), hsStatusSelKeyString, hsStatusSelKeynum1, hsStatusSelKeynum2,
						Constants.StatusType.Status_Value, rssURLSel, rssTableSel, rssItemSel, rssRowSel, rssUserSel, rssPassSel, statusImages, true, width, height, id, statusArray);
			} else {
				lStr = (String) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString, hsStatusDeSelKeynum1, hsStatusDeSelKeynum2,
						Constants.StatusType.Status_Value, rssURLDeSel, rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel, rssPassDeSel, statusImages, true, width, height, id, statusArray);
			}
	
			// Example: "42" with Multiply 10 gives "420.0". With Divide 4 it gives "10.5", and 40
			// with Divide 4 gives "10". The default empty type matches neither name, so the value
			// stays as it is.
			if ((lStr != null) && (Utils.isNumeric(lStr))) {
				Double lValue = Double.parseDouble(lStr);
				if (!(ValueStatusModifierType.equals("None"))) {
					if (ValueStatusModifierType.equals("Multiply")) {
						Double lValue2 = lValue * ValueStatusModifierNumber;
						lStr = String.valueOf(lValue2);
					} else if(ValueStatusModifierType.equals("Divide")) {
						try {
							Double lValue2 = lValue / ValueStatusModifierNumber;
							lStr = String.valueOf(lValue2);
							lStr = lStr.replaceAll("\\.0$", "");
						} catch (Exception est) {
						}
					}
				}
			}
				
			if(button!=null){
				assoc.bcolor = bColor;
				assoc.fcolor = fColor;
				assoc.txt = lStr;
				
				// The colours are read back from assoc after this call. Unlike the text case, its
				// return value is ignored and lStr is shown as is.
				checkStatusColorAssociation(assoc);
				// Keeps an image background instead of painting the associated colour over it.
				if(!hasBackgroundImage)
				button.setBackgroundColor(assoc.bcolor);
				button.setTextColor(assoc.fcolor);
				button.setText(lStr);
			} else {
				// With no button, the value is rendered as HTML in the WebView.
				webview.loadDataWithBaseURL(null, lStr, "text/html", "UTF-8", null);
			}
			
			// Records the string that was shown, so text reflects the latest status rather than
			// the TEXT property.
			text = lStr;
		}
		break;
		
		case Constants.StatusType.Status_Image: { // status image
			Utils.replacementVars(text);
			// an HTML label has no button to show the image on
			if (button == null) break;
			// The background is cleared first, so a null bitmap leaves the button with no
			// background at all.
			button.setBackgroundDrawable(null);
			Bitmap bmp = null;
			
			if(selected)
				bmp = (Bitmap) Utils.get_ItemStatus_to_Object(hsStatusRefSelGlobal(), hsStatusSelKeyString, hsStatusSelKeynum1, hsStatusSelKeynum2,
					Constants.StatusType.Status_Image, rssURLSel, rssTableSel, rssItemSel, rssRowSel, rssUserSel, rssPassSel, statusImages, true, width, height, id, statusArray);
			else
				bmp = (Bitmap) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString, hsStatusDeSelKeynum1, hsStatusDeSelKeynum2,
					Constants.StatusType.Status_Image, rssURLDeSel, rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel, rssPassDeSel, statusImages, true, width, height, id, statusArray);
			if(bmp != null){
				BitmapDrawable d = new BitmapDrawable(bmp);
				if(imageFormatSelected.equals("Normal"))
					d.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(d);
				hasBackgroundImage = true;
			}
		} break;
		
		// Fetches status text, shows URLs in a WebView and HTML as markup, and applies colour
		// associations and marquee to a button.
		case Constants.StatusType.Status_Text: { // status text
			String lStr = null;
			
			if (selected) {
				lStr = (String) Utils.get_ItemStatus_to_Object(hsStatusRefSelGlobal(), hsStatusSelKeyString, hsStatusSelKeynum1, hsStatusSelKeynum2,
						Constants.StatusType.Status_Text, rssURLSel, rssTableSel, rssItemSel, rssRowSel, rssUserSel, rssPassSel, statusImages, true, width, height, id, statusArray);

				// When the reference is -500 and the lookup gives "no row", the selected RSS row
				// is reset to 0 and the lookup is repeated once.
				if (hsStatusRefSelGlobal() == Constants.RSSDataAssoc) {
					if (lStr == "no row") {
						rssRowSel = 0;
						// get status again
						lStr = (String) Utils.get_ItemStatus_to_Object(hsStatusRefSelGlobal(), hsStatusSelKeyString, hsStatusSelKeynum1, hsStatusSelKeynum2,
								Constants.StatusType.Status_Text, rssURLSel, rssTableSel, rssItemSel, rssRowSel, rssUserSel, rssPassSel, statusImages, true, width, height, id, statusArray);						
					}					
				}
		
			} else {
				lStr = (String) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString, hsStatusDeSelKeynum1, hsStatusDeSelKeynum2,
						Constants.StatusType.Status_Text, rssURLDeSel, rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel, rssPassDeSel, statusImages, true, width, height, id, statusArray);
				if (hsStatusRefDeSelGlobal() == Constants.RSSDataAssoc) {
					if (lStr == "no row") {
						// The reset is kept in the field, so every later deselected draw also asks
						// for row 0.
						rssRowDeSel = 0;
						// get status again
						lStr = (String) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString, hsStatusDeSelKeynum1, hsStatusDeSelKeynum2,
								Constants.StatusType.Status_Text, rssURLDeSel, rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel, rssPassDeSel, statusImages, true, width, height, id, statusArray);											
					}				
				}
			}
			
			// When the lookup gives nothing, the label falls back to its configured TEXT.
			if (lStr == null)
				lStr = original_text; 

			lStr = Utils.replacementVars(lStr);
	
			// A string starting with "http" switches the label to a WebView, which is created only
			// once. Setting button to null makes later draws skip the button styling and return
			// the WebView.
			if(lStr.startsWith("http")){
				if(webview==null){
					webview = new WebView(activity);
					webview.getSettings().setJavaScriptEnabled(true);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width, height);
					params.setMargins(
							left
							+ (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).left),
							top
							+ (memberOfGroupName.equals("") ? 0 : Registry.getGroupWidget(memberOfGroupName).top),
							0, 0);
					webview.setLayoutParams(params);
					
					if(button!=null)
						button = null;
				}
				
				// Load errors are swallowed, leaving the WebView as it was.
				try{
					webview.loadUrl(lStr);
				} catch (Exception e) {}

			} else if (isHTML) {
				// HTML labels render the string as markup and return early, skipping the button
				// styling and the marquee.
				webview.loadDataWithBaseURL(null, lStr, "text/html", "UTF-8", null);
				lastUpdateMillis = System.currentTimeMillis();
				return button == null? webview : button;
			}
	
			if(button != null){
				assoc.bcolor = bColor;
				assoc.fcolor = fColor;
				assoc.txt = lStr;		
				
				// When the association reports a match, its txt replaces the displayed text.
				if(checkStatusColorAssociation(assoc)) lStr = assoc.txt;
				if(!hasBackgroundImage)
					button.setBackgroundColor(assoc.bcolor);
				button.setTextColor(assoc.fcolor);
				button.setText(lStr);
				
				if (marqueeText) {
					button.setSingleLine(true);
					button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					// A limit of -1 repeats the scroll forever. setSelected(true) is needed
					// because a TextView marquee only runs while the view is selected.
					button.setMarqueeRepeatLimit(-1);
					button.setSelected(true);
				}
			}
			
			text = lStr;		
		} break;
		
		}
	
		// Stamped after every full draw, even when the status type matched no case.
		lastUpdateMillis = System.currentTimeMillis();
		
		// Null only when view creation failed, since a microphone label without a microphone
		// returned earlier.
		return button == null? webview : button;
	}
}
