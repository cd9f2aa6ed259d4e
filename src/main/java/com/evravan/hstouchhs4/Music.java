package com.evravan.hstouchhs4;

import com.evravan.hstouchhs4.component.MusicInfo;
import com.evravan.utils.Utils;

//Class for handling music type items - Player Lists, Library, Player info, etc

public class Music {
	
	//Adds a track (specified) to a specified playlist
	public static void MusicAddTrackToPlaylist(String playerName, int playerID, String playListID, String trackLibID, String trackData) {

		// For an unknown player this returns without sending anything.
		MusicInfo pInfo = Utils.getMusicInfo(playerName, playerID);
		if (pInfo == null)
		{
			return;
		}
		
		//ADD_TRACK_TO_PLAYLIST player command
		String CommandString = String.valueOf(pInfo.a0_PINum) + "|" + String.valueOf(pInfo.a0_APINum) +
				"|" + "19" + "|" + playListID + "|" + trackLibID + "|" + trackData;
		// Example: PINum 3, APINum 7, playlist 5, track 42 and data x give "3|7|19|5|42|x".
		TCP.serverCmd(0x1, "PLAYERCOMMAND", CommandString);
	}

}
