/*
 * Stand-in for the Adobe AIR runtime's FREObject (not the real AIR SDK): wraps one ActionScript
 * value; newObject is how the host wraps the arguments it passes. A getter of another type throws.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(Object value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return (String) value;
    }

    public double getAsDouble() {
        return ((Number) value).doubleValue();
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }
}
