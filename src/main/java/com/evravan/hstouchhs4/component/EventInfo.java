/*
 * Holds an event's reference, group, name and two misc integers.
 */
package com.evravan.hstouchhs4.component;

public class EventInfo {
	public int EvRef;
	public String Group;
	public String Name;
	public int Misc;
	public int Misc2;
}
