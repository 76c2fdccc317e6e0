/*
 * Provides folder paths for photos and crops, checks and creates folders, and shrinks and saves
 * bitmaps. The static block picks the base path once at class load: external storage when it is
 * mounted, the data directory otherwise. The path getters create their folder on demand and return
 * its path. saveBitmap writes a JPEG named baoli.jpg under the base path and records it in
 * baoliFile. getpressimg and saveBitmapimg scale a bitmap by a factor chosen from its height.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Captured at class load and used by initPath as the parent of the kexinCamera folder.
     */
    private static final File parentPath = Environment.getExternalStorageDirectory();
    private static String storagePath = "";
    /**
     * Always under external storage, whatever the mount state, unlike path. isFileExist and
     * createSDDir resolve names against it.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory()+ "/kexinpic/";
    private static String path = "";
    static {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist){
            path = Environment.getExternalStorageDirectory()+"/kexin";
        }else{
            path = Environment.getDataDirectory().getAbsolutePath()+"/kexin";
        }
    }
    private static final String DST_FOLDER_NAME = "kexinCamera";
    private static final String TAG = "FileUtil";

    static File baoliFile;

    /**
     * 初始化保存路径
     */
    private static String initPath(){
        if(storagePath.equals("")){
            storagePath = parentPath.getAbsolutePath()+"/"+DST_FOLDER_NAME;
            File f = new File(storagePath);
            if(!f.exists()){
                f.mkdir();
            }
        }
        return storagePath;
    }
    /**
     * 根据绝对地址删除文件
     */
    public static void delFile(String picpath) {
        File file = new File(picpath);
        /* 如果文件存在,则删除 */
        if (file.isFile()) {
            file.delete();
        }
    }


    /**
     * 水印保存路径
     */
    public static String getWaterPhotoPath() {
        File file = new File(path + "/KexinPhoto/");
        // mkdirs also creates missing parents. The returned path ends with a slash, so callers
        // append a bare file name.
        if (!file.exists())
            file.mkdirs();
        return path + "/KexinPhoto/";
    }
    public static String getCropImagePath() {
        File file = new File(path + "/KexinCropimage/");
        if (!file.exists())
            file.mkdirs();
        return path + "/KexinCropimage/";
    }

    /**
     * Returned without a trailing slash, so callers add "/" themselves, as saveBitmap does.
     */
    public static String getBasePath() {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path;
    }


    /**
     * 是否存在
     */
    public static boolean isFileExist(String fileName){
        // Called with an empty name, this tests the SDPATH folder itself.
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * Creates only the last folder level, and only when external storage is mounted. The File is
     * returned either way, and mkdir's result is printed, not returned.
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("createSDDir:" + dir.getAbsolutePath());
            System.out.println("createSDDir:" + dir.mkdir());
        }
        return dir;
    }

    /**
     * 压缩图片
     */
    public static Bitmap getpressimg(Bitmap bit){
        // The factor comes from the height alone and is applied to both axes, so the aspect ratio
        // is kept. Every height from 0 up falls in exactly one band; e.g. a height of 1920 falls
        // in [1920, 2048), is scaled by 0.17, and comes out about 326 px tall.
        Matrix matrix = new Matrix();
        if(2560<=bit.getHeight()) {
            matrix.setScale(0.127f, 0.127f);
        }
        if(2048<=bit.getHeight() && bit.getHeight()<2560){
            matrix.setScale(0.159f, 0.159f);
        }
        if(1920<=bit.getHeight() && bit.getHeight()<2048) {
            matrix.setScale(0.17f, 0.17f);
        }
        if(1800<=bit.getHeight() && bit.getHeight()<1920) {
            matrix.setScale(0.18f, 0.18f);
        }
        if(1700<=bit.getHeight() && bit.getHeight()<1800) {
            matrix.setScale(0.19f, 0.19f);
        }
        if(1600<=bit.getHeight() && bit.getHeight()<1700)  {
            matrix.setScale(0.20f, 0.20f);
        }
        if(1536<=bit.getHeight() && bit.getHeight()<1600) {
            matrix.setScale(0.21f, 0.21f);
        }
        if(1440<=bit.getHeight() && bit.getHeight()<1536) {
            matrix.setScale(0.227f, 0.227f);
        }
        if(1280<=bit.getHeight() && bit.getHeight()<1440) {
            matrix.setScale(0.249f, 0.249f);
        }
        if(1136<=bit.getHeight() && bit.getHeight()<1280) {
            matrix.setScale(0.28f, 0.28f);
        }
        if(1080<=bit.getHeight() && bit.getHeight()<1136) {
            matrix.setScale(0.30f, 0.30f);
        }
        if(1024<=bit.getHeight() && bit.getHeight()<1080) {
            matrix.setScale(0.32f, 0.32f);
        }
        if(960<=bit.getHeight() && bit.getHeight()<1024) {
            matrix.setScale(0.34f, 0.34f);
        }
        if(900<=bit.getHeight() && bit.getHeight()<960) {
            matrix.setScale(0.355f, 0.355f);
        }
        if(800<=bit.getHeight() && bit.getHeight()<900) {
            matrix.setScale(0.40f, 0.40f);
        }
        if(600<=bit.getHeight() && bit.getHeight()<=799) {
            matrix.setScale(0.5f, 0.5f);
        }
        if(bit.getHeight()>=0 && bit.getHeight()<=599){
            matrix.setScale(0.7f, 0.7f);
        }

        // Filtering is on for smoother downscaling. A new bitmap is returned and the input is left
        // as it was.
        return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
    }

    /**
     * 保存图片
     */
    public static File saveBitmap(Bitmap bm) {
        try {
            // First ensures the SDPATH folder exists, while the image itself is written to
            // getBasePath()/baoli.jpg.
            if (!isFileExist("")) {
                createSDDir("");
            }

            File myCaptureFile = new File(getBasePath() + "/baoli.jpg");
            // Any earlier baoli.jpg is removed, so only the latest bitmap is kept at that path.
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            // Assigned before writing, so even when the write throws, the method returns this
            // File, which may then be missing or incomplete.
            baoliFile = myCaptureFile;
            FileOutputStream bos = new FileOutputStream(myCaptureFile);

            // Quality 100 is the highest JPEG setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baoliFile;
    }

    /**
     * 按比例调整大小
     */
    public static Bitmap saveBitmapimg(Bitmap bit) {
        // Uses the same height bands and factors as getpressimg and returns a new bitmap without
        // writing anything to disk. E.g. a height of 700 falls in 600 to 799 and is scaled by 0.5
        // to 350.
        Matrix matrix = new Matrix();
        if (2560 <= bit.getHeight()) {
            matrix.setScale(0.127f, 0.127f);
        }
        if (2048 <= bit.getHeight() && bit.getHeight() < 2560) {
            matrix.setScale(0.159f, 0.159f);
        }
        if (1920 <= bit.getHeight() && bit.getHeight() < 2048) {
            matrix.setScale(0.17f, 0.17f);
        }
        if (1800 <= bit.getHeight() && bit.getHeight() < 1920) {
            matrix.setScale(0.18f, 0.18f);
        }
        if (1700 <= bit.getHeight() && bit.getHeight() < 1800) {
            matrix.setScale(0.19f, 0.19f);
        }
        if (1600 <= bit.getHeight() && bit.getHeight() < 1700) {
            matrix.setScale(0.20f, 0.20f);
        }
        if (1536 <= bit.getHeight() && bit.getHeight() < 1600) {
            matrix.setScale(0.21f, 0.21f);
        }
        if (1440 <= bit.getHeight() && bit.getHeight() < 1536) {
            matrix.setScale(0.227f, 0.227f);
        }
        if (1280 <= bit.getHeight() && bit.getHeight() < 1440) {
            matrix.setScale(0.249f, 0.249f);
        }
        if (1136 <= bit.getHeight() && bit.getHeight() < 1280) {
            matrix.setScale(0.28f, 0.28f);
        }
        if (1080 <= bit.getHeight() && bit.getHeight() < 1136) {
            matrix.setScale(0.30f, 0.30f);
        }
        if (1024 <= bit.getHeight() && bit.getHeight() < 1080) {
            matrix.setScale(0.32f, 0.32f);
        }
        if (960 <= bit.getHeight() && bit.getHeight() < 1024) {
            matrix.setScale(0.34f, 0.34f);
        }
        if (900 <= bit.getHeight() && bit.getHeight() < 960) {
            matrix.setScale(0.355f, 0.355f);
        }
        if (800 <= bit.getHeight() && bit.getHeight() < 900) {
            matrix.setScale(0.40f, 0.40f);
        }
        if (600 <= bit.getHeight() && bit.getHeight() <= 799) {
            matrix.setScale(0.5f, 0.5f);
        }
        if (bit.getHeight() >= 0 && bit.getHeight() <= 599) {
            matrix.setScale(0.7f, 0.7f);
        }

        return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
    }
}
