/*
 * Keeps the settings of one on-screen text box and turns them into an Android EditText.
 * setProperty fills the public fields from string key/value pairs, parsing numbers and booleans as
 * it goes. Draw reads those fields, so they must be set before the first Draw. The first Draw
 * scales the geometry in place, builds the EditText and wires the keyboard's done and search keys
 * to HandleAction; later calls reuse that same view. Every Draw reapplies the colours and, for two
 * status types, replaces the text with a live status value.
 */
package com.evravan.hstouchhs4.component;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravan.hstouchhs4.Constants;
import com.evravan.hstouchhs4.Registry;
import com.evravan.utils.Utils;

public class TextBoxWidget extends BaseWidget {
    /**
     * Hold the configured position and size until the first Draw, which overwrites them in place
     * with their scaled values.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    public int fontColor;
    public int lengthMax;
    public int textAlign;
    public boolean multiLine;
    public boolean wordWrap;
    public boolean usePasswordChar;
    public boolean stripCRLF;
    public boolean enterIsChange;
    public boolean ignoreChange;
    public int backColor;
    /**
     * Created by the first Draw and reused by every later call; null means the view has not been
     * built yet.
     */
    public EditText et;

    public String fontName = "";
    /**
     * Kept as text and parsed by Draw with Float.parseFloat, so it must hold a number such as "12"
     * before the first Draw; Float.parseFloat throws on the empty default.
     */
    public String fontSize = "";
    public String fontStyle = "";
    public String passwordChar = "*";
    public String zOrder = "Back";
    public String memberOfGroupName = "";
    public String text = "";

    /**
     * Property keys matched exactly and case-sensitively by setProperty; a key in any other case
     * falls through every branch and changes nothing.
     */
    static final public String LEFT = "Left";
    static final public String TOP = "Top";
    static final public String WIDTH = "Width";
    static final public String HEIGHT = "Height";
    static final public String FONT_NAME = "FontName";
    static final public String FONT_SIZE = "FontSize";
    static final public String FONT_STYLE = "FontStyle";
    static final public String FONT_COLOR = "FontColor";
    static final public String TEXT_ALIGN = "TextAlign";
    static final public String BACK_COLOR = "BackColor";
    static final public String LENGTH_MAX = "LengthMax";
    static final public String MULTILINE = "MultiLine";
    static final public String PASSWORD_CHAR = "PasswordChar";
    static final public String USE_PASSWORD_CHAR = "UsePasswordChar";
    static final public String WORD_WRAP = "WordWrap";
    static final public String STRIP_CRLF = "StripCRLF";
    static final public String ENTER_IS_CHANGE = "EnterIsChange";
    static final public String IGNORE_CHANGE = "IgnoreChange";
    static final public String ZORDER = "ZOrder";
    static final public String USE_ONSCREEN_INPUT_PANEL = "UseOnScreenInputPanel";
    static final public String MEMBER_GROUP_NAME = "MemberOfGroupName";
    static final public String TEXT = "Text";

