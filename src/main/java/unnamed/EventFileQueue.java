package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Events append to a current queue file. rollOver moves its contents into a separate set of rolled
 * files, which stay until deleteFiles removes them.
 */
public interface EventFileQueue {

    /**
     * Add a new event to the queue.
     */
    public abstract void add(byte[] event) throws IOException;

    /**
     * Returns the size of the queue file in bytes.
     */
    public abstract int getSize();

    /**
     * Roll the contents of this queue over to a new file.
     */
    public abstract void rollOver(String newFileName) throws IOException;

    /**
     * Returns rolled files currently available.
     * Returned files are not removed until deleteFiles is called.
     */
    public abstract List<File> peekRolledFiles();

    /**
     * @return the list of all rolled files
     */
    public abstract List<File> getAllRolledFiles();

    /**
     * Deletes the given files from the file system.
     */
    public abstract void deleteFiles(List<File> files);

    /**
     * Delete the current queue. Note that all files rolled over are not affected.
     */
    public abstract void delete();

    /**
     * Checks whether the queue is empty.
     */
    public abstract boolean isEmpty();

    /**
     * Return true if event of size eventSize fits in this queue. False otherwise
     */
    public abstract boolean wouldFit(int eventSize, int maximumSizeBytes);
}
