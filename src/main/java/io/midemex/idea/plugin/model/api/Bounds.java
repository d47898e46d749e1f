/*
 * Keeps a rectangle as four float edges and caches derived values: rounded int edges, float width
 * and height, and int width and height of at least 1. Each setter refreshes its rounded edge and
 * clears the width or height that depends on it, so edges should change only through setters, as
 * the scaling constructor and move do. The intersection methods write the overlapping edges into a
 * caller-supplied Bounds and return an offset, or null when the overlap is unusable.
 */
package io.midemex.idea.plugin.model.api;

public class Bounds {

    private float top;
    private float left;
    private float bottom;
    private float right;
    /**
     * Float.MIN_VALUE is the smallest positive float and marks a size not yet computed; a real
     * size of exactly that value is just recomputed on each call. transient keeps these caches out
     * of Java serialization.
     */
    private transient float width = Float.MIN_VALUE;
    private transient float height = Float.MIN_VALUE;

    /**
     * Integer.MIN_VALUE marks a rounded edge not computed yet; setters fill these eagerly and the
     * getters fill them lazily otherwise.
     */
    private transient int topInt = Integer.MIN_VALUE;
    private transient int leftInt = Integer.MIN_VALUE;
    private transient int bottomInt = Integer.MIN_VALUE;
    private transient int rightInt = Integer.MIN_VALUE;

    private transient int widthInt = Integer.MIN_VALUE;
    private transient int heightInt = Integer.MIN_VALUE;

    public Bounds() {
    }

    public Bounds(Bounds bounds) {
        this(bounds, 1);
    }

    /**
     * Going through the setters keeps every cache in step. Example: top 10, left 5, bottom 30,
     * right 25 at scale 2 becomes 20, 10, 60, 50, with width 40.
     */
    public Bounds(Bounds bounds, float scale) {
        setTop(bounds.top * scale);
        setLeft(bounds.left * scale);
        setBottom(bounds.bottom * scale);
        setRight(bounds.right * scale);
    }

    public Bounds scale(float scale) {
        return new Bounds(this, scale);
    }

    /**
     * Shifts the rectangle so left and top become 0 and its size stays: left 5, top 10, right 25,
     * bottom 30 becomes 0, 0, 20, 20.
     */
    public void moveTo0() {
        move(-getLeft(), -getTop());
    }

    public void move(float dx, float dy) {
        this.setTop(getTop() + dy);
        this.setLeft(getLeft() + dx);
        this.setBottom(getBottom() + dy);
        this.setRight(getRight() + dx);
    }

    public int getTopInt() {
        if (topInt == Integer.MIN_VALUE) {
            topInt = Math.round(getTop());
        }
        return topInt;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
        this.topInt = Math.round(top);
        resetHeight();
    }

    public int getLeftInt() {
        if (leftInt == Integer.MIN_VALUE) {
            leftInt = Math.round(getLeft());
        }
        return leftInt;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
        this.leftInt = Math.round(left);
        resetWidth();
    }

    public int getBottomInt() {
        if (bottomInt == Integer.MIN_VALUE) {
            bottomInt = Math.round(getBottom());
        }
        return bottomInt;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
        this.bottomInt = Math.round(bottom);
        resetHeight();
    }

    public int getRightInt() {
        if (this.rightInt == Integer.MIN_VALUE) {
            rightInt = Math.round(getRight());
        }
        return rightInt;
    }

    public float getRight() {
        return this.right;
    }

    public void setRight(float right) {
        this.right = right;
        this.rightInt = Math.round(right);
        resetWidth();
    }

    public float getWidth() {
        if (width == Float.MIN_VALUE) {
            width = this.getRight() - this.getLeft();
        }
        return width;
    }

    /**
     * Never below 1: a width of 0.3, 0 or a negative span reads as 1 here, while getWidth keeps
     * the raw float.
     */
    public int getWidthInt() {
        if (widthInt == Integer.MIN_VALUE) {
            widthInt = Math.max(1, Math.round(getWidth()));
        }
        return widthInt;
    }

    private void resetWidth() {
        width = Float.MIN_VALUE;
        widthInt = Integer.MIN_VALUE;
    }

    public float getHeight() {
        if (height == Float.MIN_VALUE) {
            height = this.getBottom() - this.getTop();
        }
        return height;
    }

    public int getHeightInt() {
        if (heightInt == Integer.MIN_VALUE) {
            heightInt = Math.max(1, Math.round(getHeight()));
        }
        return heightInt;
    }

    private void resetHeight() {
        height = Float.MIN_VALUE;
        heightInt = Integer.MIN_VALUE;
    }

