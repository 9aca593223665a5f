/*
 * Gson target for a policy enrollment response: each SerializedName annotation maps a JSON key to
 * a private field, and the nested DriverData and VehicleData classes receive the entries of the
 * Drivers and Vehicles arrays. Dates, phone numbers and the zip are kept as the raw JSON strings
 * without parsing, and primary flags stay as ints. Only getters are exposed, so values come solely
 * from deserialization.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EnrollmentData {
    /**
     * Key names must match the JSON exactly, including case, because the annotation replaces the
     * Java field name. A key absent from the JSON leaves the field at its default: 0 for ints and
     * null for strings.
     */
    @SerializedName("PolicyCarrierID")
    private int policyCarrierID;

    @SerializedName("PolicyNo")
    private String policyNo;

    @SerializedName("PolicyEffectiveDate")
    private String policyEffectiveDate;

    @SerializedName("PolicyExpiryDate")
    private String policyExpiryDate;

    @SerializedName("PolicyRenewalDate")
    private String policyRenewalDate;

    @SerializedName("PolicyTerminationDate")
    private String policyTerminationDate;

    @SerializedName("AgentName")
    private String agentName;

    @SerializedName("AgentContactNumber")
    private String agentContactNumber;

    @SerializedName("AgentPhoneExtension")
    private String agentPhoneExtension;

    @SerializedName("NumberOfDrivers")
    private int numberOfDrivers;

    @SerializedName("AddressStreetNumberName")
    private String addressStreetNumberName;

    @SerializedName("AddressCity")
    private String addressCity;

    @SerializedName("AddressState")
    private String addressState;

    @SerializedName("AddressZip")
    private String addressZip;

    /**
     * Null, not an empty list, when the JSON has no Drivers key, so callers that iterate it must
     * check for null first.
     */
    @SerializedName("Drivers")
    private ArrayList<DriverData> drivers;

    @SerializedName("Vehicles")
    private ArrayList<VehicleData> vehicles;


    public int getPolicyCarrierID() {
        return policyCarrierID;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getPolicyEffectiveDate() {
        return policyEffectiveDate;
    }

    public String getPolicyExpiryDate() {
        return policyExpiryDate;
    }

    public String getPolicyRenewalDate() {
        return policyRenewalDate;
    }

    public String getPolicyTerminationDate() {
        return policyTerminationDate;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentContactNumber() {
        return agentContactNumber;
    }

    public String getAgentPhoneExtension() {
        return agentPhoneExtension;
    }

    public int getNumberOfDrivers() {
        return numberOfDrivers;
    }

    public String getAddressStreetNumberName() {
        return addressStreetNumberName;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public String getAddressZip() {
        return addressZip;
    }

    /**
     * Returns the list instance Gson filled, so changes made by one caller are seen by every other
     * holder of this object.
     */
    public ArrayList<DriverData> getDrivers() {
        return drivers;
    }

    public ArrayList<VehicleData> getVehicles() {
        return vehicles;
    }

    /**
     * One driver on the policy; most of its fields are filled by Gson but exposed through no
     * getter.
     */
    public static class DriverData {
        @SerializedName("DriverGUID")
        private String driverGUID;

        @SerializedName("DriverLastName")
        private String driverLastName;

        @SerializedName("DriverFirstName")
        private String driverFirstName;

        @SerializedName("DriverDOB")
        private String driverDOB;

        @SerializedName("Gender")
        private String gender;

        @SerializedName("PolicyCarrierID")
        private int policyCarrierID;

        @SerializedName("PolicyNo")
        private String policyNo;

        @SerializedName("DriverEnrollmentEffectiveDate")
        private String driverEnrollmentEffectiveDate;

        @SerializedName("DriverEnrollmentExpiryDate")
        private String driverEnrollmentExpiryDate;

        /**
         * Kept as the integer sent in the JSON; nothing here maps it to a boolean.
         */
        @SerializedName("IsPrimary")
        private int isPrimary;

        @SerializedName("PrimaryVehicleID")
        private String primaryVehicleID;

        @SerializedName("DriverGroupID")
        private int driverGroupID;

        @SerializedName("OptInDate")
        private String optInDate;

        public int getIsPrimary() {
            return isPrimary;
        }

        public String getDriverFirstName(){
            return driverFirstName;
        }
        public String getDriverLastName(){
            return  driverLastName;
        }
        /**
         * Joins first and last name with one space; by Java string concatenation, a null part
         * appears as the word null.
         */
        public String getName(){
            return   driverFirstName + " " + driverLastName;
        }


    }

    /**
     * One vehicle on the policy; VehicleID, trim, VIN and the policy fields are deserialized but
     * have no getter.
     */
    public static class VehicleData {
        @SerializedName("PolicyCarrierID")
        private int policyCarrierID;

        @SerializedName("PolicyNo")
        private String policyNo;

        @SerializedName("VehicleID")
        private String vehicleID;

        @SerializedName("VehicleYear")
        private String vehicleYear;

        @SerializedName("VehicleMake")
        private String vehicleMake;

        @SerializedName("VehicleModel")
        private String vehicleModel;

        @SerializedName("VehicleTrim")
        private String vehicleTrim;

        @SerializedName("VehicleVIN")
        private String vehicleVIN;

        @SerializedName("IsPrimary")
        private int isPrimary;

        public String getVehicleYear() {
            return vehicleYear;
        }

        public String getVehicleModel() {
            return vehicleModel;
        }

        public String getVehicleMake() {
            return vehicleMake;
        }

        /**
         * Integer primary flag exactly as sent in the JSON.
         */
        public int getIsPrimary() {
            return isPrimary;
        }


    }
}
