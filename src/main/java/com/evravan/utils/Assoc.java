package com.evravan.utils;

/**
 * Text and colours that a status colour rule may replace.
 */
public class Assoc {
	public String txt = "";
	public int fcolor;
	public int bcolor;
}
