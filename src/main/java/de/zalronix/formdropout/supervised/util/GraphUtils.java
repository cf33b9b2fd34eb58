package de.zalronix.formdropout.supervised.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import de.zalronix.formdropout.supervised.BlockFeatures;

import georegression.struct.point.Point2D_F64;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.ThreadSafe;

import org.jgrapht.Graph;

/**
 * Collection of utility function on objects from graph related packages.
 *
 */
@ThreadSafe
public final class GraphUtils {

    /**
     * Static helpers only; no instances.
     */
    private GraphUtils() {
    }

    private static class PassesFiltersPredicate implements Predicate<BlockFeatures> {

        private final BlockFeatures reference;

        /**
         * Constructor.
         *
         * @param reference reference filters
         */
        public PassesFiltersPredicate(BlockFeatures reference) {
            this.reference = reference;
        }

        @Override
        public boolean apply(BlockFeatures input) {
            // Two feature sets match only when their boolean filter results are equal.
            return input.getBooleanFeatures().equals(reference.getBooleanFeatures());
        }
    }

    /**
     * Predicate for filtering BlockFeatures which have the same filter results as a reference object.
     *
     * @param reference reference object of blockfeatures
     * @return predicate instance
     */
    public static Predicate<BlockFeatures> passesFilters(BlockFeatures reference) {
        return new PassesFiltersPredicate(reference);
    }

    /**
     * Searches the first match of a list of BlockFeature based on it's boolean filter results.
     *
     * @param candidates list of potential candidates
     * @param reference  reference object to be matched against.
     * @return First matching element or null if none is found.
     */
    public static BlockFeatures findFirstMatch(List<? extends BlockFeatures> candidates, BlockFeatures reference) {
        Iterable<? extends BlockFeatures> filtered = Iterables.filter(candidates, passesFilters(reference));
        // The filtered view is lazy, so this stops at the first match and returns null when none
        // passes.
        return Iterables.get(filtered, 0, null);
    }

    /**
     * Finds the neighboring vertex of an edge.
     *
     * @param edge        network edge with currVertex as source or target
     * @param currVertex  current vertex
     * @param blockGraph  graph
     * @param <V>         vertex type
     * @param <E>         edge type
     * @return neighboring vertex
     */
    public static <V, E> V getNeighbor(E edge, V currVertex, Graph<V, E> blockGraph) {
        // Either end of the edge may be currVertex; for a self-loop currVertex itself is returned.
        V neighborVertex = blockGraph.getEdgeTarget(edge);
        if (neighborVertex.equals(currVertex)) {
            neighborVertex = blockGraph.getEdgeSource(edge);
        }
        return neighborVertex;
    }

    /**
     * Calculates the angle between two edges of a graph with a common vertex.
     *
     * @param vertex    common vertex
     * @param neighbor1 first neighbor
     * @param neighbor2 second neighbor
     * @return angle between neighbors and common vertex
     */
    public static double calculateEdgePairAngle(Point2D_F64 vertex,
                                                Point2D_F64 neighbor1,
                                                Point2D_F64 neighbor2) {
        Point2D_F64 edge1 = new Point2D_F64(
                neighbor1.x - vertex.x,
                neighbor1.y - vertex.y);

        Point2D_F64 edge2 = new Point2D_F64(
                neighbor2.x - vertex.x,
                neighbor2.y - vertex.y);

        // Result in radians, 0 to pi; e.g. vertex (0,0), neighbors (1,0) and (0,1) give pi/2. The
        // cosine is clamped because rounding can push it past ±1, which would make acos NaN. A
        // neighbor equal to the vertex gives zero length and a NaN result.
        return Math.acos(Math.max(-1.0, Math.min(1.0, (edge1.x * edge2.x + edge1.y * edge2.y) / (edge1.norm() * edge2.norm()))));
    }

    /**
     * Generates all subsets of a list of objects. Returned subsets are not ordered. Empty subset
     * is not included.
     *
     * @param elems elements
     * @param <T>   element type
     * @return Subsets of all elems
     */
    public static <T> List<List<T>> generateSubsets(List<T> elems) {
        int count = elems.size();
        // 2^count bitmasks; e.g. 3 elements give 8 masks and 7 non-empty subsets. count must stay
        // below 31 or the shift overflows.
        int subsetCount = 1 << count;

        List<List<T>> subsets = new ArrayList<List<T>>(subsetCount);

        // bin stands for element of the power set of elements
        // so i.e. for a set with elements {1,2,3} 001 would stand for {1}
        // or 110 for {2,3}
        for (int subsetId = 0b1; subsetId < subsetCount; subsetId++) {
            // Subset id 0 is the empty set, so counting starts at 1.
            List<T> subset = new ArrayList<T>();
            for (int i = 0; i < count; i++) {
                // Bit i set means element i is included, keeping input order inside each subset.
                if ((subsetId & (1 << i)) != 0) {
                    subset.add(elems.get(i));
                }
            }
            subsets.add(subset);
        }

        return subsets;
    }
}
