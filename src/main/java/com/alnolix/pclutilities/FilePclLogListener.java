package com.alnolix.pclutilities;

import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Appends each PCL log event to the file at mPath, one line each, while a path is set.
 */
class FilePclLogListener {

    protected final AtomicReference<String> mPath = new AtomicReference<>();

    public void onLogEvent(PclLog.Log log) {
        final String path = mPath.get();
        if (path == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(log + "\n");
        } catch (IOException e) {
            android.util.Log.e("FilePclLogListener", e.getMessage(), e);
        }
    }

    void remove() {
        mPath.set(null);
    }
}
