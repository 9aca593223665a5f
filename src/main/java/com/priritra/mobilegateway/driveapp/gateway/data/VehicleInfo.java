package com.priritra.mobilegateway.driveapp.gateway.data;

/**
 * A vehicle on the driver's policy, as shown when the policy is confirmed. The name is "make
 * model"; the make is the part before the first space.
 */
public class VehicleInfo {

    private String name;
    private int year;
    private boolean primary;

    public VehicleInfo(String name, int year, boolean primary) {
        this.name = name;
        this.year = year;
        this.primary = primary;
    }

    public String getMake() {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    public String getModel() {
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1);
    }
}
