/*
 * Gives the test device strings attached to an ad request.
 */
package unnamed;

import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;

import java.util.List;

public interface TestDeviceSource {
	List<String> getTestDevices(AdRequestInfoParcel request);
}
