/*
 * Holds a folder's name, path and video list; two folders count as equal when their paths match
 * ignoring case.
 */
package com.tw.pelrarix.adapter;

import java.util.ArrayList;

public class Folder {
    public ArrayList<VideoItem> videos;
    String name;
    String path;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path is compared; the name and videos play no part.
        return (o instanceof Folder) && this.path.equalsIgnoreCase(((Folder) o).getPath());
    }
}
