/*
 * Builds app settings from response info and its JSON body.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsParser {
  AppSettings parse(SettingsResponseInfo info, JSONObject json) throws JSONException;
}
