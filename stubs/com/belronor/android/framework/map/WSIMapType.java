// Stand-in for the vendor map SDK's WSIMapType (the SDK is not served): the base map under the
// weather layers.
package com.belronor.android.framework.map;

public enum WSIMapType {
    HYBRID
}
