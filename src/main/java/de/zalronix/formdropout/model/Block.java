package de.zalronix.formdropout.model;

import com.google.common.base.Objects;
import com.google.common.primitives.Ints;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point2D_I32;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An immutable bounding-box with distinct properties and comparison methods for arrangement in
 * various data structures.
 */
public final class Block implements Comparable<Block>, Serializable {

    private static final long serialVersionUID = 2518750439922378549L;
    private Point2D_I32 upperLeft;
    private Point2D_I32 lowerRight;

    /**
     * The private constructor can only be used internally by the described factory methods. Values
     * must be validated prior to this method&#39;s invocation.
     * 
     * @param x0
     *            Same as in factory methods.
     * @param y0
     *            Same as in factory methods.
     * @param x1
     *            Same as in factory methods.
     * @param y1
     *            Same as in factory methods.
     */
    private Block(final int x0, final int y0, final int x1, final int y1) {
        // Sorting the corners lets callers pass opposite corners in any order. Every Block keeps
        // upperLeft <= lowerRight on both axes.
        upperLeft = new Point2D_I32(Math.min(x0, x1), Math.min(y0, y1));
        lowerRight = new Point2D_I32(Math.max(x0, x1), Math.max(y0, y1));
    }

    /**
     * Factory method, creates a new {@link Block} instance. Coordinates can be set in any order;
     * the upper left and lower right corners are derived from them.
     * 
     * @param x0
     *            X coordinate. Must be greater or equal to zero.
     * @param y0
     *            Y coordinate. Must be greater or equal to zero.
     * @param x1
     *            X coordinate. Must be greater or equal to zero.
     * @param y1
     *            Y coordinate. Must be greater or equal to zero.
     * @return new Block instance.
     * @throws IllegalArgumentException
     *             if any of the given coordinates is less than zero.
     */
    public static Block create(final int x0, final int y0, final int x1, final int y1) {
        // Only negative coordinates are rejected. x0 == x1 or y0 == y1 is valid and yields a block
        // one pixel wide or high.
        if (x0 < 0 || x1 < 0 || y0 < 0 || y1 < 0) {
            throw new IllegalArgumentException("Coordinates must be greater than or equal to zero.");
        }

        return new Block(x0, y0, x1, y1);
    }

    /**
     * Factory method. Creates a new block where y0 and y1 are equal, i.e. a horizontal line as
     * block.
     * 
     * @param x0
     *            x start
     * @param x1
     *            x end
     * @param y
     *            y value for this line
     * @return A line-like shaped Block
     */
    public static Block create(final int x0, final int x1, final int y) {
        // The argument order differs from the four-argument factory: x0, x1, then the shared y.
        return create(x0, y, x1, y);
    }

    /**
     * The centroid uses the inclusive width and height. Example: (10,20)/(13,21) has width 4 and
     * height 2, giving (12.0, 21.0).
     */
    public Point2D_F64 calculateCentroid() {
        return new Point2D_F64(upperLeft.x + (double) (width()) / 2, upperLeft.y
            + (double) (height()) / 2);
    }

    /**
     * Creates a new Block instance that&#39;s the union of both input Blocks: This method should be
     * externally checked for intersection or adjacency using
     * {@link de.zalronix.formdropout.model.Block#intersects}. Otherwise an
     * IllegalArgumentException is thrown.
     * 
     * @param merge
     *            The block to merge with this one.
     * @return a merged block.
     * @throws IllegalArgumentException
     *             if the blocks do not intersect / are not next to each other.
     */
    public Block merge(final Block merge) {

        // intersects also accepts blocks that merely touch, so neighbours sharing an edge can be
        // merged.
        if (!intersects(merge)) {
            throw new IllegalArgumentException("can't merge not adjacent blocks");
        }

        final int minX = Math.min(upperLeft.x, merge.upperLeft.x);
        final int minY = Math.min(upperLeft.y, merge.upperLeft.y);
        final int maxX = Math.max(lowerRight.x, merge.lowerRight.x);
        final int maxY = Math.max(lowerRight.y, merge.lowerRight.y);

        // Both inputs already hold non-negative corners, so the check in create cannot fail here.
        return Block.create(minX, minY, maxX, maxY);
    }

    /**
     * Determines whether this {@link de.zalronix.formdropout.model.Block} intersects with or is
     * adjacent to another.
     * @param block A block with coordinates to compare with this ones.
     * @return true if the other {@link de.zalronix.formdropout.model.Block} intersects with this one.
     */
    public boolean intersects(final Block block) {
        // The +1 and -1 widen the test by one pixel, so blocks with no gap between them count as
        // intersecting, diagonally touching ones included. Example: (0,0)/(4,4) and (5,0)/(9,4)
        // intersect, but (6,0)/(9,4) does not.
        return block.upperLeft.x <= lowerRight.x + 1 && upperLeft.x - 1 <= block.lowerRight.x
                && block.upperLeft.y <= lowerRight.y + 1 && upperLeft.y - 1 <= block.lowerRight.y;
    }

    public int area() {
        return width() * height();
    }

    public int width() {
        // Both corners are inclusive, so a single-pixel block has width 1. The value is never
        // below 1 unless the subtraction overflows.
        return lowerRight.x - upperLeft.x + 1;
    }

