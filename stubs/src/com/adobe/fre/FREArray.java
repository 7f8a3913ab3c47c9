// Stand-in for Adobe AIR's com.adobe.fre.FREArray (the AIR runtime can't be had here):
// an ActionScript Array or Vector of FREObjects; a fixed Vector can't grow past its length.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an ActionScript Array or Vector as a Java list whose new slots hold null, and newArray
 * ignores the classname, which AIR uses to type the Vector.
 */
public class FREArray extends FREObject {
    private final List<FREObject> elements = new ArrayList<FREObject>();
    private final boolean fixed;

    private FREArray(int length, boolean fixed) {
        super(null);
        this.fixed = fixed;
        for (int i = 0; i < length; i++) {
            elements.add(null);
        }
    }

    public static FREArray newArray(String classname, int numElements, boolean fixed)
            throws FREASErrorException, FREWrongThreadException, FRENoSuchNameException,
            FREInvalidObjectException, FRETypeMismatchException {
        return new FREArray(numElements, fixed);
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return elements.size();
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        return elements.get((int) index);
    }

    public void setObjectAt(long index, FREObject value) throws FREInvalidObjectException,
            FRETypeMismatchException, FREWrongThreadException {
        if (index >= elements.size() && fixed) {
            throw new FREInvalidObjectException("index " + index + " past a fixed length of " + elements.size());
        }
        while (index >= elements.size()) {
            elements.add(null);
        }
        elements.set((int) index, value);
    }
}
