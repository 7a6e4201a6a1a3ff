/*
 * Natural-order comparator singleton that compares non-digit characters by raw char code, so
 * uppercase letters sort before lowercase ones, for example "B" before "a".
 */
package com.zendavel.qsyncpro.common.naturalSort;

import java.util.Comparator;

final class SimpleNaturalComparator<T extends CharSequence> extends AbstractSimpleNaturalComparator<T> implements Comparator<T> {
    private static final Comparator INSTANCE = new SimpleNaturalComparator();

    private SimpleNaturalComparator() {
    }

    public static <T extends CharSequence> Comparator<T> getInstance() {
        return INSTANCE;
    }

    int compareChars(char ch1, char ch2) {
        return ch1 - ch2;
    }

}
