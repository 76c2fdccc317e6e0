/*
 * Reads, overwrites and empties small text files in the app's private storage through Context
 * streams, and checks or deletes files by a path built from PATH. saveDataToFile and
 * deleteDataToFile open the file with MODE_PRIVATE, which replaces earlier content, so each write
 * replaces the whole file; loadDataFromFile reads it back. All three catch IOException, print it
 * and carry on, so callers never see a failure.
 */
package util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper {
    //可以通过/data/data/<package_name>/files/filename来查看这个文件
    public static final String PATH = "data/data/project.foxconndriver.com.cn/files/";

    //保存信息
    public static final void saveDataToFile(Context context, String data, String FILE_NAME) {
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            // OutputStreamWriter uses the platform default charset, and loadDataFromFile's
            // InputStreamReader reads with the same default.
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The writer is closed before out because closing it flushes its buffer into out;
                // closing out first could lose buffered text.
                if (writer != null) {
                    writer.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static final void deleteDataToFile(Context context, String FILE_NAME) {
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            // Writing an empty string leaves the file present but zero length, so loadDataFromFile
            // then returns "".
            String data = "";
            out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //从文件中读取信息
    public static final String loadDataFromFile(Context context, String FILE_NAME) {
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            in = context.openFileInput(FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            // readLine strips line breaks and append adds none back, so a saved "a\nb" is returned
            // as "ab".
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the file is missing, openFileInput throws FileNotFoundException, which is an
        // IOException, so an empty string is returned.
        return content.toString();
    }

    public static boolean isFileExist(String fileName) {
        File file = new File(PATH + fileName);
        // isFile accepts plain files, and exists also accepts a directory of that name.
        if (file.isFile()) {
            return true;
        }
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static void delFile(String fileName) {
        File file = new File(PATH + fileName);
        // Only a plain file is removed; a directory or an absent file is left alone with no
        // report.
        if (file.isFile()) {
            file.delete();
        }
    }


}
