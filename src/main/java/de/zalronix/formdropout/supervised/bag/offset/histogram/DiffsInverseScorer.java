package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.collect.Multiset;

/**
 * The inverse diff scorer scores candidate offsets by 1 / ((x + 1) * (y + 1))
 * where x is the difference in element index between the points in the
 * reference histogram and the scan histogram, and y is the difference in
 * element frequency.
 */
public class DiffsInverseScorer implements MatchScorer {
    @Override
    public double getScore(int index, Multiset<Integer> counts, int targetIndex, int targetCount,
            int indexDiff, int countDiff) {
        // Scores lie in (0, 1], and an exact match scores 1. indexDiff 1 with countDiff 3 gives
        // 0.5 * 1/4 = 0.125.
        return 1d / (indexDiff + 1) * 1d / (countDiff + 1);
    }
}
