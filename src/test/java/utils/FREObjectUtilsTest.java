/*
 * Tests FREObjectUtils' conversions between FREArray and Android or Java types. It covers
 * alternating key and value arrays into a Bundle and a JSONObject, string arrays and lists that
 * keep their order, and a Vector built from a Set. array() builds an FREArray of strings for the
 * inputs.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FREObjectUtilsTest {
    private static FREArray array(String... values) throws Exception {
        // Starts at length 0 and not fixed, so setObjectAt grows it.
        FREArray arr = FREArray.newArray("Array", 0, false);
        for (int i = 0; i < values.length; i++) {
            arr.setObjectAt(i, FREObject.newObject(values[i]));
        }
        return arr;
    }

    @Test
    public void aKeyValueArrayBecomesABundleAndAJsonObject() throws Exception {
        // Even positions are keys and odd ones values, so four items give two entries: level→12
        // and hero→mage.
        FREArray params = array("level", "12", "hero", "mage");
        Bundle bundle = FREObjectUtils.getBundleFromFREArray(params);
        assertEquals(2, bundle.size());
        assertEquals("12", bundle.getString("level"));
        assertEquals("mage", bundle.getString("hero"));
        JSONObject json = FREObjectUtils.getJSONObjectFromFREArray(params);
        assertEquals(2, json.length());
        assertEquals("mage", json.getString("hero"));
        // An empty array gives null, not an empty Bundle.
        assertNull(FREObjectUtils.getBundleFromFREArray(array()));
    }

    @Test
    public void stringArraysAndListsKeepTheirOrder() throws Exception {
        FREArray arr = array("c", "a", "b");
        assertArrayEquals(new String[] {"c", "a", "b"}, FREObjectUtils.getArrayOfStringFromFREArray(arr));
        assertEquals(Arrays.asList("c", "a", "b"), FREObjectUtils.getListOfStringFromFREArray(arr));
    }

    @Test
    public void aVectorIsBuiltFromASet() throws Exception {
        // LinkedHashSet keeps insertion order, so the vector positions can be checked.
        Set<String> set = new LinkedHashSet<String>(Arrays.asList("gold", "gems"));
        // Length 2 and fixed match the set's two elements.
        FREArray vector = FREObjectUtils.getVectorFromSet(2, true, set);
        assertEquals(2, vector.getLength());
        assertEquals("gold", vector.getObjectAt(0).getAsString());
        assertEquals("gems", vector.getObjectAt(1).getAsString());
        // Length 0, not fixed, grows to the set's size of 2.
        assertEquals(2, FREObjectUtils.getVectorFromSet(0, false, set).getLength());
        // A fixed length of 1 cannot hold two elements, and the result is null.
        assertNull(FREObjectUtils.getVectorFromSet(1, true, set));
    }
}
