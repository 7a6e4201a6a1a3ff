package com.zendavel.qsyncpro.common.naturalSort;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The natural file-name order that the file lists and the local folder browser sort by. */
@RunWith(RobolectricTestRunner.class)
public class NaturalOrderComparatorTest {

    /** Number runs compare by value and letters without case; direction 1 reverses the order. */
    @Test
    public void numbersByValueCaseIgnoredAndDirection() {
        List<String> names = new ArrayList<>(Arrays.asList("file10.txt", "File2.txt", "file1.txt", "2019", "b", "A"));
        Collections.sort(names, new NaturalOrderComparator(0));
        assertEquals(Arrays.asList("2019", "A", "b", "file1.txt", "File2.txt", "file10.txt"), names);

        Collections.sort(names, new NaturalOrderComparator(1));
        assertEquals(Arrays.asList("file10.txt", "File2.txt", "file1.txt", "b", "A", "2019"), names);
    }

    /** With a class and a method name, the value that method returns is compared, not toString. */
    @Test
    public void comparesByNamedMethod() {
        List<Item> items = new ArrayList<>(Arrays.asList(new Item("v12"), new Item("v3"), new Item("V1")));
        Collections.sort(items, new NaturalOrderComparator(Item.class, "getName", 0));
        assertEquals("V1", items.get(0).getName());
        assertEquals("v3", items.get(1).getName());
        assertEquals("v12", items.get(2).getName());
    }

    public static class Item {
        private final String name;

        Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "z";
        }
    }
}
