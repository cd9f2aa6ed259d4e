/*
 * Holds one playlist entry's track, artist, album, length and key, all starting empty.
 */
package com.evravan.hstouchhs4.component;

public class CurrentPlaylist {
	public String Track = "";
	public String Artist = "";
	public String Album = "";
	public String Length = "";
	public String Key = "";
}
