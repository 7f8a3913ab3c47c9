/*
 * An AIR native function that dispatches an asynchronous "Update" status event with a fixed
 * message, then returns null.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UmengManually implements FREFunction {
		
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			context.dispatchStatusEventAsync("Update", "手动更新了"); 
			return null;
		}
}
