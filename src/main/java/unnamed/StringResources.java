/*
 * Looks up strings by resource name inside the package that owns this app's resources, returning
 * null when no such string exists.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import com.application.game.briscola.R;

public final class StringResources {
  private final String packageName;
  private final Resources resources;

  public StringResources(Context context) {
    Preconditions.checkNotNull(context);
    resources = context.getResources();
    packageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
  }

  public final String getStringByName(String name) {
    int id = resources.getIdentifier(name, "string", packageName);
    // getIdentifier returns 0 when no resource of that name and type exists.
    if (id == 0) {
      return null;
    }
    return resources.getString(id);
  }
}
