// Stand-in for com.google.android.gms.common.api.Api (Google Play services base),
// which needs Play services. Plain marker class, no generic parameter.
package com.google.android.gms.common.api;

public class Api {
}
