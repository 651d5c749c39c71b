/*
 * Holds two string lists, games and apps, as public fields.
 */
package com.melribex.viscoop.model;

import java.util.ArrayList;

public class Apps {
    public ArrayList<String> games;
    public ArrayList<String> apps;
}
