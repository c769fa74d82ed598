/*
 * Turns a value into bytes, and I/O failures propagate to the caller.
 */
package unnamed;

import java.io.IOException;

public interface Serializer<T> {
	byte[] toBytes(T content) throws IOException;
}
