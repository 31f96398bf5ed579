/*
 * Renders the tile once into a bitmap of the tile's intrinsic size on the first draw. It then
 * paints the drawable's whole bounds with a BitmapShader that applies the given tile mode in both
 * directions. Alpha and the colour filter go to the shared paint.
 */
package s4;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Fills its bounds by repeating another drawable at that drawable's intrinsic size. */
public class TiledDrawable extends Drawable {
    private final Drawable tile;
    private final Shader.TileMode mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TiledDrawable(Drawable tile, Shader.TileMode mode) {
        this.tile = tile;
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas) {
        // The shader is built on the first draw only, so later changes to the tile are not seen.
        if (paint.getShader() == null) {
            // getIntrinsicWidth gives -1 for a drawable with no size, such as a plain colour, and
            // createBitmap refuses 0 or less, so such a tile becomes 1x1.
            int width = Math.max(1, tile.getIntrinsicWidth());
            int height = Math.max(1, tile.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            tile.setBounds(0, 0, width, height);
            tile.draw(new Canvas(bitmap));
            paint.setShader(new BitmapShader(bitmap, mode, mode));
        }
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
