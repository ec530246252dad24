// Stand-in for the ads SDK: the native ad loader type, declared but not used by the app.
package com.google.android.gms.ads;

public class AdLoader {
}
