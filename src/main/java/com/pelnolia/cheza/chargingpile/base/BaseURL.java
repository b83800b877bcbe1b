package com.pelnolia.cheza.chargingpile.base;

/**
 * Server address. Paths are appended without a leading slash, e.g. BASE_URL + "oauth/token".
 * The system property chargingpile.base.url overrides the default host.
 */
public class BaseURL {
    public static String BASE_URL = System.getProperty("chargingpile.base.url", "https://charging.example/");
}
