// Stand-in for Adobe AIR's com.adobe.fre.FREObject (the AIR runtime can't be had here):
// it holds a Java value; a typed getter on the wrong kind of value throws FRETypeMismatchException.
package com.adobe.fre;

/**
 * Wraps a plain Java value, and unlike AIR nothing here checks the calling thread or whether the
 * object is still valid, so this class never throws FREWrongThreadException or
 * FREInvalidObjectException.
 */
public class FREObject {
    private final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(Integer.valueOf(value));
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(Double.valueOf(value));
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(Boolean.valueOf(value));
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException("not a " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException {
        return as(String.class);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException {
        return as(Integer.class);
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException {
        return as(Boolean.class);
    }
}
