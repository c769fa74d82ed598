package unnamed;

/**
 * Listener a client of FensaniaAd may hand over; the ad code only keeps it.
 */
public interface FensaniaAdListener {
}
