/*
 * Compares character sequences so that runs of ASCII digits are compared by numeric value, while
 * other characters go through compareChars, which subclasses define. compare walks both inputs in
 * step and consumes a whole digit run at once, so "file9" sorts before "file10": after the equal
 * prefix, 9 is read against 10.
 */
package com.zendavel.qsyncpro.common.naturalSort;

import java.util.Comparator;

abstract class AbstractSimpleNaturalComparator<T extends CharSequence> implements Comparator<T> {

    abstract int compareChars(char ch1, char ch2);

    public int compare(T o1, T o2) {
        int l1 = o1.length();
        int l2 = o2.length();
        int i1 = 0;
        int i2 = 0;

        while (i1 < l1 && i2 < l2) {
            char ch1 = o1.charAt(i1++);
            char ch2 = o2.charAt(i2++);
            boolean d1 = isDigit(ch1);
            boolean d2 = isDigit(ch2);
            long n2;
            // A digit sorts before a non-digit at the same position, so "a1" comes before "ab".
            if (d1 && !d2) {
                return -1;
            }

            if (!d1 && d2) {
                return 1;
            }

            // Both are digits here. Leading zeros do not change the value, so "a07" and "a7"
            // compare equal.
            if (d1 | d2) {
                long n1 = parse(ch1);

                while (i1 < l1 && isDigit(ch1 = o1.charAt(i1))) {
                    n1 = n1 * 10L + parse(ch1);
                    ++i1;
                }

                n2 = parse(ch2);

                while (i2 < l2 && isDigit(ch2 = o2.charAt(i2))) {
                    n2 = n2 * 10L + parse(ch2);
                    ++i2;
                }

                if (n1 != n2) {
                    return compareUnsigned(n1, n2);
                }
            } else {
                int cmp = this.compareChars(ch1, ch2);
                if (cmp != 0) {
                    return cmp;
                }
            }
        }

        if (i1 < l1) {
            return 1;
        } else {
            return i2 < l2 ? -1 : 0;
        }
    }

    /**
     * Adding Long.MIN_VALUE flips the sign bit, so signed comparison then orders the values as
     * unsigned.
     */
    private static int compareUnsigned(long x, long y) {
        return compare(x + -9223372036854775808L, y + -9223372036854775808L);
    }

    private static int compare(long x, long y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }

    private static boolean isDigit(char ch) {
        return '0' <= ch & ch <= '9';
    }

    private static long parse(char ch) {
        return ch - 48;
    }
}
