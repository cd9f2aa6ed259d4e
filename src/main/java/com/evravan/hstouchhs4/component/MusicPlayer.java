/*
 * Holds one player's identity, a plugin name and API number, with its status, track, album and
 * artist; MusicChange carries one change event for such a player.
 */
package com.evravan.hstouchhs4.component;

public class MusicPlayer {
    public int status;
    public String pluginName;
    public int apiNumber;
    public String track;
    public String album;
    public String artist;

    public MusicPlayer(String pluginName, int apiNumber) {
        this.pluginName = pluginName;
        this.apiNumber = apiNumber;
    }

    public static class MusicChange {
        public String pluginName;
        public int apiNumber;
        public int changeType;

        /**
         * Copies all three values as given, without checking them.
         */
        public MusicChange(String pluginName, int apiNumber, int changeType) {
            this.pluginName = pluginName;
            this.apiNumber = apiNumber;
            this.changeType = changeType;
        }
    }
}
