package com.evravan.utils;

/**
 * One list entry: the text shown, the value it stands for and its group tag.
 */
public class Pair {
	public String Name = "";
	public String Value = "";
	public String Tag = "";
}
