package tool;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Saves the bitmap as the JPEG "&lt;fileName&gt;.jpg" in external storage (replacing an
     * earlier one) and returns the file, or null when it cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName + ".jpg");
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
