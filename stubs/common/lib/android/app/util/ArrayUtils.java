// Stand-in for the maker's helper library, which is not served: the one helper the app calls.
package common.lib.android.app.util;

public class ArrayUtils {

    /**
     * True when the array holds a string equal to the value.
     */
    public static boolean contains(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
