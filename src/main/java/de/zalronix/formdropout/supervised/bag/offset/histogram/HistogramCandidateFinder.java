/*
 * Chooses which reference histogram keys are used as entries to match.
 */
package de.zalronix.formdropout.supervised.bag.offset.histogram;

import com.google.common.collect.Multiset;

public interface HistogramCandidateFinder {
    Iterable<Integer> getCandidateIndizes(Multiset<Integer> histogram);
}
