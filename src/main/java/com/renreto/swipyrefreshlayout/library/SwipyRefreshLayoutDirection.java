package com.renreto.swipyrefreshlayout.library;

/**
 * The direction in which the pull gesture must be done to trigger the refresh.
 */
public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);
    /**
     * Codes must stay distinct; getFromInt returns the first match.
     */
    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        this.mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        // Unknown values, including negatives, fall back to BOTH instead of throwing.
        return BOTH;
    }
}
