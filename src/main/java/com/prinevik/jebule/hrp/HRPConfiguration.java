/*
 * Mutable pair of an on/off flag and an integer interval, with no logic of its own.
 */
package com.prinevik.jebule.hrp;

public class HRPConfiguration {
    public boolean on;
    public int interval;

}
