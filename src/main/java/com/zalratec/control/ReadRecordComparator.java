/*
 * Orders shelf items by last read time, newest first, and breaks ties by name.
 */
package com.zalratec.control;

import java.util.Comparator;

class ReadRecordComparator implements Comparator<Object> {
    final BookshelfManager.BookshelfLoadTask task;

    ReadRecordComparator(BookshelfManager.BookshelfLoadTask bookshelfLoadTask) {
        task = bookshelfLoadTask;
    }

    public int compareRecords(BookshelfManager.BookItem object1, BookshelfManager.BookItem object2) {
        int diff = object1.record.getReadTimestamp()
                - object2.record.getReadTimestamp();

        if (diff == 0) {
            return object1.meta.getName().compareTo(
                    object2.meta.getName());
        } else {
            // Negating the difference puts the newer item first: timestamps 200 and 100 give -100.
            return -diff;
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareRecords((BookshelfManager.BookItem) lhs, (BookshelfManager.BookItem) rhs);
    }
}
