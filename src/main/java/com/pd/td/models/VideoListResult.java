/*
 * Mutable holder, filled field by field, that pairs the paging numbers with one PlaylistResult.
 */
package com.pd.td.models;

import com.pd.td.model.PlaylistModels.PlaylistResult;

/** One page of a video search: the number of pages, the page size and the page's videos. */
public class VideoListResult {
    public int totalCount;
    public int resultsPerPage;
    public PlaylistResult result;
}
