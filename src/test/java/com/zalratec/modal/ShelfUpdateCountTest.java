package com.zalratec.modal;

import com.zalratec.control.BookshelfManager.BookItem;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The "有%d本书更新" count after a sync: a book counts when its catalogue was refreshed after it
 * was last read and chapters lie past the reading position.
 */
public class ShelfUpdateCountTest {

    private static BookItem item(int readTime, int updateTime, int cidx, int siteChn) throws Exception {
        BookItem item = new BookItem();
        // The id is built from the numbers so that each item is distinct. For example, item(100,
        // 200, 3, 10) gives "b1002003".
        item.record = new DBReadRecord("b" + readTime + updateTime + cidx, "SO");
        item.record.setReadTimestamp(readTime);
        item.record.setCidx(cidx);
        // updateTimestamp is written by reflection.
        Field field = DBReadRecord.class.getDeclaredField("updateTimestamp");
        field.setAccessible(true);
        field.set(item.record, updateTime);
        item.meta = new DBBookMeta();
        item.meta.setId(item.record.getId(), "SO");
        item.meta.setName("书");
        item.meta.setSiteChn(siteChn);
        return item;
    }

    @Test
    public void countsOnlyBooksSyncedAfterReadingWithChaptersLeft() throws Exception {
        ArrayList<BookItem> items = new ArrayList<BookItem>();
        items.add(item(100, 200, 3, 10));   // new chapters since last read
        items.add(item(300, 200, 3, 10));   // read after the sync
        // With siteChn 10, chapter index 9 is the last chapter, so nothing lies past the reading
        // position.
        items.add(item(100, 200, 9, 10));   // synced, but the last chapter is read
        items.add(item(100, 200, -1, 10));  // never started
        Bookshelf shelf = new Bookshelf();
        shelf.parseFrom(items);

        // Only the first item was synced after its last read and still has chapters left to read.
        assertEquals(1, shelf.getUpdateNum());
    }
}
