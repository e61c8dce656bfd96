/*
 * Fieldless type used as the element of UserInfo's History list.
 */
package com.dravavex.locationmap.model;

public class LocationHistory {}
