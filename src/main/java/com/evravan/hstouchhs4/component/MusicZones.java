/*
 * Plain holder for a zone count, zone names and plugin name.
 */
package com.evravan.hstouchhs4.component;

public class MusicZones {
    public String[] ZoneNames;
    public int Zones;
    public String PlugName = "";
}
