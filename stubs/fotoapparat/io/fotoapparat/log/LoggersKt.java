/* Stand-in for Fotoapparat (not served by any registry): the loggers that CameraActivity passes. */
package io.fotoapparat.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LoggersKt {
    private LoggersKt() {
    }

    public static Logger logcat() {
        return new Logger() {
            @Override
            public void log(String message) {
                Log.d("Fotoapparat", message);
            }
        };
    }

    /** Appends each message as a line to fotoapparat.log in the app's external files dir. */
    public static Logger fileLogger(Context context) {
        final File file = new File(context.getExternalFilesDir(null), "fotoapparat.log");
        return new Logger() {
            @Override
            public void log(String message) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(message + "\n");
                } catch (IOException e) {
                    Log.w("Fotoapparat", "Couldn't write the log file", e);
                }
            }
        };
    }

    public static Logger loggers(final Logger... loggers) {
        return new Logger() {
            @Override
            public void log(String message) {
                for (Logger logger : loggers) {
                    logger.log(message);
                }
            }
        };
    }
}
