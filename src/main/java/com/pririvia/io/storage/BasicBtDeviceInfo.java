/*
 * Holds a Bluetooth device's address, name and headphone flag, together with a usage count that
 * starts at zero and grows only through increment. Two instances are equal when their addresses
 * match ignoring case, so name, headphone flag and count play no part in matching.
 */
package com.pririvia.io.storage;

public class BasicBtDeviceInfo {
    protected String address = "";

    protected String name = "";

    protected boolean isHeadphones;
    private int count;

    public BasicBtDeviceInfo(String address, String name, boolean isHeadphones) {
        this.address = address;
        this.name = name;
        this.isHeadphones = isHeadphones;
        count = 0;
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHeadphones() {
        return isHeadphones;
    }

    public void setHeadphones(boolean isHeadphones) {
        this.isHeadphones = isHeadphones;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BasicBtDeviceInfo) {
            // "AA:BB" and "aa:bb" count as one device here.
            return ((BasicBtDeviceInfo) o).address.equalsIgnoreCase(address);
        }
        return false;
    }

    /**
     * Placeholder with empty address and name and count 0; it equals any other instance whose
     * address is empty.
     */
    public static BasicBtDeviceInfo getEmpty() {
        return new BasicBtDeviceInfo("", "", false);
    }

    @Override
    public String toString() {
        return "BasicBtDeviceInfo{" +
                "address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", isHeadphones=" + isHeadphones +
                '}';
    }
}
