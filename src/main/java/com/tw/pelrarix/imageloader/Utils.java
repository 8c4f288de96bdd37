/*
 * Copies an input stream to an output stream in 1024-byte chunks until end of stream, printing any
 * exception instead of throwing; neither stream is closed here.
 */
package com.tw.pelrarix.imageloader;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = is.read(buffer, 0, buffer.length);
                if (read != -1) {
                    os.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
