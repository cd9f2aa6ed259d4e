/*
 * Holds the now-playing state of one music player entry as public fields, from plugin identity and
 * playback state through to track metadata. LastAlbum and Last_Track_Stream_Title are kept apart
 * from the current album and title fields. UpdateStatus asks Utils to refresh the player data for
 * this plugin and API number.
 */
package com.evravan.hstouchhs4.component;

import android.graphics.Bitmap;

import com.evravan.utils.Utils;

import java.util.Date;

public class MusicInfo {
    public String a0_PlugName = "";
    public int a0_APINum;
    public int a0_PINum;
    public String a0_MusicName = "";
    public int b00_PlayerState;
    public int b01_Volume;
    public int b02_PlayerPosition;
    public String b03_Track_Stream_Title = "";
    public String b04_Album_Name = "";
    public String b05_Artist_Name = "";
    public String b06_Album_Art_File = "";
    public Bitmap b06_Album_Art_Image;
    public boolean b07_PlayerMute;
    public int b08_Shuffle;
    public int b09_Repeat;
    public int c10_Track_Length;
    public int c11_Year_Recorded;
    public int c12_User_Rating;
    public Date c13_Last_Played;
    public int c14_Times_Played;
    public int c15_Sample_Rate;
    public int c16_Bit_Rate;
    public String c17_Comment = "";
    public String c18_Lyrics = "";

    public String LastAlbum = "";
    public String Last_Track_Stream_Title = "";

    /**
     * Passes this entry's plugin name and API number, with true as the third argument; the method
     * itself changes no fields here.
     */
    public void UpdateStatus() {
        Utils.UpdateMusicPlayerInfo(a0_PlugName, a0_APINum, true);
    }
}
