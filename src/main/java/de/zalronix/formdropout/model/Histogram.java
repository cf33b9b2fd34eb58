package de.zalronix.formdropout.model;

import com.google.common.collect.SortedMultiset;
import com.google.common.collect.TreeMultiset;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import net.jcip.annotations.NotThreadSafe;

/**
 * Bounded histogram implementation for integers; The user can specify lower and upper bounds.
 * 
 */
@NotThreadSafe
public class Histogram implements Iterable<Integer> {

    private final int lowerBound;
    private final int upperBound;
    private final SortedMultiset<Integer> histogramSet;

    /**
     * Default constructor for an unbound histogram.
     */
    public Histogram() {
        // The full int range makes isBound() false, so iteration covers only the min..max of
        // stored values.
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * 
     * @param lowerBound
     *            the lower bound: inclusive. Must be lesser than or equal to the upper bound.
     * @param upperBound
     *            the upper bound: inclusive. Must be greater than or equal to the lower bound.
     */
    public Histogram(final int lowerBound, final int upperBound) {
        if (lowerBound > upperBound) {
            throw new IllegalArgumentException(
                "lower bound can't be greater than the upper bound");
        }

        histogramSet = TreeMultiset.create();

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Adds a single element
     * 
     * @param element
     *            a histogram candidate. If the element is not within the bounds, it&#39;s ignored.
     */
    public void add(final Integer element) {
        // A null element fails with NullPointerException when isInBounds unboxes it.
        if (isInBounds(element)) {
            histogramSet.add(element);
        }
    }

    /**
     * Adds a number of occurrences. If the element is not within the initialized bounds, it&#39;s
     * ignored.
     * 
     * @param element
     *            a histogram candidate.
     * @param count
     *            the number of occurrences.
     */
    public void add(final Integer element, final int count) {
        if (isInBounds(element)) {
            // Guava's multiset rejects a negative count with IllegalArgumentException. A count of
            // zero leaves the histogram unchanged.
            histogramSet.add(element, count);
        }
    }

    /**
     * Checks if the element is within the bounds (i.e. &gt;= lowerBound and &lt;= upperBound).
     * 
     * @param element
     *            the element to check.
     * @return false if the element is out of bounds.
     */
    private boolean isInBounds(final Integer element) {
        return element >= lowerBound && element <= upperBound;
    }

    /**
     * Returns the count if the element exists or zero if it doesn't.
     * @param element the histogram candidate.
     * @return the number of occurrences.
     */
    public int getCount(final Integer element) {
        return histogramSet.contains(element) ? histogramSet.count(element) : 0;
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<Integer> iterator() {
        if (isBound()) {
            return new HistogramIterator(lowerBound, upperBound);
        }
        // For an empty unbounded histogram both ends are 0, so the iterator yields the single
        // value 0.
        return new HistogramIterator(getMinValue(), getMaxValue());
    }

    private boolean isBound() {
        // A histogram counts as bounded as soon as either bound is narrower than the int range.
        // The iterator then walks the whole bound range, including values with zero count.
        return lowerBound > Integer.MIN_VALUE || upperBound < Integer.MAX_VALUE;
    }

    /**
     * Finds the maximum candidate in this histogram.
     * @return the maximum candidate in this histogram, or zero if it is empty.
     */
    public Integer getMaxValue() {
        if (histogramSet.isEmpty()) {
            return 0;
        }
        return histogramSet.lastEntry().getElement();
    }

    /**
     * Finds the minimum candidate in this histogram.
     * @return the minimum candidate in this histogram, or zero if it is empty.
     */
    public Integer getMinValue() {
        if (histogramSet.isEmpty()) {
            return 0;
        }
        return histogramSet.firstEntry().getElement();
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    private static class HistogramIterator implements Iterator<Integer> {

        private final int to;
        /**
         * A long counter lets hasNext end the loop when to is Integer.MAX_VALUE, where an int
         * would wrap to MIN_VALUE and never stop.
         */
        private long current;

        public HistogramIterator(final int from, final int to) {
            this.to = to;
            this.current = from;
        }

        @Override
        public boolean hasNext() {
            return current <= to;
        }

        @Override
        public Integer next() {
            return (int) current++;
        }

        @Override
        public void remove() {
            // nothing to remove, it's an integer range
        }
    }

    /**
     * Adds the counts from given histogram to this one. Elements outside this histogram's bounds
     * are ignored.
     * 
     * @param otherHistogram
     *            the histogram to merge with this one.
     */
    public void add(final Histogram otherHistogram) {
        // This walks the other histogram's full iteration range, so a bounded source visits every
        // value between its bounds, not just the stored ones.
        for (int element : otherHistogram) {
            if (!isInBounds(element)) {
                continue;
            }
            int newCount = getCount(element) + otherHistogram.getCount(element);
            // Setting the summed count is the same as adding the other's count. Values with zero
            // in both stay absent.
            histogramSet.setCount(element, newCount);
        }
    }

    /**
     * Outputs a text file in gnuplot data format (value and count per line).
     * @param outputFile the output file.
     * @param start the first value to write.
     * @throws UncheckedIOException if the file can not be written.
     */
    public void saveAsGnuplot(final File outputFile, final int start) {
        try (FileWriter writer = new FileWriter(outputFile)) {

            // Every value from start to the maximum is written, including zero counts. A start
            // above the maximum gives an empty file, and an empty histogram writes values up to 0.
            for (int i = start; i <= getMaxValue(); i++) {
                writer.write(String.format("%d\t%d\n", i, getCount(i)));

            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Histogram [lowerBound=" + lowerBound + ", upperBound=" + upperBound
            + ", histogramSet=" + histogramSet + "]";
    }

    /**
     * Returns the key of the value with the highest number of entries.
     * @return The key of the value with the highest number of entries.
     */
    public int getElementWithMaxCount() {
        int maxCount = Integer.MIN_VALUE;
        int result = -1;
        for (Integer i : histogramSet.elementSet()) {
            int count = getCount(i);
            // Because of >= and ascending iteration, ties resolve to the largest element. An empty
            // histogram returns -1.
            if (count >= maxCount) {
                maxCount = count;
                result = i;
            }
        }
        return result;
    }

}
