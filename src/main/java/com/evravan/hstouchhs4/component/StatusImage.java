/*
 * Holds one status-to-image rule: the image file to show and the status, value and match mode that
 * select it.
 */
package com.evravan.hstouchhs4.component;

public class StatusImage {

	public String SIFilename = "", SIStatus = "", SIValue = "0", SIMatchMode = "";
	public static final String SI_FILENAME = "SIFilename", SI_STATUS = "SIStatus", SI_VALUE = "SIValue", SI_MATCH_MODE = "SIMatchMode";

	/**
	 * Every key is stored as text, so no listed key can fail to parse.
	 */
	public boolean setProperty(String key, String rawValue) {
		try {
			if(key.equals(SI_FILENAME)) {
				SIFilename = rawValue;
			} else if(key.equals(SI_STATUS)) {
				SIStatus = rawValue;
			} else if(key.equals(SI_MATCH_MODE)) {
				SIMatchMode = rawValue;
			} else if(key.equals(SI_VALUE)) {
				SIValue = rawValue;
			}
			return true;
		} catch (Exception ex)	{
			ex.printStackTrace();
			return false;
		}
	}
}
