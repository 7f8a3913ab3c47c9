// Stand-in for Adobe AIR's com.adobe.fre.FREInvalidObjectException (the AIR runtime can't be had here).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException(String message) {
        super(message);
    }
}
