/*
 * An AIR native function that returns null without using its context or arguments.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UmengFeedBack implements FREFunction {

    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        return null;
    }

}
