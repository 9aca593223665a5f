/*
 * Counts how often each Bluetooth device is seen and how often incrementTrips runs since the
 * collector was created. It then picks the devices seen often relative to that trip count.
 * updateDevice writes the whole collector through the app's storage after each change, but
 * incrementTrips only bumps the counter. A new trip count therefore reaches storage only with a
 * later save.
 */
package com.pririvia.io.storage;

import com.pririvia.app.AppController;

import java.util.ArrayList;
import java.util.Collections;

public class BtStatisticCollector {
    private long startDate;
    private int tripsCount;
    private ArrayList<BasicBtDeviceInfo> devices;

    public BtStatisticCollector() {
        startDate = System.currentTimeMillis();
        tripsCount = 0;
        devices = new ArrayList<>();
    }

    /**
     * Matching uses BasicBtDeviceInfo.equals, that is the address. A known device has its stored
     * entry incremented and the passed object is dropped. A new device is incremented to 1 and
     * appended.
     */
    public void updateDevice(BasicBtDeviceInfo device) {
        for (BasicBtDeviceInfo info : devices) {
            if (info.equals(device)) {
                info.increment();
                AppController.getInstance().getComponents().getStorage().setBtStatistics(this);
                return;
            }
        }
        device.increment();
        devices.add(device);
        AppController.getInstance().getComponents().getStorage().setBtStatistics(this);
    }

    public void incrementTrips() {
        tripsCount++;
    }

    public boolean isExpired(int days) {
        long now = System.currentTimeMillis();
        // The 24L factor makes the product a long, so 30 days gives 2,592,000,000 ms without int
        // overflow. The collector is expired once startDate lies before that cutoff.
        long expirationDate = now - days * 24L * 60 * 60 * 1000;
        return expirationDate > startDate;
    }

    public ArrayList<BasicBtDeviceInfo> getMostRelevant() {
        sort();
        ArrayList<BasicBtDeviceInfo> currentDevices = new ArrayList<>(devices.size());
        // This is integer division. With 25 trips the threshold is 2, so only counts of 3 or more
        // qualify. Below 10 trips the threshold is 0, and any device seen once qualifies.
        int threshold = tripsCount / 10;
        for (BasicBtDeviceInfo device : devices) {
            if (device.getCount() > threshold) {
                currentDevices.add(device);
            } else {
                // The list is sorted by descending count, so the first device at or below the
                // threshold ends the scan.
                break;
            }
        }
        return currentDevices;
    }

    private void sort() {
        Collections.sort(devices, new DeviceCountComparator(this));
    }

    /**
     * Sets 100 trips, which gives a threshold of 10, and device i gets i*5 counts. For example,
     * profileValue 4 appends counts 0, 5, 10 and 15, and only the last passes getMostRelevant.
     * Devices are appended to the existing list.
     */
    public void fillWithFake(int profileValue) {
        tripsCount = 100;
        for (int i = 0; i < profileValue; i++) {
            BasicBtDeviceInfo info = new BasicBtDeviceInfo("xxx", "Device_" + i, true);
            for (int n = 0; n < i * 5; n++) {
                info.increment();
            }
            devices.add(info);
        }
    }
}