    /** Magic piece - intersection of two rectangles + some magic vars about intersection types */
    public Bounds getIntersectionBaseIgnoreZeroArea(Bounds bounds, Bounds newBounds) {
        // Runs the same two passes as getIntersectionBase, but also returns the offset when all
        // four edges were found at zero area. Example: this spans 0..10 on both axes and bounds
        // spans 10..20 across and 0..10 down; the overlap is the shared edge x = 10 with width 0,
        // so this returns an offset where getIntersectionBase returns null.
        boolean hasLeft = bounds.updateLeftIntersection(this, newBounds);
        boolean hasRight = bounds.updateRightIntersection(this, newBounds);
        boolean hasTop = bounds.updateTopIntersection(this, newBounds);
        boolean hasBottom = bounds.updateBottomIntersection(this, newBounds);
        Bounds offset = new Bounds();

        if (!hasLeft) {
            offset.setLeft(Math.max(0, this.getLeft() - bounds.getLeft()));
        }
        if (!hasTop) {
            offset.setTop(Math.max(0, this.getTop() - bounds.getTop()));
        }
        hasLeft = hasLeft || this.updateLeftIntersection(bounds, newBounds);
        hasRight = hasRight || this.updateRightIntersection(bounds, newBounds);
        hasTop = hasTop || this.updateTopIntersection(bounds, newBounds);
        hasBottom = hasBottom || this.updateBottomIntersection(bounds, newBounds);
        if (newBounds.getSquarePoints() > 0 || (hasLeft && hasTop && hasBottom && hasRight)) {
            return offset;
        }
        return null;
    }

    /**
     * Magic piece - intersection of two rectangles + some magic vars about intersection types
     *
     * @return null if intersection has no area (no intersection)
     */
    public Bounds getIntersectionBase(Bounds bounds, Bounds newBounds) {
        // The first pass copies the argument's edges that fall inside this, ends included, into
        // newBounds; the second pass fills only still-missing edges with this object's edges that
        // fall inside the argument. Example: this 50..150 and bounds 0..100 on both axes give
        // newBounds 50..100.
        boolean hasLeft = bounds.updateLeftIntersection(this, newBounds);
        boolean hasRight = bounds.updateRightIntersection(this, newBounds);
        boolean hasTop = bounds.updateTopIntersection(this, newBounds);
        boolean hasBottom = bounds.updateBottomIntersection(this, newBounds);
        Bounds offset = new Bounds();
        // The offset uses first-pass results only: when the argument's left edge lies outside
        // this, offset.left is how far this starts to the right of it, clamped at 0, which is 50 -
        // 0 = 50 in the example. The offset's right and bottom stay 0.
        if (!hasLeft) {
            offset.setLeft(Math.max(0, this.getLeft() - bounds.getLeft()));
        }
        if (!hasTop) {
            offset.setTop(Math.max(0, this.getTop() - bounds.getTop()));
        }
        hasLeft = hasLeft || this.updateLeftIntersection(bounds, newBounds);
        hasRight = hasRight || this.updateRightIntersection(bounds, newBounds);
        hasTop = hasTop || this.updateTopIntersection(bounds, newBounds);
        hasBottom = hasBottom || this.updateBottomIntersection(bounds, newBounds);
        // Edges that no pass matched keep whatever newBounds held before; with a new Bounds and
        // disjoint rectangles the area is 0 and null comes back.
        if (newBounds.getSquarePoints() > 0) {
            return offset;
        }
        return null;
    }

    private float getSquarePoints() {
        return this.getWidth() * this.getHeight();
    }

    /**
     * Copies this object's left edge into newBounds when it lies within the argument's horizontal
     * span, ends included; the other three helpers do the same for their own edge against the
     * matching span.
     */
    private boolean updateLeftIntersection(Bounds bounds, Bounds newBounds) {
        if (getLeft() >= bounds.getLeft() && getLeft() <= bounds.getRight()) {
            newBounds.setLeft(left);
            return true;
        }
        return false;
    }

    private boolean updateRightIntersection(Bounds bounds, Bounds newBounds) {
        if (getRight() >= bounds.getLeft() && getRight() <= bounds.getRight()) {
            newBounds.setRight(right);
            return true;
        }
        return false;
    }

    private boolean updateTopIntersection(Bounds bounds, Bounds newBounds) {
        if (getTop() >= bounds.getTop() && getTop() <= bounds.getBottom()) {
            newBounds.setTop(top);
            return true;
        }
        return false;
    }

    private boolean updateBottomIntersection(Bounds bounds, Bounds newBounds) {
        if (getBottom() >= bounds.getTop() && getBottom() <= bounds.getBottom()) {
            newBounds.setBottom(bottom);
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Bounds) {
            Bounds that = (Bounds) obj;

            final float DELTA = 0.0001f;
            // Edges are compared with a 0.0001 tolerance and cached fields are ignored, so a top
            // of 10.00005 equals a top of 10.
            return Math.abs(top - that.top) <= DELTA &&
                    Math.abs(bottom - that.bottom) <= DELTA &&
                    Math.abs(left - that.left) <= DELTA &&
                    Math.abs(right - that.right) <= DELTA;
        }
        return false;
    }

    @Override
    public String toString() {
        return "top: " + top + ", right: " + right + ", bottom: " + bottom + ", left: " + left;
    }

}
