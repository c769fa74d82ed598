/*
 * Supplies a request's zzcgk list as test devices, returning an immutable empty list instead of
 * null.
 */
package unnamed;

import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;

import java.util.Collections;
import java.util.List;

@KeepAnnotation
public final class TestDeviceProvider implements TestDeviceSource {
	public final List<String> getTestDevices(AdRequestInfoParcel request) {
		if (request.zzcgk == null) {
			return Collections.emptyList();
		}
		return request.zzcgk;
	}
}
