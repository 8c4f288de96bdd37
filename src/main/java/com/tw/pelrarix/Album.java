package com.tw.pelrarix;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the media store's audio; the lists hold its tracks in the same order.
 */
public class Album {
    public String name;
    /**
     * Null when the media store has no art for the album.
     */
    public String albumArtPath;
    public List<String> trackNames = new ArrayList<>();
    public List<String> artistNames = new ArrayList<>();
    public List<String> trackPaths = new ArrayList<>();
}
