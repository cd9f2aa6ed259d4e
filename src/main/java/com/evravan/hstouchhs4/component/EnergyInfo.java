/*
 * Holds one energy reading: names, location, key, value, display suffix and per-unit validity
 * flags.
 */
package com.evravan.hstouchhs4.component;

public class EnergyInfo {

	public String Name = "";
	public String Location = "";
	public String Location2 = "";
	public int ref_root = 0;
	public String key = "";
	public double value = 0;
	public String display_suffix = "";
	public boolean volts_valid;
	public boolean amps_valid;
	public boolean watts_valid;
	public boolean kwh_valid;
}
