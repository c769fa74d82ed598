package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements a queue-like object that is backed by a file.
 * This class is not thread-safe.
 */
public class FileEventQueue implements EventFileQueue {

    // Common directory where this queue should live.
    private final File directory;

    // The queue backing this file.
    private final File queueFile;
    /**
     * Replaced after each roll over, because rollOver closes the old QueueFile first.
     */
    private QueueFile queue;

    // Directory used to store all rolled over data.
    private final String directoryName;
    private File rolledDirectory;

    private final Context context;

    /**
     * Create a new FileEventQueue.
     */
    public FileEventQueue(Context context, File root, String queueFileName,
            String rollOverDirectoryName) throws IOException {
        this.context = context;
        this.directory = root;
        this.directoryName = rollOverDirectoryName;
        this.queueFile = new File(directory, queueFileName);
        this.queue = new QueueFile(queueFile);

        // Create the place where we will store archive files.
        this.rolledDirectory = new File(directory, directoryName);
        // Created up front so rolled files can later be written into it and listed from it.
        if (!rolledDirectory.exists()) {
            rolledDirectory.mkdirs();
        }
    }

    /**
     * Add a new event to the queue.
     */
    public final void add(byte[] event) throws IOException {
        // The whole array is written as a single entry.
        queue.add(event, event.length);
    }

    /**
     * Returns the size of the queue file in bytes.
     */
    public final int getSize() {
        return queue.usedBytes();
    }

    /**
     * Roll the contents of this queue over to a new file.
     */
    public final void rollOver(String newFileName) throws IOException {
        // Close the file, so that we can read it from disk.
        queue.close();

        File toArchive = queueFile;
        // FileOutputStream truncates, so an existing rolled file with this name is overwritten.
        File archiveFile = new File(rolledDirectory, newFileName);

        // Copy the contents of the queue to an archive file, and write it to disk
        FileInputStream in = null;
        OutputStream out = null;
        // The finally block closes both streams and reopens the queue. The queue file is deleted
        // only after the copy succeeded, so a failed copy keeps the queued events for a later
        // roll over.
        boolean copied = false;
        try {
            in = new FileInputStream(toArchive);
            // Subclasses choose the archive format here; GzipFileEventQueue compresses.
            out = openOutputStream(archiveFile);
            DeviceInfo.copyStream(in, out, new byte[1024]);
            copied = true;
        } finally {
            DeviceInfo.closeQuietly(in);
            DeviceInfo.closeQuietly(out);

            // delete old queueFile contents, or the part of an archive that a failed copy wrote
            if (copied) {
                toArchive.delete();
            } else {
                archiveFile.delete();
            }

            // Re-open the queue on the cleared queue file, or on the kept one
            queue = new QueueFile(queueFile);
        }
    }

    /**
     * Get OutputStream for new archive file
     */
    public OutputStream openOutputStream(File file) throws IOException {
       // Writes the bytes unchanged; subclasses override this to transform archived data.
       return new FileOutputStream(file);
    }


    /**
     * Returns rolled files currently available.
     * Returned files are not removed until deleteFiles is called.
     */
    public final List<File> peekRolledFiles() {
        // The result has zero or one entry, and which file depends on listFiles order.
        List<File> rolledFiles = new ArrayList<File>();
        File[] files = rolledDirectory.listFiles();

        // Get the rolled files in a best effort manner. No sorting is necessary.
        // Stop after the first file.
        for (File file : files) {
            rolledFiles.add(file);
            if (rolledFiles.size() > 0) {
                break;
            }
        }

        return rolledFiles;
    }

    /**
     * Deletes the given files from the file system.
     */
    public final void deleteFiles(List<File> files) {
        for (File currentFile : files) {
            String.format("deleting sent analytics file %s", currentFile.getName());
            DeviceInfo.isLoggingEnabled(context);
            // File.delete reports failure only through its return value, which is ignored here.
            currentFile.delete();
        }
    }

    /**
     * @return the list of all rolled files
     */
    public final List<File> getAllRolledFiles() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(rolledDirectory.listFiles());
    }

    /**
     * Delete the current queue. Note that all files rolled over are not affected.
     */
    public final void delete() {
        try {
            // A close failure is ignored so the queue file is still deleted.
            queue.close();
        } catch (IOException e) {}

        // Delete the queue file.
        queueFile.delete();
    }

    /**
     * Checks whether the queue is empty.
     */
    public final boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Return true if event of size eventSize fits in this queue. False otherwise
     */
    public final boolean wouldFit(int eventSize, int maximumRolledFileSizeBytes) {
        // Reserves 4 bytes per event on top of its data. With 100 bytes used, a 50-byte event
        // needs a limit of at least 154.
        return (queue.usedBytes() + Integer.BYTES + eventSize) <= maximumRolledFileSizeBytes;
    }
}
