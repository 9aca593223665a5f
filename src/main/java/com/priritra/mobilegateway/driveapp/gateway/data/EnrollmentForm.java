/*
 * Mutable holder for the choices gathered during enrollment: a policy key, the chosen driver, the
 * chosen vehicles and the full driver list. Each is a plain get/set pair with no checks.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import java.util.List;

public class EnrollmentForm {
    private String policyKey;
    private EnrollmentData.DriverData selectedDriver;
    private List<VehicleInfo> selectedVehicles;


    private List<EnrollmentData.DriverData> drivers;

    public String getPolicyKey() {
        return policyKey;
    }

    public void setPolicyKey(String policyKey) {
        this.policyKey = policyKey;
    }

    public EnrollmentData.DriverData getSelectedDriver() {
        return selectedDriver;
    }

    public void setSelectedDriver(EnrollmentData.DriverData selectedDriver) {
        this.selectedDriver = selectedDriver;
    }

    public List<VehicleInfo> getSelectedVehicles() {
        return selectedVehicles;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through
     * getSelectedVehicles.
     */
    public void setSelectedVehicles(List<VehicleInfo> selectedVehicles) {
        this.selectedVehicles = selectedVehicles;
    }


    public List<EnrollmentData.DriverData> getDrivers() {
        return drivers;
    }

    public void setDrivers(List<EnrollmentData.DriverData> drivers) {
        this.drivers = drivers;
    }
}
