package com.dravavex.locationmap.utils;

/**
 * App-wide constants. API_ROOT must end in "/", because paths are appended to it and Retrofit's
 * baseUrl rejects a root without one.
 */
public class ConstantValues {

    /**
     * Root of the API server, taken from the "el2.root" system property; the default is this
     * machine. Not final, so it can be pointed elsewhere (tests reassign it).
     */
    public static String API_ROOT = System.getProperty("el2.root", "http://localhost:8085/");

    /**
     * Base of the EL2 endpoints, e.g. BASE_URL_EL2 + "SaveGroup". Computed once from API_ROOT, so
     * changing API_ROOT later also needs this reassigned.
     */
    public static String BASE_URL_EL2 = API_ROOT + "EL2/";

    /**
     * Shown to the user as-is when a request fails.
     */
    public static final String GENERIC_ERROR = "Something went wrong. Please try again.";

    public static final String NETWORK_ALERT_MESSAGE = "Please check your network connection.";

    /**
     * SharedPreferences key (in "MyPref") set once the user has joined a company.
     */
    public static final String IS_CORPORATE_USER = "IsCorporateUser";
}
