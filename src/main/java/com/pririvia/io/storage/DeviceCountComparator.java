/*
 * Orders BasicBtDeviceInfo objects by usage count from highest to lowest, so sorting with it puts
 * the most-seen devices first. Equal counts compare as 0 and keep their relative order under the
 * stable Collections.sort.
 */
package com.pririvia.io.storage;

import java.util.Comparator;

class DeviceCountComparator implements Comparator {
    final BtStatisticCollector collector;

    DeviceCountComparator(BtStatisticCollector collector) {
        this.collector = collector;
    }

    @Override
    public int compare(Object o, Object t1) {
        return compareByCount((BasicBtDeviceInfo) o, (BasicBtDeviceInfo) t1);
    }

    public int compareByCount(BasicBtDeviceInfo o1, BasicBtDeviceInfo o2) {
        if (o1.getCount() < o2.getCount()) {
            return 1;
        } else if (o1.getCount() > o2.getCount()) {
            return -1;
        } else {
            return 0;
        }
    }
}
