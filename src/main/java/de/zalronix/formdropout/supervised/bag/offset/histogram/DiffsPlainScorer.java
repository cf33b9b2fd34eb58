package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.collect.Multiset;

/**
 * The diffs plain scorer ranks candidates by -(a + 1) * (b + 1) where a is the
 * difference in element index between the points in the reference histogram and
 * the scan histogram, and b is the difference in element frequency.
 */
public class DiffsPlainScorer implements MatchScorer {
    @Override
    public double getScore(int index, Multiset<Integer> counts, int targetIndex, int targetCount,
            int indexDiff, int countDiff) {
        // This is int arithmetic, and an exact match scores -1. indexDiff 2 with countDiff 3 gives
        // -(3 * 4) = -12.
        return -(indexDiff + 1) * (countDiff + 1);
    }
}
