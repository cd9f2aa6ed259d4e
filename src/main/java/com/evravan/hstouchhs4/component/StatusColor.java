/*
 * Holds one status-to-colour rule: the status and value to match, the match mode, the font and
 * back colours, and alternative text, set by key through setProperty.
 */
package com.evravan.hstouchhs4.component;

public class StatusColor {

	public int SCFontColor, SCBackColor;
	public static final String SC_FONT_COLOR = "SCFontColor", SC_BACK_COLOR = "SCBackColor", SC_STATUS = "SCStatus",
			SC_VALUE = "SCValue", SC_ALT_TEXT = "SCAltText", SC_MATCH_MODE = "SCMatchMode";
	public String SCStatus = "", SCValue = "0", SCAltText = "", SCMatchMode = "";

	/**
	 * Only the two colour keys parse numbers, so only they can make this return false. Unknown
	 * keys are ignored.
	 */
	public boolean setProperty(String key, String rawValue) {
		try {
			if(key.equals(SC_FONT_COLOR)) {
				SCFontColor = Integer.parseInt(rawValue);
			} else if(key.equals(SC_BACK_COLOR)) {
				SCBackColor = Integer.parseInt(rawValue);
			} else if(key.equals(SC_STATUS)) {
				SCStatus = rawValue;
			} else if(key.equals(SC_ALT_TEXT)) {
				SCAltText = rawValue;
			} else if(key.equals(SC_MATCH_MODE)) {
				SCMatchMode = rawValue;
			} else if(key.equals(SC_VALUE)) {
				SCValue = rawValue;
			}
			return true;
		} catch (Exception ex)	{
			ex.printStackTrace();
			return false;
		}
	}
}
