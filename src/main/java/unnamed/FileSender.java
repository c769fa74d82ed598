/*
 * Sends a list of files and returns a boolean outcome.
 */
package unnamed;

import java.io.File;
import java.util.List;

public interface FileSender {
	boolean send(List<File> files);
}
