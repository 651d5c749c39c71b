/*
 * Holds an int point and a String daily as public fields.
 */
package com.melribex.viscoop.model;

public class Daily {
    public int point;
    public String daily;

}
