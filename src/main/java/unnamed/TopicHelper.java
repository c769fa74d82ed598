/*
 * Returns the sender id itself as the topic, unchanged, null included.
 */
package unnamed;

/**
 * Stands in for the Play services helper that names the upstream destination of a sender.
 */
public class TopicHelper {
    public static String topicFor(String senderId) {
        return senderId;
    }
}
