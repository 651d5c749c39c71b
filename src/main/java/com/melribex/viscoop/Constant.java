/*
 * Holds the fixed base addresses the network code builds requests from: main site, newer API, hub
 * on port 39393, shop and search.
 */
package com.melribex.viscoop;

public class Constant {
    public static final String BASE_URL = "https://m.castapp.example";
    public static final String NEW_BASE_URL = "https://api.castapp.example";
    public static final String HUB_BASE_URL = "https://hubapi.castapp.example:39393";
    public static final String SHOP_BASE_URL = "https://shop.castapp.example";
    public static final String SEARCH_BASE_URL = "https://search.castapp.example";
}
