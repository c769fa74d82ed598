/*
 * Enum with the single constant UNKNOWN, id 0; from maps any string, null included, to it.
 */
package unnamed;

/**
 * Where the app was installed from, sent as its id with the settings request.
 */
public enum SourceType {
    UNKNOWN(0);

    public final int id;

    SourceType(int id) {
        this.id = id;
    }

    /** No source is told apart here: every value gives UNKNOWN. */
    public static SourceType from(String value) {
        return UNKNOWN;
    }
}
