/*
 * Natural-order comparator singleton that lowercases both non-digit characters before comparing,
 * so "File2" and "file2" compare equal; the private constructor leaves getInstance as the only way
 * to obtain it.
 */
package com.zendavel.qsyncpro.common.naturalSort;

import java.util.Comparator;

final class CaseInsensitiveSimpleNaturalComparator<T extends CharSequence> extends AbstractSimpleNaturalComparator<T> implements Comparator<T> {
    private static final Comparator INSTANCE = new CaseInsensitiveSimpleNaturalComparator();

    private CaseInsensitiveSimpleNaturalComparator() {
    }

    int compareChars(char ch1, char ch2) {
        return Character.toLowerCase(ch1) - Character.toLowerCase(ch2);
    }

    public static <T extends CharSequence> Comparator<T> getInstance() {
        return INSTANCE;
    }
}