    /**
     * Stores one property, first passing it to the base class, whose result is ignored. Returns
     * true for any key, known or not, and false only when parsing throws; e.g. ("Width", "12.5")
     * fails Integer.parseInt, leaves width unchanged and returns false.
     */
    @Override
    public boolean setProperty(String key, String val) {
        super.setProperty(key, val);
        try {
            if (key.equals(LEFT)) {
                left = Integer.parseInt(val);
            } else if (key.equals(TOP)) {
                top = Integer.parseInt(val);
            } else if (key.equals(WIDTH)) {
                width = Integer.parseInt(val);
            } else if (key.equals(HEIGHT)) {
                height = Integer.parseInt(val);
            } else if (key.equals(FONT_NAME)) {
                fontName = val;
            } else if (key.equals(FONT_SIZE)) {
                fontSize = val;
            } else if (key.equals(FONT_STYLE)) {
                fontStyle = val;
            } else if (key.equals(FONT_COLOR)) {
                fontColor = Integer.parseInt(val);
            } else if (key.equals(TEXT_ALIGN)) {
                textAlign = Integer.parseInt(val);
            } else if (key.equals(BACK_COLOR)) {
                backColor = Integer.parseInt(val);
            } else if (key.equals(LENGTH_MAX)) {
                lengthMax = Integer.parseInt(val);
            } else if (key.equals(MULTILINE)) {
                // Boolean.parseBoolean never throws: "true" in any letter case gives true, and
                // every other value, including null, gives false.
                multiLine = Boolean.parseBoolean(val);
            } else if (key.equals(PASSWORD_CHAR)) {
                passwordChar = val;
            } else if (key.equals(USE_PASSWORD_CHAR)) {
                usePasswordChar = Boolean.parseBoolean(val);
            } else if (key.equals(WORD_WRAP)) {
                wordWrap = Boolean.parseBoolean(val);
            } else if (key.equals(STRIP_CRLF)) {
                stripCRLF = Boolean.parseBoolean(val);
            } else if (key.equals(ENTER_IS_CHANGE)) {
                enterIsChange = Boolean.parseBoolean(val);
            } else if (key.equals(IGNORE_CHANGE)) {
                ignoreChange = Boolean.parseBoolean(val);
            } else if (key.equals(ZORDER)) {
                zOrder = val;
            } else if (key.equals(MEMBER_GROUP_NAME)) {
                memberOfGroupName = val;
            } else if (key.equals(TEXT)) {
                text = val;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the EditText on the first call and refreshes it on every call; the refresh argument
     * is not read here.
     */
    @Override
    public View Draw(boolean refresh, final Activity activity) {
        if (et == null) {
            // The scaled flag keeps the in-place scaling from running twice, which would scale the
            // already scaled values again.
            if (!scaled) {
                top = Utils.fixSizeH(top);
                left = Utils.fixSizeW(left);
                width = Utils.fixSizeW(width);
                height = Utils.fixSizeH(height);
                scaled = true;
            }

            et = new EditText(activity);
            et.setText(text);
            et.setMinimumHeight(height);
            et.setMaxHeight(height);
            et.setMinimumWidth(width);
            et.setMaxWidth(width);

            // The pixel size is the font size times the app-wide scaling, then passed through
            // fixSizeFont; e.g. "12" with a scaling of 1.5 gives 18 before fixSizeFont.
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Utils.fixSizeFont(
                            Float.parseFloat(this.fontSize) * Registry.getAppData().fontScaling));
            // Left and top become margins, so the box is placed at that offset from its parent's
            // top-left corner.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.setMargins(left, top, 0, 0);
            et.setLayoutParams(lp);
            // Multi-line boxes anchor their text at the top, so it starts on the first line of a
            // tall box instead of being centred.
            if (multiLine) {
                et.setSingleLine(false);
                et.setGravity(Gravity.TOP);
            } else {
                et.setSingleLine();
            }

            // Input is masked with the platform's password transformation.
            if (usePasswordChar) {
                et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Search or done on the soft keyboard triggers the widget's action
            et.setOnEditorActionListener
                    (new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            boolean handled = false;
                            // Either IME action runs the widget's action with both flags true.
                            // Returning true marks the event as consumed; any other action returns
                            // false and gets the default handling.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH
                                    || actionId == EditorInfo.IME_ACTION_DONE) {
                                handled = true;
                                HandleAction(true, true, activity);
                            }
                            return handled;
                        }
                    });
        }
        // Colours are reapplied on each Draw, so changing backColor or fontColor and drawing again
        // updates the existing view.
        if(et != null) {
            et.setBackgroundColor(backColor);
            et.setTextColor(fontColor);
        }

        // One-element array the status helper receives as an extra output slot; its value is not
        // read here.
        int valueOut[] = new int[1];
        String value = null;
        // Only status types 1 and 3 fetch a live value. Any other type leaves the box as it is.
        switch (hsStatusTypeDeSel) {
            case Constants.StatusType.Status_Text:
                // Both cases make the same call and differ only in the status type passed. The
                // result is cast to String, so any other returned object would throw
                // ClassCastException.
                value = (String) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString,
                        hsStatusDeSelKeynum1, hsStatusDeSelKeynum2, Constants.StatusType.Status_Text, rssURLDeSel,
                        rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel,
                        rssPassDeSel, statusImages, true, width, height, id, valueOut);
                break;
            case Constants.StatusType.Status_Value:
                value = (String) Utils.get_ItemStatus_to_Object(hsStatusRefDeSelGlobal(), hsStatusDeSelKeyString,
                        hsStatusDeSelKeynum1, hsStatusDeSelKeynum2, Constants.StatusType.Status_Value, rssURLDeSel,
                        rssTableDeSel, rssItemDeSel, rssRowDeSel, rssUserDeSel,
                        rssPassDeSel, statusImages, true, width, height, id, valueOut);
                break;
        }

        // The configured Text is set once, when the box is created; a status value replaces it
        // (an empty one clears the box), and without one what the user typed stays.
        if (value != null)
            et.setText(value);

        // After the first call, the same EditText instance is returned each time.
        return et;
    }

}
