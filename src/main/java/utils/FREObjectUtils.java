/*
 * Static helpers that convert AIR FREObject and FREArray values to Java types and back. Every
 * helper catches its exceptions, prints the stack trace and returns a fallback instead of
 * throwing: null for Integer, Double, String and the collection results, and false for Boolean.
 * The collection readers call getStringFromFREObject for each element, so an element that cannot
 * be read as a string becomes null rather than stopping the loop. The Bundle and JSON readers take
 * the array as alternating key and value elements. getVectorFromSet goes the other way, building
 * an ActionScript String Vector from a Java Set.
 */
package utils;

import android.os.Bundle;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FREObjectUtils {
        /**
         * Exception also covers a null obj, so a null argument yields null; callers that unbox the
         * result will get a NullPointerException.
         */
        public static Integer getIntFromFREObject(FREObject obj){
                Integer value = null;
                try {
                        value = obj.getAsInt();
                } catch (Exception e) { e.printStackTrace(); }
                return value;
        }
        public static Double getDoubleFromFREObject(FREObject obj){
                Double value = null;
                try {
                        value = obj.getAsDouble();
                } catch (Exception e) { e.printStackTrace(); }
                return value;
        }
        public static String getStringFromFREObject(FREObject obj){
                String value = null;
                try {
                        value = obj.getAsString();
                } catch (Exception e) { e.printStackTrace(); }
                return value;
        }
        /**
         * Unlike the other getters, the fallback is false rather than null, so a failed read
         * cannot be told apart from a real false.
         */
        public static Boolean getBooleanFromFREObject(FREObject obj){
                Boolean value = false;
                try {
                        value = obj.getAsBool();
                } catch (Exception e) { e.printStackTrace(); }
                return value;
        }
        /**
         * If getLength fails, null is returned. A failure in getObjectAt skips that element, so
         * the list can be shorter than the array. A failed string read adds null instead, which
         * keeps the position.
         */
        public static List<String> getListOfStringFromFREArray(FREArray arr){
                List<String> listFromFREArray = new ArrayList<String>();
                try {
                        for(int i=0; i < arr.getLength(); i++){
                                try {
                                        listFromFREArray.add(FREObjectUtils.getStringFromFREObject(arr.getObjectAt(i)));
                                } catch (Exception e) { e.printStackTrace(); }
                        }
                        return listFromFREArray;
                } catch (Exception e) { e.printStackTrace(); }
                return null;
        }
        /**
         * The length is read once; a slot whose getObjectAt fails stays null, so indices match the
         * source array. A failed getLength returns null.
         */
        public static String[] getArrayOfStringFromFREArray(FREArray arr){
                String[] arrToReturn = null;
                try {
                        arrToReturn = new String[(int) arr.getLength()];
                        for(int i=0; i < arrToReturn.length; i++){
                                try {
                                        arrToReturn[i] = FREObjectUtils.getStringFromFREObject(arr.getObjectAt(i));
                                } catch (Exception e) { e.printStackTrace(); }
                        }
                } catch (FREInvalidObjectException e) { e.printStackTrace();
                } catch (FREWrongThreadException e) { e.printStackTrace(); }
                return arrToReturn;
        }
        /**
         * Returns null for an empty array. For example, ["a","1","b","2"] yields a→"1" and b→"2",
         * and a repeated key keeps its last value. If an FRE call throws partway through, the
         * pairs added so far are still returned.
         */
        public static Bundle getBundleFromFREArray(FREArray arr){
                Bundle bundle = null;
                try {
                        long arrLength = arr.getLength();
                        if(arrLength>0){
                                bundle = new Bundle();
                                // elements alternate key, value
                                for(int i=0; i < arrLength; ){
                                        String k = FREObjectUtils.getStringFromFREObject(arr.getObjectAt(i++));
                                        String v = FREObjectUtils.getStringFromFREObject(arr.getObjectAt(i++));
                                        bundle.putString(k, v);
                                }
                        }
                } catch (FREInvalidObjectException e) { e.printStackTrace();
                } catch (FREWrongThreadException e) { e.printStackTrace(); }
                return bundle;
        }
        /**
         * Pairs elements as key and value the same way as getBundleFromFREArray. Returns null for
         * an empty array, and returns an object holding the pairs added so far when an exception
         * stops the loop.
         */
        public static JSONObject getJSONObjectFromFREArray(FREArray arr){
                JSONObject jsonObject = null;
                try {
                        long arrLength = arr.getLength();
                        if(arrLength>0){
                                jsonObject = new JSONObject();
                                // elements alternate key, value
                                for(int i=0; i < arrLength; ){
                                        String k = FREObjectUtils.getStringFromFREObject(arr.getObjectAt(i++));
                                        String v = FREObjectUtils.getStringFromFREObject(arr.getObjectAt(i++));
                                        jsonObject.put(k, v);
                                }
                        }
                } catch (FREInvalidObjectException e) { e.printStackTrace();
                } catch (FREWrongThreadException e) { e.printStackTrace();
                } catch (JSONException e) { e.printStackTrace(); }
                return jsonObject;
        }
        /**
         * Creates a Vector.<String> with the given length and fixed flag and fills it from index 0
         * in the Set's iteration order, which depends on the Set implementation. Any FRE failure
         * returns null instead of a partly filled vector.
         */
        public static FREArray getVectorFromSet(int length, boolean fixed, Set<String> initialObjects){
                try {
                        FREArray arrToReturn = FREArray.newArray("String", length, fixed);
                        int index = 0;
                        Iterator<String> itr  = initialObjects.iterator();
                        while(itr.hasNext()) {
                                arrToReturn.setObjectAt(index, FREObject.newObject(itr.next()));
                                index++;
                        }
                        return arrToReturn;
                } catch (FREASErrorException e) { e.printStackTrace();
                } catch (FREWrongThreadException e) { e.printStackTrace();
                } catch (FRENoSuchNameException e) { e.printStackTrace();
                } catch (FREInvalidObjectException e) { e.printStackTrace();
                } catch (FRETypeMismatchException e) { e.printStackTrace(); }
                return null;
        }
}
