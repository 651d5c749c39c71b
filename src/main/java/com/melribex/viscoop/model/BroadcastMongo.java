/*
 * Pairs a mongoId string with a uuid string as plain public fields.
 */
package com.melribex.viscoop.model;

public class BroadcastMongo {

    public String mongoId;
    public String uuid;
}