    public int height() {
        return lowerRight.y - upperLeft.y + 1;
    }

    public Point2D_I32 getLowerRight() {
        return lowerRight;
    }

    public Point2D_I32 getUpperLeft() {
        return upperLeft;
    }

    /**
     * Calculates the euclidean distance of two blocks using their centroid.
     * 
     * @param other
     *            the other block.
     * @return euclidean distance between this and the other block.
     */
    public double distance(final Block other) {
        // This measures between centroids, not nearest edges, so touching blocks still have a
        // positive distance. Example: (0,0)/(1,1) and (2,0)/(3,1) are 2.0 apart.
        return this.calculateCentroid().distance(other.calculateCentroid());
    }

    @Override
    public int compareTo(final Block o) {
        int result = Ints.compare(upperLeft.x, o.upperLeft.x);
        if (result == 0) {
            return Ints.compare(upperLeft.y, o.upperLeft.y);
        }
        else
            return result;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(lowerRight.x, lowerRight.y, upperLeft.x, upperLeft.y);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }
        Block other = (Block) obj;
        if (lowerRight.x != other.lowerRight.x || lowerRight.y != other.lowerRight.y) {
            return false;
        }

        if (upperLeft.x != other.upperLeft.x || upperLeft.y != other.upperLeft.y) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "(" + upperLeft.x + "," + upperLeft.y + "/" + lowerRight.x + "," + lowerRight.y + ")";
    }

    /**
     * Determines whether this block contains another in its own area/range.
     * 
     * @param other
     *            Possibly smaller block.
     * @return whether this block&#39;s whole range contain the other one.
     */
    public boolean contains(final Block other) {
        int localWidth = this.width();
        int localHeight = this.height();
        int otherWidth = other.width();
        int otherHeight = other.height();
        // Inclusive widths and heights are at least 1, so a negative value here can only come from
        // int overflow in width() or height(), e.g. upperLeft.x 0 with lowerRight.x
        // Integer.MAX_VALUE.
        if ((localWidth | localHeight | otherWidth | otherHeight) < 0) {
            // At least one of the dimensions is negative...
            return false;
        }
        // Note: if any dimension is zero, tests below must return false...
        if (other.getUpperLeft().x < this.upperLeft.x
            || other.getUpperLeft().y < this.upperLeft.y) {
            return false;
        }
        // From here localWidth and otherWidth hold exclusive right edges (lowerRight.x + 1), which
        // may overflow. The branches below compare them with that overflow in mind.
        localWidth += this.upperLeft.x;
        otherWidth += other.getUpperLeft().x;
        if (otherWidth <= other.getUpperLeft().x) {
            // X+W overflowed or W was zero, return false if...
            // either original w or X was zero or
            // x+w did not overflow or
            // the overflowed x+w is smaller than the overflowed x or equal to
            // it depending on whether W was zero
            if (localWidth >= this.upperLeft.x || otherWidth > localWidth) {
                return false;
            }
        } else {
            // X+W did not overflow and W was not zero, return false if...
            // original w or X was zero or
            // x+w did not overflow or
            // the overflowed x+w is smaller than the overflowed x
            if (localWidth >= this.upperLeft.x && otherWidth > localWidth) {
                return false;
            }
        }
        // This is the same exclusive-edge check as for x, applied to the bottom edges.
        localHeight += this.upperLeft.y;
        otherHeight += other.getUpperLeft().y;
        if (otherHeight <= other.getUpperLeft().y) {
            // Y+H overflowed or H was zero, return false if...
            // either original h or Y was zero or
            // y+h did not overflow or
            // the overflowed y+h is smaller than the overflowed y or equal to
            // it depending on whether H was zero
            if (localHeight >= this.upperLeft.y || otherHeight > localHeight) {
                return false;
            }
        } else {
            // Y+H did not overflow and H was not zero, return false if...
            // original h or Y was zero or
            // y+h did not overflow or
            // the overflowed y+h is smaller than the overflowed y
            if (localHeight >= this.upperLeft.y && otherHeight > localHeight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Custom serialization method - implemented for Java serialization in order to reliably persist
     * and reconstruct Block items used in reference graphs.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        // readObject must read these four ints back in exactly this order.
        stream.writeInt(upperLeft.x);
        stream.writeInt(upperLeft.y);
        stream.writeInt(lowerRight.x);
        stream.writeInt(lowerRight.y);
    }

    /**
     * Custom deserialization method - implemented for Java serialization in order to reliably
     * persist and reconstruct Block items used in reference graphs.
     */
    private void readObject(final ObjectInputStream stream) throws IOException {
        // The stream carries only the four ints written by writeObject, so both points are rebuilt
        // here in the same order.
        if (upperLeft == null) {
            upperLeft = new Point2D_I32();
        }
        upperLeft.x = stream.readInt();
        upperLeft.y = stream.readInt();

        if (lowerRight == null) {
            lowerRight = new Point2D_I32();
        }
        lowerRight.x = stream.readInt();
        lowerRight.y = stream.readInt();
    }

    /**
     * 
     * @return true if this block is considered vertical, i.e. when <code>width &le; height</code>
     */
    public boolean isVertical() {
        // A square block counts as vertical.
        return width() <= height();
    }
}
