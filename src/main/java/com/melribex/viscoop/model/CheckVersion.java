/*
 * Two public boolean flags, fastmode and update, both false until set.
 */
package com.melribex.viscoop.model;

public class CheckVersion {
    public boolean fastmode;
    public boolean update;
}
