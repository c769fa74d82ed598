/*
 * Holds one shared Default whose value is the text "default". The private constructor keeps the
 * holder itself from being created.
 */
package unnamed;

/**
 * Default values of the ad settings.
 */
final class DefaultStrings {
    private DefaultStrings() {
    }

    static final class Default {
        final String defaultValue;

        Default(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    static final Default defaultSlot = new Default("default");
}
