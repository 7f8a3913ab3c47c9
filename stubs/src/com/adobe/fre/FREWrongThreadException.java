// Stand-in for Adobe AIR's com.adobe.fre.FREWrongThreadException (the AIR runtime can't be had here).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
