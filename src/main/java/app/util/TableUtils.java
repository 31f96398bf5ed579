package app.util;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import t4.EventData;
import t4.EventQueue;

public abstract class TableUtils {
    // ========== Public Methods ==========

    /**
     * Get all values from a specific column.
     */
    public static ArrayList extractColumn(EventQueue table, String field) {
        // Null values are skipped, so positions in the result need not line up with row indexes.
        ArrayList result = new ArrayList();
        for (int i = 0; i <= table.size() - 1; i++) {
            EventData row = table.getRow(i);
            String value = row.getString(field);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Re-encode string by taking its US-ASCII bytes and decoding them as UTF-8.
     */
    public static String reencodeUtf8(String str) {
        // Returns "" if the encoding is unsupported. Characters outside US-ASCII do not survive
        // the round trip.
        String result = "";
        try {
            byte[] bytes = str.getBytes("US-ASCII");
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parse CSV string into a table (EventQueue of EventData rows).
     * First line is treated as headers.
     */
    public static EventQueue parseCsv(String cs, String delimiter) {
        // Lines split on CRLF only. Input with bare LF, or with no data row, is one element and
        // returns null.
        String[] lines = cs.split("\r\n");
        EventQueue csvTable = new EventQueue();
        int csLen = lines.length;

        if (csLen <= 1) {
            return null;
        }

        // First line is headers
        String headerLine = reencodeUtf8(lines[0]);
        // Strips '?' left by the ASCII re-encoding and control character 26 from the header line
        // only. Data rows are used as is.
        headerLine = headerLine.replace("?", "");
        headerLine = headerLine.replace(Character.toString((char) 26), "");
        // The delimiter is a regex, so "|" must be passed as "\\|". split drops trailing empty
        // fields.
        String[] headers = headerLine.split(delimiter);
        int headersLen = headers.length;

        // Parse data rows
        for (int i = 1; i <= csLen - 1; i++) {
            String line = lines[i];
            String[] colvals = line.split(delimiter);
            int valslen = colvals.length;
            // Rows whose field count differs from the header count, including ones ending in empty
            // fields, are dropped without notice.
            if (valslen == headersLen) {
                EventData row = new EventData();
                for (int j = 0; j <= valslen - 1; j++) {
                    row.put(headers[j], colvals[j]);
                }
                csvTable.add(row);
            }
        }
        return csvTable;
    }

    /**
     * Find first row matching a single key-value pair.
     */
    public static EventData findRow(EventQueue table, Object filterKey, Object filterValue) {
        // Matches by equals on the stored value, so types must agree: Integer 1 does not match
        // "1". Returns the first match or null.
        for (int i = 0; i <= table.size() - 1; i++) {
            EventData row = table.getRow(i);
            if (row.containsKey(filterKey)) {
                if (row.get(filterKey).equals(filterValue)) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Find first row matching multiple key-value pairs.
     * Keys and values are passed alternately: key1, value1, key2, value2, ...
     */
    public static EventData findRowByKeys(EventQueue table, Object... fields) {
        // Arguments alternate key, value. A trailing key without a value is ignored, e.g. with
        // three arguments only the first pair is checked. A null on either side never matches.
        // Exceptions end the search with null.
        int len = fields.length;
        if (len == 0) {
            return null;
        }

        try {
            // For each row in table (or until break)
            rows:
            for (int i = 0; i <= table.size() - 1; i++) {
                EventData row = table.getRow(i);
                // For each pair of col, val from fields
                for (int colIdx = 0; colIdx < len - 1; colIdx += 2) {
                    Object colName = fields[colIdx];
                    Object colVal = fields[colIdx + 1];
                    Object rowVal = row.get(colName);
                    if (rowVal == null || colVal == null) {
                        continue rows;
                    }
                    if (!rowVal.equals(colVal)) {
                        continue rows;
                    }
                }
                // All pairs matched
                return table.getRow(i);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Find index of first row matching a single key-value pair.
     */
    public static int indexOfRow(EventQueue table, Object filterKey, Object filterValue) {
        // Returns -1 when no row matches.
        for (int i = 0; i <= table.size() - 1; i++) {
            EventData row = table.getRow(i);
            if (row.containsKey(filterKey)) {
                if (row.get(filterKey).equals(filterValue)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Find index of first row matching multiple key-value pairs.
     * Keys and values are passed alternately: key1, value1, key2, value2, ...
     */
    public static int indexOfRowByKeys(EventQueue table, Object... fields) {
        // Same matching rules as findRowByKeys, returning the index or -1.
        int len = fields.length;
        if (len == 0) {
            return -1;
        }

        try {
            // For each row in table (or until break)
            rows:
            for (int i = 0; i <= table.size() - 1; i++) {
                EventData row = table.getRow(i);
                // For each pair of col, val from fields
                for (int colIdx = 0; colIdx < len - 1; colIdx += 2) {
                    Object colName = fields[colIdx];
                    Object colVal = fields[colIdx + 1];
                    Object rowVal = row.get(colName);
                    if (rowVal == null || colVal == null) {
                        continue rows;
                    }
                    if (!rowVal.equals(colVal)) {
                        continue rows;
                    }
                }
                // All pairs matched
                return i;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Remove first row matching multiple key-value pairs.
     * Keys and values are passed alternately: key1, value1, key2, value2, ...
     */
    public static EventData removeRowByKeys(EventQueue table, Object... fields) {
        // The first matching row is taken out of the table in place and returned; null when
        // nothing matches.
        int len = fields.length;
        if (len == 0) { return null; }

        try {
            // For each row in table (or until break)
            rows:
            for (int i = 0; i <= table.size() - 1; i++) {
                EventData row = table.getRow(i);
                // For each pair of col, val from fields
                for (int colIdx = 0; colIdx < len - 1; colIdx += 2) {
                    Object colName = fields[colIdx];
                    Object colVal = fields[colIdx + 1];
                    Object rowVal = row.get(colName);
                    if (rowVal == null || colVal == null) {
                        continue rows;
                    }
                    if (!rowVal.equals(colVal)) {
                        continue rows;
                    }
                }
                // All pairs matched: remove row and return it
                return (EventData)table.remove(i);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Sort table by field (case-insensitive).
     */
    public static EventQueue sortByField(EventQueue table, String field, Locale locale) {
        // Sorts the given table in place and returns it.
        Collections.sort(table, (o1, o2) -> compareByField(field, locale, o1, o2));
        return table;
    }

    // ========== Private Methods ==========

    private static int compareByField(String field, Locale locale, Object o1, Object o2) {
            // Every row must hold a String under field. PRIMARY strength also ignores accents, so
            // "resume" and "Résumé" tie and keep their input order, since the sort is stable.
            String s1 = (String) ((EventData) o1).get(field);
            String s2 = (String) ((EventData) o2).get(field);
            Collator collator = Collator.getInstance(locale);
            collator.setStrength(Collator.PRIMARY); // Ignore case
            return collator.compare(s1, s2);
        }
}
