/*
 * Three public fields, errorcode, streamkey and success, with no accessors.
 */
package com.melribex.viscoop.model.hub;

public class Hub {
    public int errorcode;
    public String streamkey;
    public int success;
}
