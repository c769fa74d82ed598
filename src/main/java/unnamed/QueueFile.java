/*
 * Appends length-prefixed records to a file and tracks its size in bytes, counting content already
 * present when it is opened. Each add writes the count as a big-endian 4-byte int, then the bytes,
 * then flushes, so usedBytes grows by 4 plus the count.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File that events are appended to, each as a 4-byte length followed by its bytes (see
 * FileEventQueue.wouldFit). An existing file is continued.
 */
class QueueFile {

    private final DataOutputStream out;
    private int usedBytes;

    QueueFile(File file) throws IOException {
        usedBytes = (int) file.length();
        out = new DataOutputStream(new FileOutputStream(file, true));
    }

    void add(byte[] data, int count) throws IOException {
        out.writeInt(count);
        out.write(data, 0, count);
        out.flush();
        // A 10-byte record adds 14: four for the length and ten for the data.
        usedBytes += Integer.BYTES + count;
    }

    int usedBytes() {
        return usedBytes;
    }

    boolean isEmpty() {
        return usedBytes == 0;
    }

    void close() throws IOException {
        out.close();
    }
}
