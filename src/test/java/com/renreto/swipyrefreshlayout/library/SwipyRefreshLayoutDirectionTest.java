/*
 * Checks SwipyRefreshLayoutDirection.getFromInt: codes 0, 1 and 2 map to TOP, BOTTOM and BOTH, and
 * an unlisted code such as -7 falls back to BOTH rather than throwing or giving null.
 */
package com.renreto.swipyrefreshlayout.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SwipyRefreshLayoutDirectionTest {

    @Test
    public void codesMapToDirectionsAndUnknownOnesToBoth() {
        assertEquals(SwipyRefreshLayoutDirection.TOP, SwipyRefreshLayoutDirection.getFromInt(0));
        assertEquals(SwipyRefreshLayoutDirection.BOTTOM, SwipyRefreshLayoutDirection.getFromInt(1));
        assertEquals(SwipyRefreshLayoutDirection.BOTH, SwipyRefreshLayoutDirection.getFromInt(2));
        assertEquals(SwipyRefreshLayoutDirection.BOTH, SwipyRefreshLayoutDirection.getFromInt(-7));
    }
}
