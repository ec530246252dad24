// Stand-in for the ads SDK: the native ad type, declared but not used by the app.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
