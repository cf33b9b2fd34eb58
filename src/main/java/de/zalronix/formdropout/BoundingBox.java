package de.zalronix.formdropout;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

import net.jcip.annotations.Immutable;

/**
 * An immutable region of interest on one page of a form: the page index and the rectangle from
 * the upper left corner (x0, y0) to the exclusive ends x1 and y1.<br>
 * Boxes with equal values are equal, so a box handed in again for dropout finds the reference
 * graph trained with an equal one.
 */
@Immutable
public final class BoundingBox implements Serializable {

    private static final long serialVersionUID = 4619283736204512873L;

    private final int page;
    private final int x0;
    private final int y0;
    private final int x1;
    private final int y1;

    /**
     * Creates a new bounding box.
     * 
     * @param page
     *            the index of the page in the image array given to train or dropout.
     * @param x0
     *            left x coordinate (inclusive).
     * @param y0
     *            upper y coordinate (inclusive).
     * @param x1
     *            right x coordinate (exclusive).
     * @param y1
     *            lower y coordinate (exclusive).
     */
    public BoundingBox(final int page, final int x0, final int y0, final int x1, final int y1) {
        this.page = page;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * @return the index of the page this box lies on.
     */
    public int getPage() {
        return page;
    }

    /**
     * @return the left x coordinate (inclusive).
     */
    public int getX0() {
        return x0;
    }

    /**
     * @return the upper y coordinate (inclusive).
     */
    public int getY0() {
        return y0;
    }

    /**
     * @return the right x coordinate (exclusive).
     */
    public int getX1() {
        return x1;
    }

    /**
     * @return the lower y coordinate (exclusive).
     */
    public int getY1() {
        return y1;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(page, x0, y0, x1, y1);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BoundingBox other = (BoundingBox) obj;
        return page == other.page && x0 == other.x0 && y0 == other.y0 && x1 == other.x1 && y1 == other.y1;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("page", page).add("x0", x0).add("y0", y0)
            .add("x1", x1).add("y1", y1).toString();
    }
}
