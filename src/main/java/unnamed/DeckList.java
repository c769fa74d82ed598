/*
 * Parses newline-separated, comma-delimited records into DeckRecord entries and keeps them in file
 * order. It supports lookup by key and moving a record to the front, and toString writes the
 * entries back one per line in the form DeckRecord produces.
 */
package unnamed;

import java.util.ArrayList;

public class DeckList {
    private static final String TAG = DeckList.class.getSimpleName();

    public ArrayList<DeckRecord> entries = null;
    private int maxEntries = 15;

    /**
     * Every line is parsed in order; a field that fails to parse does not abort the rest of the
     * data.
     */
    public DeckList(String data) {
        entries = new ArrayList<DeckRecord>();

        String [] values = data.split("\n");
        int added = 0;
        for(String part: values) {
            DeckRecord entry = new DeckRecord();

            if(entry.debug) {
                String log = "fromString: data=[" + part + "]";
            }
            // Field order: key, label, count, three left values, three right values, info, extra,
            // match key, three encoded counts, timestamp, status, version.
            String [] fields = part.split("\\,");
            if(fields.length > 1) {
                try {
                    entry.key   = fields[0];
                    entry.label = fields[1];
                    entry.count = Integer.parseInt(fields[2]);
                    // Each split yields three "0_0_0_0" strings, and the first three are then
                    // replaced by the fields.
                    entry.leftValues  = "0_0_0_0.0_0_0_0.0_0_0_0".split("\\.");
                    entry.rightValues = "0_0_0_0.0_0_0_0.0_0_0_0".split("\\.");
                    entry.leftValues[0] = fields[3];
                    entry.leftValues[1] = fields[4];
                    entry.leftValues[2] = fields[5];
                    entry.rightValues[0] = fields[6];
                    entry.rightValues[1] = fields[7];
                    entry.rightValues[2] = fields[8];
                    entry.info = fields[9];
                    entry.extra = fields[10];
                    entry.deckInfo = new MatchKey(fields[11]);
                    entry.counts[0] = DeviceUtils.decodeString(fields[12]);
                    entry.counts[1] = DeviceUtils.decodeString(fields[13]);
                    entry.counts[2] = DeviceUtils.decodeString(fields[14]);
                    entry.updatedAt = Long.parseLong(fields[15]);
                    entry.status = fields[16];
                    entry.version = fields[17];
                } catch (Exception e) {
                    String msg = String.format("fromString:: ERR: %s",e.getMessage());
                }
            } else {
                String log = "fromString: WARN data=[" + part + "]";
            }

            // Lines that never set a label, such as one with a single field, are dropped.
            if( ! entry.label.equals("")) {
                this.entries.add(entry);
                added += 1;
            }

            // The check runs after adding, so with maxEntries 15 the loop stops once 16 entries
            // are kept.
            if(added > maxEntries) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        String out = "";
        for(DeckRecord entry : this.entries) {
            out += entry.toString() + "\n";
        }
        return out;
    }

    /**
     * Returns the first entry whose key matches, or null if none does.
     */
    public final DeckRecord findByKey(String key) {
        DeckRecord out = null;
        for(DeckRecord e : entries) {
            if(e.key.equals(key)) {
                out = e;
                break;
            }
        }
        return out;
    }

    public final void moveToFront(DeckRecord record) {
        String key = record.key;
        int foundPos = -1;
        for(int i=0; i < entries.size(); ++i) {
            DeckRecord de = entries.get(i);
            if(de.key.equals(key)) {
                foundPos = i;
                break;
            }
        }

        // A position of 0 (already first) or -1 (not present) leaves the list as it is; otherwise
        // the passed record replaces the stored one with the same key.
        if(foundPos > 0) {
            this.entries.remove(foundPos);
            this.entries.add(0, record);
        }
    }
}
