/*
 * Reads files bundled in the app's assets through the shared AppContext.context: it checks that a
 * file exists, loads drawables by file extension, and reads a whole file into a String. Each
 * method opens its own stream. Failures come back as false, null or an empty string rather than as
 * an exception, so callers must check results.
 */
package app.util;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import s4.AppContext;

public abstract class AssetUtil
{
	// ——👑 ASSET 👑——LOGIC
    public static boolean assetExists(String asset)
    {
        boolean hit = false;
        try
        {
            AppContext.context.getAssets().open(asset).close();
            hit =true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return hit;
    }

    public static Drawable loadDrawable( String filepath)
    {
        if (filepath==null)
        {
            return null;
        }
        try
        {
            InputStream stream = null;
            Drawable drawable = null;
            stream = AppContext.context.getAssets().open(filepath);
            // Only .png, .jpg and .xml paths produce a drawable; any other extension opens the
            // stream but returns null.
            if (filepath.endsWith(".png") || filepath.endsWith(".jpg"))
            {
                drawable = Drawable.createFromStream(stream, null);
            }
            if (filepath.endsWith(".xml"))
            {
                XmlResourceParser parser;
                // XML drawables go through openXmlResourceParser, which reads compiled XML and
                // needs "assets/" added before the asset-relative path.
                parser = AppContext.context.getAssets().openXmlResourceParser("assets/" + filepath);
                drawable = Drawable.createFromXml(AppContext.context.getResources(), parser);
                parser.close();
            }
            stream.close();
            return drawable;
        }
        catch (IOException ex)
        {
            return null;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String readAsset(String fileName)
    {
        String assetText ="";
        try
        {
            InputStream is = AppContext.context.getAssets().open(fileName);
            int size = is.available();
            byte [] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded with the platform default charset; on an IOException the empty
            // string is returned.
            assetText = new String(buffer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return assetText;
    }

    public static String readAssetOrFallback(String fileName, String filenameFallback)
    {
        if (!assetExists(fileName))
        {
            // The fallback gets no existence check of its own, so if both files are missing the
            // result is the empty string.
            fileName = filenameFallback;
        }
        String assetText ="";
        try
        {
            InputStream is = AppContext.context.getAssets().open(fileName);
            int size = is.available();
            byte [] buffer = new byte[size];
            is.read(buffer);
            is.close();
            assetText = new String(buffer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return assetText;
    }
}
