package com.dravavex.locationmap.retrofit.registration;

import com.dravavex.locationmap.retrofit.splash.SaveAppInstallRequest;

/**
 * Registration
 */
public class RegisterRequest extends SaveAppInstallRequest {

}
