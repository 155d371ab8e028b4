/*
 * Stand-in for Google Maps' GoogleMap (its renderer needs Google Play services): a map that MapRipple is bound to.
 */
package com.google.android.gms.maps;

public final class GoogleMap {
}
