package de.zalronix.formdropout.supervised.matching;

import com.google.common.primitives.Doubles;

import de.zalronix.formdropout.supervised.util.Distance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * A simple KNN implementation.
 */
@NotThreadSafe
public class KnnSimple<T> {

    /**
     * The distance field is scratch space that is overwritten by every query.
     */
    private static class DataPoint<T> {

        public T data;
        public double distance;
        public double[] point;
    }
    private Distance distance;
    private int dimensions;
    private List<DataPoint<T>> trainData;
    private double maxDistance = 0;

    /**
     * Creates a new KnnSimple object.
     *
     * @param distance The distance function to be used for calculating distances between points.
     * @param maxDistance The maximum distance between an input point and a train point to be still considered as a
     *     neighbor. If the distance is above max distance, the training point will be discarded. If 0 or a negative
     *     number is given, all training data is considered.
     */
    public KnnSimple(Distance distance, double maxDistance) {
        this.distance = distance;
        trainData = new ArrayList<>();
        this.maxDistance = maxDistance;
    }

    public void add(double[] point, T data) {

        // The first point added to an empty index fixes the dimension, and every later point must
        // have the same length.
        if (trainData.isEmpty()) {
            dimensions = point.length;
        }

        if (point.length != dimensions) {
            throw new IllegalArgumentException("dimensional error");
        }

        DataPoint<T> p = new DataPoint<T>();
        p.data = data;
        // The array is stored without copying, so later changes by the caller alter the index.
        p.point = point;
        trainData.add(p);
    }

    /**
     * Returns up to k items, nearest first. k of 0 or less gives an empty list. Each query
     * rewrites the distances and reorders trainData, so concurrent queries interfere.
     */
    public List<T> findKNearestNeighbour(double[] point, int k) {

        for (int i = 0; i < trainData.size(); i++) {
            trainData.get(i).distance = distance.distance(point, trainData.get(i).point);
        }

        // The sort is stable, so equal distances keep the order left by the previous query.
        Collections.sort(trainData, new Comparator<DataPoint<T>>() {

            @Override
            public int compare(DataPoint<T> o1, DataPoint<T> o2) {
                return Doubles.compare(o1.distance, o2.distance);
            }
        });

        List<T> result = new ArrayList<>();

        for (int i = 0; i < Math.min(k, trainData.size()); i++) {
            if (maxDistance > 0 && trainData.get(i).distance > maxDistance) {
                break; // cheap, because sorted dists
            }
            result.add(trainData.get(i).data);
        }
        return result;
    }

    /**
     * Removes only the first entry whose data equals the item and reports whether one was found.
     */
    public boolean remove(T dataItemToRemove) {
        Iterator<DataPoint<T>> dataIt = trainData.iterator();

        while (dataIt.hasNext()) {
            if (dataIt.next().data.equals(dataItemToRemove)) {
                dataIt.remove();

                return true;
            }
        }
        return false;
    }
}
