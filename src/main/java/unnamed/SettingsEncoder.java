/*
 * Turns settings request data into a JSON object.
 */
package unnamed;

import org.json.JSONObject;

public interface SettingsEncoder {
  JSONObject encode(SettingsRequestData data);
}
