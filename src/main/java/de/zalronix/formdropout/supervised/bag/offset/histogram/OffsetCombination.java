/*
 * Reduces the offsets of all matches on one axis to one integer.
 */
package de.zalronix.formdropout.supervised.bag.offset.histogram;

import java.util.Collection;

public interface OffsetCombination {
    int combine(Collection<Integer> candidateOffsets);
}
