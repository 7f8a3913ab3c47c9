// Stand-in for Adobe AIR's com.adobe.fre.FRETypeMismatchException (the AIR runtime can't be had here).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
