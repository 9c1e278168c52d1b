package cn.torromex.appscomm.pedometer.contact;

import java.util.Comparator;

final class TimeComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByTime((SleepData) obj1, (SleepData) obj2);
    }

    /**
     * Casting the long difference to int can overflow and flip the order when timestamps are more
     * than about 2^31 apart.
     */
    public int compareByTime(SleepData first, SleepData second) {
        return (int) (first.timestamp - second.timestamp);
    }
}
