/*
 * Checks how a bounded Histogram counts values, merges another histogram without looping forever
 * at Integer.MAX_VALUE, and writes gnuplot data.
 */
package de.zalronix.formdropout.model;

import static org.junit.Assert.assertEquals;

import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistogramTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void countsWithinBoundsAndMerges() {
        Histogram histogram = new Histogram(0, 10);
        histogram.add(3);
        histogram.add(11);
        histogram.add(-1, 5);
        histogram.add(5, 2);
        // 11 and -1 lie outside the bounds 0 to 10, so their counts stay 0, and so does the count
        // of 5 added at -1.
        assertEquals(1, histogram.getCount(3));
        assertEquals(0, histogram.getCount(11));
        assertEquals(0, histogram.getCount(-1));

        Histogram other = new Histogram();
        other.add(3, 4);
        other.add(12, 9);
        histogram.add(other);
        // The other histogram's 4 at value 3 adds to the 1 already there, giving 5. Its 12 lies
        // outside this histogram's bounds and is dropped, which leaves 3 with the largest count.
        assertEquals(5, histogram.getCount(3));
        assertEquals(0, histogram.getCount(12));
        assertEquals(3, histogram.getElementWithMaxCount());
    }

    /**
     * The timeout fails the test if merging a range that ends at Integer.MAX_VALUE never returns.
     */
    @Test(timeout = 2000)
    public void mergesUpToTheLargestInt() {
        Histogram top = new Histogram(Integer.MAX_VALUE - 1, Integer.MAX_VALUE);
        top.add(Integer.MAX_VALUE, 2);
        Histogram histogram = new Histogram();
        histogram.add(top);
        assertEquals(2, histogram.getCount(Integer.MAX_VALUE));
    }

    @Test
    public void writesEachValueUpToTheLargestAsGnuplotData() throws Exception {
        Histogram histogram = new Histogram(0, 10);
        histogram.add(3);
        histogram.add(3);
        histogram.add(5, 4);
        File file = folder.newFile();

        histogram.saveAsGnuplot(file, 0);

        // Writes one line per value from the start 0 up to 5, the largest value with a count, each
        // as value, tab and count. The bound 10 is not reached.
        assertEquals("0\t0\n1\t0\n2\t0\n3\t2\n4\t0\n5\t4\n", Files.asCharSource(file, StandardCharsets.UTF_8).read());
    }
}
