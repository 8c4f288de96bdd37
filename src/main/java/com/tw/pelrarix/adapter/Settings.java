/*
 * Holds two process-wide static values: a flag that starts true and a folder index that starts at
 * 0.
 */
package com.tw.pelrarix.adapter;

public class Settings {
    public static boolean enabled =true;
    public static int folderPosition = 0;
}
