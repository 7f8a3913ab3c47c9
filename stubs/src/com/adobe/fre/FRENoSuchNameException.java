// Stand-in for Adobe AIR's com.adobe.fre.FRENoSuchNameException (the AIR runtime can't be had here).
package com.adobe.fre;

public class FRENoSuchNameException extends Exception {
}
