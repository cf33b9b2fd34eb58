package de.zalronix.formdropout.supervised;

import com.google.common.primitives.Doubles;

import de.zalronix.formdropout.model.Block;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jgrapht.graph.DefaultEdge;

/**
 * A block extended with features.
 */
public final class BlockFeatures implements Serializable, Comparable<BlockFeatures> {

    private static final long serialVersionUID = 1009015239428265761L;

    /** A pair of {@link DefaultEdge} and their angle. */
    public static class AngledEdgePair implements Serializable {

        private static final long serialVersionUID = -2969767409530151571L;

        private final DefaultEdge edge1;
        private final DefaultEdge edge2;
        private final double angle;

        /**
         * A pair of edges with the angle between them.
         * @param edge1 The first edge.
         * @param edge2 The second edge.
         * @param angle The angle between the edges.
         */
        public AngledEdgePair(DefaultEdge edge1, DefaultEdge edge2, double angle) {
            this.edge1 = edge1;
            this.edge2 = edge2;
            this.angle = angle;
        }

        /**
         * @return The first edge.
         */
        public DefaultEdge getEdge1() {
            return edge1;
        }

        /**
         * @return The second edge.
         */
        public DefaultEdge getEdge2() {
            return edge2;
        }

        /**
         * @return The angle between the two edges.
         */
        public double getAngle() {
            return angle;
        }

        @Override
        public String toString() {
            return String.format("AngledEdgePair(%s -- %s)", edge1, edge2);
        }

    }

    private final Block block;
    private final List<Double> numericalFeatures;
    private final List<Boolean> booleanFeatures;
    /**
     * Not final: setEdgeAngles replaces the whole list.
     */
    private List<AngledEdgePair> edgeAngles;

    /**
     * Add a list of numeric feature values to the feature list. All values added here will serve as numeric feature values.
     * @param newFeatures The feature values to be added.
     */
    public void addNumericalFeatures(List<Double> newFeatures) {
        numericalFeatures.addAll(newFeatures);
    }

    /**
     * Add a list of boolean feature values to the boolean feature list. All values added here will serve as boolean feature values.
     * @param newFeatures The feature values to be added.
     */
    public void addBooleanFeatures(List<Boolean> newFeatures) {
        booleanFeatures.addAll(newFeatures);
    }

    /**
     * Set a list of {@link AngledEdgePair}.
     * @param edgeAngles The {@link AngledEdgePair} list of this block.
     */
    public void setEdgeAngles(List<AngledEdgePair> edgeAngles) {
        // The given list is stored as is, and a null is accepted, so getEdgeAngles then returns
        // null.
        this.edgeAngles = edgeAngles;
    }

    /**
     * Get the bounding block that is the base of all the features.
     * @return The underlying {@link Block}.
     */
    public Block getBlock() {
        return block;
    }

    /**
     * The returned hash code is the one from the underlying {@link Block}.
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // hashCode, equals and compareTo all go by the block alone. Two instances on equal blocks
        // count as the same key in sets and maps, whatever their features.
        return block.hashCode();
    }

    /**
     * Checks whether the underlying blocks are equal.
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this check is the same as an instanceof test.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BlockFeatures other = (BlockFeatures) obj;
        return block.equals(other.block);
    }

    /**
     * Get an immutable list of featurevalues. This is the so-called "bag".
     * @return A non-null {@link List} of numeric features.
     */
    public List<Double> getNumericalFeatures() {
        // This is a read-only view, not a copy: later addNumericalFeatures calls show through it.
        return Collections.unmodifiableList(numericalFeatures);
    }

    /**
     * Get the values of the numerical bag features as a double array.
     * @return The double{@code []} of the numeric features.
     */
    public double[] getNumericalFeaturesArray() {
        // This is a fresh array, a snapshot at the time of the call; a null element makes Guava's
        // toArray throw.
        return Doubles.toArray(numericalFeatures);
    }

    /**
     * Returns a list of boolean features.
     * @return An immutable {@link List} with all boolean features of this block.
     */
    public List<Boolean> getBooleanFeatures() {
        return Collections.unmodifiableList(booleanFeatures);
    }

    /**
     * Get all {@link AngledEdgePair} of the block.
     * @return A list with all {@link AngledEdgePair}.
     */
    public List<AngledEdgePair> getEdgeAngles() {
        // Unlike the other getters, this returns the stored list itself, so changes made by the
        // caller show in this object.
        return edgeAngles;
    }

    /**
     * Builds a new block feature with an underlying {@link Block}.
     * @param block The block on which the features are built.
     */
    private BlockFeatures(Block block) {
        // Rejecting null here means hashCode, equals and compareTo never meet a null block.
        if (block == null) {
            throw new NullPointerException("Block must not be null.");
        }
        this.block = block;
        this.numericalFeatures = new ArrayList<>(0);
        this.booleanFeatures = new ArrayList<>(0);
        this.edgeAngles = new ArrayList<>(0);
    }

    /**
     * Create a new {@link BlockFeatures} on a base {@link Block}.
     * @param block The block on which the features are built.
     * @return The new {@link BlockFeatures}.
     */
    public static BlockFeatures create(Block block) {
        return new BlockFeatures(block);
    }

    @Override
    public String toString() {
        // Edge angles are left out of the text.
        return "BlockFeatures(" + "block=" + block + " numericFeatures=" + numericalFeatures
                + " booleanFeatures=" + booleanFeatures + ")";
    }

    @Override
    public int compareTo(BlockFeatures o) {
        return getBlock().compareTo(o.getBlock());
    }

    /**
     * Delegates to {@link Block#isVertical()}.
     * @return {@literal true} if this {@link BlockFeatures} is vertical or {@literal false} if not.
     */
    public boolean isVertical() {
        return getBlock().isVertical();
    }

}
