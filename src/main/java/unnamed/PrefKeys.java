package unnamed;

public final class PrefKeys {
    /**
     * Intent extra key for the device address. The field is not final, so it can be reassigned at
     * runtime.
     */
    public static String DEVICE_ADDRESS_KEY = "device_address";
}
