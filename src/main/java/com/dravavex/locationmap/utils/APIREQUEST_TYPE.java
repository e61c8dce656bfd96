package com.dravavex.locationmap.utils;

/**
 * HTTP method a BackgroundTask uses.
 */
public enum APIREQUEST_TYPE {
    /**
     * Only POST is defined, so every request is sent as a POST.
     */
    HTTP_POST
}
