/*
 * Holds one deck entry as parsed by DeckList and writes it back in the same comma field order.
 */
package unnamed;

public class DeckRecord {
    private static final String TAG = DeckRecord.class.getSimpleName();

    public static int defaultCount = 3;

    public String label = "";
    String key = "";
    long updatedAt = 0;
    String[] leftValues = {"", "", ""};
    String[] rightValues = {"", "", ""};
    String[]      counts = {"0", "0", "0"};
    int count = 3;
    String info = "";
    String extra = "";
    String status = "0";
    String version = "0";

    public MatchKey deckInfo = null;

    boolean debug = false;

    /**
     * Needs count of at most 3, the array lengths, and a non-null deckInfo; with count 3 the line
     * has 19 fields, and the trailing "0" is one that DeckList does not read.
     */
    @Override
    public String toString() {
        String out = "";
        out += key   + ",";
        out += label + ",";
        out += count + ",";
        for(int i=0; i < count; ++i) {
            out += leftValues[i]+ ",";
        }
        for(int i=0; i < count; ++i) {
            out += rightValues[i]+ ",";
        }
        out += info + ",";
        out += extra + ",";
        out += deckInfo.toString() + ",";
        for(int i=0; i < count; ++i) {
            String val = counts[i];
            out += DeviceUtils.encodeString(val) + ",";
        }
        out += updatedAt + ",";
        out += status + ",";
        out += version + ",";
        out += "0";
        return out;
    }
}
