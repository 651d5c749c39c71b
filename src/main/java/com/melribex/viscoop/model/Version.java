/*
 * Holds a single public int, version, which reads 0 until it is assigned.
 */
package com.melribex.viscoop.model;

public class Version {
    public int version;
}
