/*
 * Serializable record of one video's title, path, parent folder name and path, id, duration and
 * size, filled through setters; size has no setter and is a public field.
 */
package com.tw.pelrarix.adapter;

import java.io.Serializable;

public class VideoItem implements Serializable {
    String title;
    String path;
    String folderName;
    String folderPath;
    String id;
    String duration;
    public String size;

    public String getSize() {
        return size;
    }

    public void setDuration(String d) {
        duration = d;
    }

    public String getDuration() {
        // A null duration comes back as an empty string so rows can display it directly; the other
        // getters return null unchanged.
        if(duration==null){
            return "";
        }else {
            return duration;
        }
    }


    public void setId(String id) {this.id = id;}

    public String getId() { return id; }

    public void setTitle(String title) {this.title = title;}

    public String getTitle() {return title;}

    public void setPath(String path) {this.path = path;}

    public String getPath() {return path;}

    public void setFolderName(String n) {this.folderName = n;}

    public String getFolderName() {return folderName;}

    public void setFolderPath(String p) {this.folderPath = p;}

    public String getFolderPath() {return folderPath;}
}
