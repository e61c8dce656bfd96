// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base),
// which needs Play services. Plain class; connections here never fail.
package com.google.android.gms.common;

public class ConnectionResult {
}
