/*
 * Computes the Euclidean distance between coordinate arrays of equal length: distanceSquared sums
 * the squared differences of each coordinate, and distance takes the square root of that sum.
 */
package de.zalronix.formdropout.supervised.util;

/**
 * Distance function implementing euclidean norm.
 *
 */
public class EuclideanDistance implements Distance {
    @Override
    public double distance(double[] p1, double[] p2) {
        return Math.sqrt(distanceSquared(p1, p2));
    }

    @Override
    public double distanceSquared(double[] p1, double[] p2) {
        // For example, (0,0) and (3,4) give 25, so distance is 5.
        if (p1.length != p2.length) {
            throw new IllegalArgumentException("points must be of same dimension.");
        }

        double sum = 0;
        for (int i = 0; i < p1.length; i++) {
            double d = p1[i] - p2[i];
            sum += d * d;
        }
        return sum;
    }
}
