/*
 * Holds a single public int count, zero until assigned.
 */
package com.melribex.viscoop.model;

public class Request {

    public int count;

}
