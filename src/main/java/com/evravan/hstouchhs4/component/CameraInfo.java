/*
 * Holds a camera's ID, name and view URL, plus start and stop URLs for panning right, left, up and
 * down.
 */
package com.evravan.hstouchhs4.component;

public class CameraInfo {
	public int		CamID;
	public String	CamName;
	public String	CamURL;
	public String 	CamURLPanRightStart;
	public String 	CamURLPanRightStop;
	public String 	CamURLPanLeftStart;
	public String 	CamURLPanLeftStop;
	public String 	CamURLPanUpStart;
	public String	CamURLPanUpStop;
	public String 	CamURLPanDownStart;
	public String 	CamURLPanDownStop;
}
