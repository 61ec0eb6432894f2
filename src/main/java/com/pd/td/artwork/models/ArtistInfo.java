/*
 * Plain holder for an artist's name and images; the image list starts empty rather than null.
 */
package com.pd.td.artwork.models;

import java.util.ArrayList;
import java.util.List;

/** An artist's pictures, smallest first. */
public class ArtistInfo {
    public String name;
    public List<Image> images = new ArrayList<Image>();

    public static class Image {
        public String size;
        public String url;
    }
}
