/*
 * Works like the file-backed event queue, but each rolled-over archive is GZIP compressed. The
 * base rollOver obtains its archive stream from openOutputStream, and this class overrides that
 * method.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes rolled over event files GZIP compressed
 */
public final class GzipFileEventQueue extends FileEventQueue {
    public GzipFileEventQueue(Context context, File root, String queueFileName,
            String rollOverDirectoryName) throws IOException {
        super(context, root, queueFileName, rollOverDirectoryName);
    }

    @Override
    public final OutputStream openOutputStream(File file) throws IOException {
        // The GZIP trailer is written only when this stream is closed.
        return new GZIPOutputStream(new FileOutputStream(file));
    }
}
