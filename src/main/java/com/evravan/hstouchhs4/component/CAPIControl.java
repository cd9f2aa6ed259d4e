/*
 * Holds one device control option: type codes, a numeric range, label, value and data text.
 */
package com.evravan.hstouchhs4.component;

public class CAPIControl {
	public int PairType;
	public double RangeStart;
	public double RangeEnd;
	public String Label = "";
	public int ControlType;
	public int ControlUse;
	public String ControlValue = "";
	public String ControlData = "";
}
