/*
 * Turns CRLF-separated delimited text into a map of rows keyed by one chosen column. The header
 * line names the columns. Each data row with the same number of fields becomes an EventData that
 * maps column names to values, stored under the row's value in the key column. A null result means
 * fewer than two lines, or no header column equal to key.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.util.AbstractMap;

import t4.EventData;

public abstract class TableParser
{
    public static EventData parseTable(String text, String key, String delimiter)
    {
        String[] lines;
        lines = text.split("\r\n");
        EventData table = new EventData();

        // Require that there are multiple lines,
        // otherwise return a parse failure.
        int count = lines.length;
        if (count <= 1)
        {
            return null;
        }

        // Get & split the header
        String headerLine = lines[0];

        // reencodeUtf8 turns each non-ASCII character into "?", and those are then stripped along
        // with character 26, so non-ASCII characters such as a byte-order mark drop out of the
        // column names.
        headerLine = reencodeUtf8(headerLine);
        headerLine = headerLine.replace("?", "");
        headerLine = headerLine.replace(Character.toString((char) 26), "");

        // String.split takes a regular expression, so the caller must escape delimiters such as
        // "|" or ".".
        String[] parts = headerLine.split(delimiter);
        int columns = parts.length;

        // Scan header for the match of key string.
        int columnIndex = -1;
        String chunk;
        for (int a = 0; a <= columns - 1; a++)
        {
            chunk = parts[a];
            if (chunk.equals(key))
            {
                columnIndex = a;
                break;
            }
        }
        if (columnIndex == -1)
        {
            // Parse failure, no key found.
            return null;
        }
        for (int a = 1; a <= count - 1; a++)
        {
            String line = lines[a];
            String[] fields = line.split(delimiter);

            int fieldCount = fields.length;
            // Rows with a different field count are skipped, and a later row with the same key
            // value replaces an earlier one.
            if (fieldCount == columns)
            {
                // One map per row, keyed by the row's value in the key column.
                AbstractMap row = new EventData();
                for (int fc = 0; fc <= fieldCount - 1; fc++)
                {
                    row.put(parts[fc], fields[fc]);
                }
                table.put(fields[columnIndex], row);
            }
        }
        return table;
    }
    public static String reencodeUtf8(String sources)
    {
        String targets;
        try
        {
            // getBytes with US-ASCII replaces every unmappable character with "?", so the UTF-8
            // decode sees only ASCII.
            byte[] bytes = sources.getBytes("US-ASCII");
            targets = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            targets = "";
        }
        return targets;
    }
}
