package com.veldavan.toyger.base.doc.algorithm;

/**
 * The detector's state for a frame and which of the document's four borders it found.
 */
public class State {
    public int state;
    public boolean left;
    public boolean top;
    public boolean right;
    public boolean bottom;

    public State(int state, boolean left, boolean top, boolean right, boolean bottom) {
        this.state = state;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getState() {
        return state;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isBottom() {
        return bottom;
    }
}
