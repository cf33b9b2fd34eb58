package de.zalronix.formdropout.supervised.util;

/**
 * Interface for all distance functions.
 *
 */
public interface Distance {
    /**
     * Calculates squared distance of two points.
     *
     * @param p1 first point
     * @param p2 second point
     * @return squared distance
     */
    double distanceSquared(double[] p1, double[] p2);

    /**
     * Calculates distance of two points.
     *
     * @param p1 first point
     * @param p2 second point
     * @return distance
     */
    double distance(double[] p1, double[] p2);
}
