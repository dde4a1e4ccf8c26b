package com.km.natureframes.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Skips null, and ignores any IOException that close throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
