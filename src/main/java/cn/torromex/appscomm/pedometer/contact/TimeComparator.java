/*
 * Orders SleepData objects by ascending timestamp; compare casts both arguments, so any other type
 * throws ClassCastException.
 */
package cn.torromex.appscomm.pedometer.contact;

import java.util.Comparator;

final class TimeComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByTime((SleepData) obj1, (SleepData) obj2);
    }

    public int compareByTime(SleepData first, SleepData second) {
        // Comparing instead of subtracting keeps large timestamp gaps from overflowing an int
        // result.
        return first.timestamp < second.timestamp ? -1 : (first.timestamp == second.timestamp ? 0 : 1);
    }
}
