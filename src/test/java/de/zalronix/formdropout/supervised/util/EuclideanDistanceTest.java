/*
 * Checks that the distance between points with different numbers of dimensions is refused with an
 * IllegalArgumentException.
 */
package de.zalronix.formdropout.supervised.util;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EuclideanDistanceTest {

    @Test
    public void refusesPointsOfDifferentDimensions() {
        assertThrows(IllegalArgumentException.class,
            () -> new EuclideanDistance().distance(new double[] {1, 2}, new double[] {1, 2, 3}));
    }
}
