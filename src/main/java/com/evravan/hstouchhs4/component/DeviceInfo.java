/*
 * Holds one device's names, location, codes, value, type fields and reference; Status and the
 * Control list start non-null and empty, so controls can be added without a null check.
 */
package com.evravan.hstouchhs4.component;

import java.util.ArrayList;

public class DeviceInfo {
	public String	Name = "";
	public String   Location = "";
	public String	Location2 = "";
	public String	hc = "";
	public String	dc = "";
	public double	Value;
	public CAPIStatus	Status = new CAPIStatus();
	public int		Device_Type;
	public int		Device_API;
	public int 		Device_SubType;
	public String	dev_type_string = "";
	public String PlugIn = "";
	public int ref;
	public boolean can_dim;
	public ArrayList<CAPIControl> Control = new ArrayList<CAPIControl>();
	public int misc;
	public int Relationship;
}
