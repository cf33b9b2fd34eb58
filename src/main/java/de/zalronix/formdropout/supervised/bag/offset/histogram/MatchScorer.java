/*
 * Scores a scan entry against a reference entry. Higher scores rank first, and negative infinity
 * excludes the entry.
 */
package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.collect.Multiset;

public interface MatchScorer {
    double getScore(int index, Multiset<Integer> counts, int targetIndex, int targetCount, int indexDiff, int countDiff);
}
