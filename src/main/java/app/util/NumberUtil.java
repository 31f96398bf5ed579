/*
 * Numeric helpers: parsing strings into booleans, numbers and colors, hex color formatting, random
 * numbers, and a static seed drawn once. Every parser catches its own exceptions, including those
 * from null input, and returns a fixed fallback, so callers never see a parse failure.
 */
package app.util;

import android.graphics.Color;

import java.util.Random;

public abstract class NumberUtil
{
    /**
     * Drawn once when the class loads; newSeed sets its range.
     */
    public static int seed = newSeed();
    public static float interpolate(float x1, float x2, float y1, float y2, float x)
    {
        float m = (y2-y1)/(x2-x1);
        return y1 + x*m;
    }
    public static float inverseInterpolate(float x1, float x2, float y1, float y2, float y)
    {
        float m = (y2-y1)/(x2-x1);
        return (y-y1)/m;
    }

    public static String toHexColor(int color)
    {
        // Prints all 32 bits, alpha included, as eight uppercase hex digits; for example, opaque
        // red 0xFFFF0000 gives "#FFFF0000".
        return String.format("#%08X", color);
    }

    public static boolean parseBoolean(String sources)
    {
        // Only "true", "TRUE" and "True" give true. Any other text gives false, and so does null,
        // because its equals call throws and the exception is caught.
        boolean targets = false;
        try
        {
            if ( sources.equals("true") )
            {
                targets = true;
            }
            if ( sources.equals("TRUE") )
            {
                targets = true;
            }
            if ( sources.equals("True") )
            {
                targets = true;
            }
            return targets;
        }
        catch ( Exception ignored ) {  }
        return targets;
    }
    public static float parseFloatOrZero(String sources)
    {
        float targets = 0;
        try
        {
            targets = Float.parseFloat(sources);
        }
        catch ( Exception ignored ) { }
        return targets;
    }
    public static Integer parseIntOrZero(String sources)
    {
        Integer targets = 0;
        try
        {
            targets = Integer.parseInt(sources);
        }
        catch ( Exception ignored ) { }
        return targets;
    }
    public static Integer parseIntOrDefault( String sources, int targets )
    {
        try
        {
            targets = Integer.parseInt(sources);
        }
        catch ( Exception ignored ) { }
        return targets;
    }
    public static Integer parseColorOrInt(String sources)
    {
        Integer targets = 0;
        try
        {
            // Strings that start with "#" go through Color.parseColor and all others are read as
            // decimal; if either parse fails the result stays 0.
            if ( sources.startsWith("#") )
            {
                targets = Color.parseColor(sources);
            }
            else
            {
                targets = Integer.parseInt(sources);
            }
        }
        catch  ( Exception e )
        {
            e.printStackTrace();
        }
        return targets;
    }
    public static Long parseLongOrZero(String sources)
    {
        Long targets = 0L;
        try
        {
            targets = Long.parseLong(sources);
        }
        catch ( Exception ignored ) { }
        return targets;
    }

    public static int randomUpTo(int max)
    {
        // Math.random is always below 1, so the result runs from 0 to max inclusive.
        return (int) (Math.random() * (max+1));
    }
    public static String randomNumberString(int min, int max)
    {
        return String.valueOf( (int) (Math.random() * (max - min)) + min);
    }
    public static int randomIntInRange(int min, int max)
    {
        // min is inclusive and max exclusive, so (2, 5) yields 2, 3 or 4.
        return (int) (Math.random() * (max - min)) + min;
    }
    public static Integer newSeed()
    {
        Random rand = new Random();
        // nextInt(849999) gives 0 to 849998, which the offset shifts to 150000 to 999998.
        int  n = rand.nextInt(849999) + 150000;
        int  m = rand.nextInt(50000);
        return n;
    }
}
