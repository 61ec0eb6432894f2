/*
 * Holds one result type whose page count setter stores the value in the public totalCount field.
 */
package com.pd.td.model;

/** A playlist's size in pages. */
public final class PageCountModels {

    public static class PageCountResult extends com.google.a.a.d_2 {
        public int totalCount;

        public void setPageCount(int pageCount) {
            totalCount = pageCount;
        }
    }
}
