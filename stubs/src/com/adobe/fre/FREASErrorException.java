// Stand-in for Adobe AIR's com.adobe.fre.FREASErrorException (the AIR runtime can't be had here).
package com.adobe.fre;

public class FREASErrorException extends Exception {
}
