/*
 * Checks that KnnSimple refuses a point whose number of dimensions differs from that of the points
 * already added.
 */
package de.zalronix.formdropout.supervised.matching;

import static org.junit.Assert.assertThrows;

import de.zalronix.formdropout.supervised.util.EuclideanDistance;

import org.junit.Test;

public class KnnSimpleTest {

    @Test
    public void refusesPointsOfDifferentDimensions() {
        final KnnSimple<String> knn = new KnnSimple<>(new EuclideanDistance(), 0);
        knn.add(new double[] {1, 2}, "first");
        // The first point has two dimensions, so a point with three must throw.
        assertThrows(IllegalArgumentException.class, () -> knn.add(new double[] {1, 2, 3}, "second"));
    }
}
