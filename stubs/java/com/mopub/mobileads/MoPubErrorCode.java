// Stand-in for the MoPub SDK's ad error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL; MoPub's enum has many codes.
     */
    NO_FILL
}
