/*
 * Holds a status text and an image file name, both starting empty.
 */
package com.evravan.hstouchhs4.component;

public class CAPIStatus {
	public String status = "";
	public String imagefile = "";
}
