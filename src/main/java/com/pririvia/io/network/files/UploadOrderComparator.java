/*
 * Orders upload file names by the category FileUploadManager.categorize gives them, comparing enum
 * ordinals. Names in the same category compare equal, so a stable sort keeps their existing order.
 */
package com.pririvia.io.network.files;

import java.util.Comparator;

/**
 * Utility class to compare upload file names.
 *
 */
class UploadOrderComparator implements Comparator {

    final FileUploadManager manager;

    UploadOrderComparator(FileUploadManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByCategory((String) o1, (String) o2);
    }

    public int compareByCategory(String f1, String f2) {
        FileUploadManager.UploadCategory cat1 = manager.categorize(f1);
        FileUploadManager.UploadCategory cat2 = manager.categorize(f2);

        // Example: "MyEventsJson_1" (session, ordinal 0) against "feedback_2" (feedback, ordinal
        // 4) returns -1.
        if (cat1.ordinal() < cat2.ordinal())
            return -1;
        else if (cat1.ordinal() > cat2.ordinal())
            return 1;
        else
            return 0;
    }
}
