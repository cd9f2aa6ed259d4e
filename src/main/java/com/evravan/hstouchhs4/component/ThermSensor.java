/*
 * Plain data record for one thermostat sensor: its numbers, current temperature, set points, fan
 * and mode readings, and flags for supported features; all fields are public and it holds no
 * logic.
 */
package com.evravan.hstouchhs4.component;

public class ThermSensor {
    public int SensNumber;
    public double Current_Temp;
    public int Current_HeatSet;
    public int Current_CoolSet;
    public int Current_Fan;
    public int Current_Hold_Set;
    public int Current_Op_Mode;
    public int Current_OpStatus;
    public int Current_Set_Mode;
    public int Current_Fan_Set;
    public boolean Supports_0CoolSet;
    public boolean Supports_1DirectSet;
    public boolean Supports_2Hold;
    public boolean Supports_3HoldOverride;
    public boolean Supports_4Aux;
    public boolean Supports_5OpStatus;
    public String DeviceImage;
    public int NumSetbacks;
    public String SensPlugName;
    public int SensThermNumber;
}
