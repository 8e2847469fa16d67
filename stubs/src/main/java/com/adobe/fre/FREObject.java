// Stand-in for Adobe AIR's FREObject (the AIR runtime is not served here): holds one ActionScript
// value (Integer, Double, Boolean, String or null).
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(Integer.valueOf(value));
    }

    public static FREObject newObject(double value) {
        return new FREObject(Double.valueOf(value));
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(Boolean.valueOf(value));
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    /** null when the object holds null. */
    public String getAsString() {
        return value == null ? null : (String) as(String.class);
    }

    public int getAsInt() {
        return (Integer) as(Integer.class);
    }

    /** An int is a Number in ActionScript, so it is read as a double too. */
    public double getAsDouble() {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return (Double) as(Double.class);
    }

    public boolean getAsBool() {
        return (Boolean) as(Boolean.class);
    }

    /** Host side: the value as the runtime would print it. */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Throws IllegalStateException on a type mismatch; AIR throws FRETypeMismatchException
     * instead.
     */
    private Object as(Class<?> type) {
        if (!type.isInstance(value)) {
            throw new IllegalStateException("FREObject: expected " + type.getSimpleName() + " but it holds "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        return value;
    }
}
