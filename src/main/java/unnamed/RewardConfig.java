/*
 * Immutable reward settings. build() copies the Builder's package-visible fields into final
 * fields; fields never set give null name and type and zero amount and timeout.
 */
package unnamed;

@KeepAnnotation
public final class RewardConfig {

    public final String name;
    public final String type;
    public final int amount;
    public final long timeout;

    private RewardConfig(Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.amount = builder.amount;
        this.timeout = builder.timeout;
    }

    public static final class Builder {

        String name;
        String type;
        int amount;
        long timeout;

        public final RewardConfig build() {
            return new RewardConfig(this);
        }
    }
}
