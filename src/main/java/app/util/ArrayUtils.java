/*
 * Static helpers that copy or convert int data, sort the fields of a delimited string, and pick a
 * value from a variadic argument list; they share no state and can be called in any order.
 */
package app.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ArrayUtils {

    public static int[] copyIntArray(int[] source) {
        int[] toArray = new int[source.length];
        int toIndex = 0;
        for (Integer i : source) {
            toArray[toIndex++] = i;
        }
        return toArray;
    }

    // Returns the value that follows the first later match of values[0], else values[1]
    public static Object findValueAfterMatch(Object... values) {
        // No arguments give Integer 0; (2, "a", 2, "b") matches at index 2 and returns "b", while
        // (2, "a", 2) matches the last slot and returns "a".
        if (values.length==0) return 0;
        if (values.length==1) return values[0];
        Object rawValue = values[0];
        int uIndex = -1;
        for (int index = 1; index <= values.length - 1; index++) {
            // equals is type-strict, so Integer 2 never matches Long 2L, and keys of any type not
            // tested here never match.
            if (rawValue instanceof Integer && rawValue.equals(values[index])) uIndex = index;
            if (rawValue instanceof Float && rawValue.equals(values[index])) uIndex = index;
            if (rawValue instanceof Long && rawValue.equals(values[index])) uIndex = index;
            if (rawValue instanceof Double && rawValue.equals(values[index])) uIndex = index;
            if (rawValue instanceof String && rawValue.equals(values[index])) uIndex = index;
            if (uIndex != -1) break;
        }
        if (uIndex == -1) {
            return values[1];
        }
        if (uIndex == values.length - 1) {
            return values[1];
        }
        return values[uIndex + 1];
    }

    public static String sortAndJoin(String s, String delimiter) {
        StringBuilder sb = new StringBuilder();
        String[] a=s.split(Pattern.quote(delimiter));
        Arrays.sort(a);
        for (String i : a) sb.append(i).append(delimiter);
        // Drops the delimiter appended after the last field: "c,b,a" with "," gives "a,b,c".
        sb.setLength(sb.length() - delimiter.length());
        return sb.toString();
    }

    public static int[] toIntArray(List list){
        int[] ret = new int[list.size()];
        Iterator iterator = list.iterator();
        int i = 0;
        // Non-Integer elements throw ClassCastException; null elements throw NullPointerException
        // when unboxed.
        while (iterator.hasNext())
            ret[i++] = (Integer) iterator.next();
        return ret;
    }

}
