/*
 * Defines a unit of preload work: an id and type that together form its key, and a fetch whose
 * Boolean result RealPreloadTask maps to success or failure.
 */
package com.elnoren.mobile.webapp.preload;

public interface PreloadTask {

    enum PreloadType {
        NOTE(1);

        private int value;

        PreloadType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    String getId();

    PreloadType getType();

    Boolean getData();

    int compareWith(PreloadTask preloadTask);
}
