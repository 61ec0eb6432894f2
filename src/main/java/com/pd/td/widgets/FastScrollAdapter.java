package com.pd.td.widgets;

/**
 * Implemented by list adapters that give FastScroller the bubble text of a row.
 */
public interface FastScrollAdapter {
    String getSectionTitle(int position);
}
