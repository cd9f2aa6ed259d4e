/*
 * Data record for one thermostat; Sensors starts empty and is keyed by string, while SendQueue
 * stays null until assigned.
 */
package com.evravan.hstouchhs4.component;

import java.util.HashMap;
import java.util.Queue;

public class Thermostat {
    public String ThermName;
    public String ThermLocation;
    public String PlugName;
    public int ThermNumber;
    public int NumSensors;

    public Queue<Integer> SendQueue;
    public HashMap<String, ThermSensor> Sensors = new HashMap<>();
}
