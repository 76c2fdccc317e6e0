/*
 * Decodes an image resource from its raw stream as RGB_565, which drops alpha and needs half the
 * memory of ARGB_8888.
 */
package tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureTool {

    /**
     * Decodes an image resource with 2 bytes a pixel.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }
}
