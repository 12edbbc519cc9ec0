/* Stand-in for Fotoapparat (not served by any registry): where the camera's messages go. */
package io.fotoapparat.log;

public interface Logger {
    void log(String message);
}
