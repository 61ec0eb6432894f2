/*
 * Data holders filled through plain setters. A result carries a token for the next page and an
 * ordered list of items, and each item holds only string fields. Nothing here checks or parses the
 * values it stores.
 */
package com.pd.td.model;

import java.util.ArrayList;
import java.util.List;

/** A page of online videos (a playlist page or a search page) and its items. */
public final class PlaylistModels {

    public static class PlaylistResult extends com.google.a.a.d_2 {
        /**
         * Null until set.
         */
        public String nextPageToken;
        /**
         * Starts empty; items keep the order in which addItem was called.
         */
        public List<PlaylistItem> items = new ArrayList<PlaylistItem>();

        public void setNextPageToken(String nextPageToken) {
            this.nextPageToken = nextPageToken;
        }

        public void addItem(PlaylistItem item) {
            items.add(item);
        }

        public PlaylistItem getItem(int index) {
            // Out-of-range indexes, including negative ones, return null instead of throwing. E.g.
            // with 3 items, index 3 gives null.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        public static class PlaylistItem {
            public String videoId;
            public String url;
            public String title;
            public String channelTitle;
            public String thumbnailUrl;
            /**
             * Duration and view count are stored as the text received, without parsing.
             */
            public String duration;
            public String viewCount;

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setChannelTitle(String channelTitle) {
                this.channelTitle = channelTitle;
            }

            public void setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public void setViewCount(String viewCount) {
                this.viewCount = viewCount;
            }
        }
    }
}
