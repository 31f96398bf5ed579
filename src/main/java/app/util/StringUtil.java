/*
 * String helpers for Base64 decoding, JSON and URL escaping, marker-based extraction, truncation,
 * chunking, word wrapping and HTML conversion. The methods are static and independent;
 * decodeReversedBase64 combines reverse and base64DecodeString. The extraction methods report a
 * miss with the text "<fail>" or the empty string rather than null, so callers compare against
 * those values.
 */
package app.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class StringUtil
{
    // // base64DecodeBytes :: s → bytes
    public static byte [] base64DecodeBytes(String source)
    {
        return Base64.decode(source, Base64.DEFAULT);
    }

    // // base64DecodeString :: s → s
    public static String base64DecodeString(String source)
    {
        byte[] data = Base64.decode(source, Base64.DEFAULT);
        String result;
        try
        {
            // The decoded bytes are read as UTF-8; the catch returns the empty string only if that
            // charset were unsupported.
            result = new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    // // decodeReversedBase64 :: s → s
    public static String decodeReversedBase64(String s)
    {
        return base64DecodeString(reverse(s));
    }

    public static String charFromCode(int c)
    {
        return Character.toString((char) c);
    }

    // ——👑 JSON 👑—— ESCAPEJSON
    public static String escapeJson(String source)
    {
        String s = source;
        // Backslashes are doubled first, because doing it later would also double the backslashes
        // added by the escapes below.
        s = s.replace("\\", "\\\\");

        // Codes 13, 12, 10 and 9 are carriage return, form feed, line feed and tab, and each
        // becomes its two-character JSON escape.
        s = s.replace(charFromCode(13), "\\r");
        s = s.replace(charFromCode(12), "\\f");
        s = s.replace(charFromCode(10), "\\n");
        s = s.replace(charFromCode(9), "\\t");

        s = s.replace("\"", "\\\"");
        return s;
    }
    // ╔══════════════════════════════════════════════════╗
    // ║                     STRINGS                      ║
    // ╚══════════════════════════════════════════════════╝

    // substringBetween :: s → s → s → s
    public static String substringBetween(String s, String left, String right)
    {
        String resultForError = "<fail>";

        int offsetLeft = 0;

        int hit1 = s.indexOf(left, offsetLeft);

        if (hit1 == - 1)
        {
            return resultForError;
        }

        // The right marker is searched from one past the start of the left marker, not past its
        // end. Example: "a[b]c" with "[" and "]" finds 1 and 3 and returns "b". If right lies
        // inside left, the substring start passes its end, the exception is caught and "<fail>" is
        // returned.
        int offsetCenter = offsetLeft + hit1 + 1;
        int hit2 = s.indexOf(right, offsetCenter);

        if (hit2 == - 1)
        {
            return resultForError;
        }

        int offsetRight = hit2;
        try
        {
            return s.substring(hit1 + left.length(), offsetRight);
        }
        catch (Exception ignored) { }
        return resultForError;
    }
    // // substringBetweenNth :: s → s → s → n →
    public static String substringBetweenNth(String s, String left, String right, int nth)
    {
        int offsetPrefix = - 1;

        // Each pass searches from one past the previous hit, so the loop lands on the nth left
        // marker. Example: "[a][b]" with nth 2 lands on index 3 and finds the right marker at 5,
        // returning "b".
        for (int n = 0; n <= nth - 1; n ++)
        {
            offsetPrefix += 1;
            int hit1b = s.indexOf(left, offsetPrefix);

            if (hit1b == - 1)
            {
                return "<fail>";
            }

            offsetPrefix = hit1b;
        }
        int hit2 = s.indexOf(right, offsetPrefix + 1);

        if (hit2 == - 1)
        {
            return "<fail>";
        }

        int offsetSuffix = hit2;
        try
        {
            return s.substring(offsetPrefix + left.length(), offsetSuffix);
        }
        catch (Exception ignored) { }
        return "<fail>";
    }

    // // fromHtml :: s → s → s
    public static Spanned fromHtml(String html)
    {
        Spanned result;

        // From API 24 the mode flag is passed; older releases have only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            result = Html.fromHtml( html, Html.FROM_HTML_MODE_LEGACY );
        }
        else
        {
            result = Html.fromHtml( html );
        }
        return result;
    }

    // truncateString :: s → n → s      //s -> no longer than n characters
    public static String truncate(String s, int n)
    {
        // An n beyond the length returns the whole string.
        return s.substring(0, Math.min(n, s.length()));
    }

    /**
     * Returns the last count characters, or the whole input when it is shorter.
     */
    public static String takeLast(final String input, final int count)
    {
        final int x = input.length();

        if ( x == count )
        {
            return input;
        }

        if ( x > count )
        {
            return input.substring( x - count );
        }

        return input;
    }

    // // joinList :: [s] → s → s
    public static String joinList(List s, String separator)
    {
        if (s == null)
        {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int length = s.size();
        for (int i = 0; i < length; i = i+1)
        {
            Object value = s.get(i);
            // StringBuilder.append(Object) writes null elements as "null". Example: [1, 2, 3] with
            // "," gives "1,2,3".
            builder.append(value);
            if (i < length - 1)
            {
                builder.append(separator);
            }
        }
        return builder.toString();
    }
	
    //  Finds the first "|" directly followed by fieldName and returns the text
    //  from fieldName up to the next "|", or "" when there is none.
    public static String extractField(String sources, String fieldName)
    {
        String buffer = "";
        String marker = "|";
        int offset = 0;
        // Example: "|a=1|b=2|" with "b=" skips the leading bar and returns "b=2". A field that is
        // not followed by another bar returns the empty string.
        int start = sources.indexOf( marker + fieldName, offset );
        if ( start == -1 )
        {
           return buffer;
        }
        start = start + 1;
        int stop = sources.indexOf( "|", start );
        if ( stop == -1 )
        {
            return buffer;
        }
        buffer = sources.substring( start, stop );
        return buffer;
    }
    // ——👑 JSON 👑—— STRIPCONTROLCHARACTERS
    public static String stripControlChars( String source)
    {
        String controlChars = "\\p{C}";
        // \p{C} matches Unicode control, format, private-use and unassigned characters, so line
        // feeds and tabs are removed too.
        String result = source.replaceAll(controlChars, "");
        return result;
    }
    // // reverse :: s → s
    public static String reverse(String source)
    {
        String result;
        int length = source.length();
        if (length == 0)
        {
            return "";
        }
        StringBuilder temp = new StringBuilder(source);
        temp.reverse();
        result = temp.toString();
        return result;
    }

    // // chunk :: [c] → n → [[c]]
    public static List chunk(String sources, String splitters, int lengthTarget)
    {
        List<String> chunks = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int i = 0;
        while (i <= sources.length() - 1)
        {
            String element = sources.substring(i, i + 1);
            current.append(element);
            // A chunk ends right after any character found in splitters, which stays in that
            // chunk, or when the chunk reaches lengthTarget characters. Example: "ab,cd" with ","
            // and 10 gives ["ab,", "cd"], where "cd" is the remainder added after the loop.
            if (splitters.contains(element) || current.length() == lengthTarget)
            {
                chunks.add(current.toString());
                current.setLength(0);
            }
            i = i+1;
        }
        if (current.length() > 0)
        {
            chunks.add(current.toString());
        }
        return chunks;
    }
    // truncateStringAndAddEllipses :: s → n → s → s
    public static String truncateWithSuffix(String source, int length, String suffix)
    {
        if (source.length() > length)
        {
            // The suffix is added only when text was cut, so the result can be longer than length:
            // ("abcdef", 3, "...") gives "abc...".
            return source.substring(0, length) + suffix;
        }
        return source;
    }
    // wrapLinesWithOverflow :: s → s → n → f → s
    public static String wrapLines(String s, String lineBreak, int w, boolean b)
    {
        String[] words = s.split(" ");
        int count = words.length;
        if (count == 1)
        {
            return s;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(words[0]);
        int curlen = words[0].length();
        for (int i = 1; i <= count - 1; i = i+1)
        {
            int len = words[i].length();
            // Greedy fill: a word joins the current line when the line length plus a space and the
            // word fits in w. Otherwise a new line starts with that word, even if the word alone
            // is longer than w. Example: "aa bb cc" with w 5 gives "aa bb", lineBreak, "cc".
            if (curlen + len + 1 <= w)
            {
                builder.append(" ").append(words[i]);
                curlen = curlen+len+1;
            }
            else
            {
                builder.append(lineBreak).append(words[i]);
                curlen = words[i].length();
            }
        }
        return builder.toString();
    }
    public static String collapseSpaces(String source)
     {
         String s = source;
         // One pass of replacing pairs leaves double spaces from longer runs, hence the loop: "a
         // b " becomes "a b" after trimming.
         while ((s.contains("  ")))
         {
             s = (s.replace("  ", " "));
         }
         return s.trim();
     }

    // ——👑 JSON 👑—— URLENCODE
    public static String urlEncode(String source)
    {
        String targets;
        try
        {
            // This is form encoding, so spaces become "+", not "%20".
            targets = URLEncoder.encode(source, "UTF-8");
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            targets = "";
        }
        return targets;
    }
}
