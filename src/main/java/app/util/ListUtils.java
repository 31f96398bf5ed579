/*
 * Helpers for lists, mostly lists of HashMaps: case changes and sorts on a named field, plus
 * joining, splitting and replacing strings. changeCase and the sorts modify the given list in
 * place and return the same list. The two private comparators serve sortByField and
 * sortByFieldCollated: the first picks its comparison from the runtime type of the value in the
 * first map, and the second compares strings with a locale Collator.
 */
package app.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

////////////////////////////////////////////////////
//                                                //
// a support class for list and array related code//
//                                                //
///////////////////////////////////////////////////
public abstract class ListUtils { // support class

    // ============================================================
    public static ArrayList changeCase(ArrayList maps, String field, final String caseId, Locale curLocale) { // change case: "lower", "upper", "first1"
        // An unrecognised caseId leaves int_caseid at 0, so no value changes.
        int int_caseid = 0;
        if (caseId.equals("lower")) { int_caseid = 1;  }             //"lower": //
        if (caseId.equals("upper")) { int_caseid = 2; }              // "upper": //
        if (caseId.equals("first1")) { int_caseid = 3; }             // "first1":

        for (int listIdx = 0; listIdx <= maps.size() - 1 ; listIdx++) {
            // Each element must be a HashMap with String values; maps without the field are
            // skipped.
            HashMap<String, String> currentMap = (HashMap) maps.get(listIdx); // set entry within list of Maps
            if (currentMap.containsKey(field)) {
                String fieldValue = currentMap.get(field);
                if (int_caseid == 1)   {currentMap.put(field, fieldValue.toLowerCase(curLocale)); }
                if (int_caseid == 2)  {currentMap.put(field, fieldValue.toUpperCase(curLocale));  }
                // first1 upper-cases only the first character and keeps the rest, so "hello world"
                // becomes "Hello world".
                if (int_caseid == 3 && !fieldValue.isEmpty())  {currentMap.put(field, fieldValue.substring(0, 1).toUpperCase(curLocale) + fieldValue.substring(1)); }
                }
            }
        return maps;
        }

    // ============================================================
    public static String join(ArrayList li, String delim) { // special: removes null items from enumeration
        int idx = 0;
        StringBuilder sb = new StringBuilder();
        // Example: ["a", null, "b"] with "," gives "a,b", since the null is skipped and no
        // delimiter follows the last index; an empty list returns "" and the length check below
        // keeps li.get(-1) from running.
        for (; idx <= li.size() - 1; idx++) {
            String item = (String) li.get(idx);
            if (item != null) {
                sb.append(item);
                if (idx < li.size() - 1) {sb.append(delim);}
                }
            }
        // a null last item leaves the delimiter after the last kept item
        if (sb.length() > 0 && li.get(li.size() - 1) == null) {sb.setLength(sb.length() - delim.length());}
        return sb.toString();
        }

    ///////////////////////////////////////////////////////////
    // module internal function ///////////////////////////////
    ///////////////////////////////////////////////////////////
    private static int compareField(String field, final int case_id, HashMap m1, HashMap m2) { // inner function
        Object obj1 = m1.get(field);
        Object obj2 = m2.get(field);
        // A missing or null value orders its map first; two such values are equal.
        if (obj1 == null) { return obj2 == null ? 0 : -1; }
        if (obj2 == null) { return 1; }

        // The type of obj1 picks the comparison and obj2 is cast to that same type; case_id flips
        // the order, so Integers 3 and 5 with -1 give 1 and 5 sorts first. Nulls are handled above
        // and not flipped, so they come first in both directions.
        int result = -1;
        if (obj1 instanceof Boolean) {
            result = case_id * ((Boolean) obj1).compareTo((Boolean) obj2);   }

        if (obj1 instanceof Integer) {
            result = case_id * ((Integer) obj1).compareTo((Integer) obj2);   }

        if (obj1 instanceof Float) {
            result = case_id * ((Float) obj1).compareTo((Float) obj2);       }

        if (obj1 instanceof Long) {
            result = case_id * ((Long) obj1).compareTo((Long) obj2);      }

        if (obj1 instanceof Double) {
            result = case_id * ((Double) obj1).compareTo((Double) obj2); }

        if (obj1 instanceof String) {
            result = case_id * ((String) obj1).compareTo((String) obj2); }
        return result;
        }

    // ============================================================
    private static int compareFieldCollated(String field, Locale curLocale, Object o1, Object o2) {   // IMPORTANT: only ONE field compared
        HashMap m1 = ((HashMap) o1);
        HashMap m2 = ((HashMap) o2);

        String s1 = (String) m1.get(field);
        String s2 = (String) m2.get(field);
        if (s1 == null || s2 == null) { return s1 == null ? (s2 == null ? 0 : -1) : 1; } // as in compareField
        // A new Collator is made on each comparison, using the locale given to
        // sortByFieldCollated.
        Collator myComparator = Collator.getInstance(curLocale);
        // primary strength: compare base letters only
        myComparator.setStrength(Collator.PRIMARY);
        return myComparator.compare(s1, s2); // return correctly collated result
        }

    // ============================================================
    public static ArrayList split(String stringfield, String delimiter) { // delimiter is a regular expression
        ArrayList<String> li = new ArrayList<>();
        int idx = 0;
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // strings, so "a,b,," with "," gives [a, b].
        String[] s_array = stringfield.split(delimiter);
        int m = s_array.length;
        li.addAll(Arrays.asList(s_array).subList(idx, m));
        return li;
        }

    // ============================================================
    public static void replaceItem(List<String> li, String oldStr, String newStr) {
        ListIterator<String> iterator = li.listIterator();
        // Every element equal to oldStr is replaced in place; the list keeps its size and order.
        while (iterator.hasNext()) {  if (iterator.next().equals(oldStr)) iterator.set(newStr); }
        }

    // ============================================================
    public static int indexOf(ArrayList myList, Object targetValue) { return myList.indexOf(targetValue); }

    // ============================================================
    public static ArrayList sortByField(ArrayList arrayList, String colName, boolean ascending) {  // use "field" on ArrayList containing maps and ascending=true (Map)
        int case_id;
        // A null list gives null and an empty one is returned unchanged; otherwise the list is
        // sorted in place.
        if (arrayList == null) { return null; }
        if (arrayList.size() == 0) { return arrayList; }
        if (arrayList.size() == 0) { return arrayList; }
        if (!ascending) { case_id = -1; } else { case_id = 1; }
        // case_id is 1 for ascending and -1 for descending; the lambda needs it as an effectively
        // final local.
        Comparator comparator = (o1, o2) -> compareField(colName, case_id, (HashMap) o1, (HashMap) o2);
        Collections.sort(arrayList, comparator);
        return arrayList;
        }

    // ============================================================
    public static ArrayList sortByFieldCollated(ArrayList li, String fieldname, Locale locale) { // sorting by independent field in Map
        // Collections.sort is stable, so maps whose field values collate as equal keep their
        // order; each element must be a HashMap with a String value for the field.
        Collections.sort(li, (o1, o2) -> compareFieldCollated(fieldname, locale,  o1, o2));
        return li;
        }

    } // end
