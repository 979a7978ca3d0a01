/*
 * Downloads an image on a background thread into the app's external Pictures folder. It then shows
 * a toast on the UI thread with either the saved path or a failure message.
 */
package com.quarovex.util;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PictureUtils {

    public static void toSavePicture(Activity activity, String url) {
        new Thread(() -> {
            // The file name is everything after the last '/': ".../logo.png" gives "logo.png".
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), url.substring(url.lastIndexOf('/') + 1));
            String result = "图片已保存到" + file.getPath();
            try (InputStream in = new URL(url).openStream()) {
                // REPLACE_EXISTING makes a repeated save overwrite the earlier file instead of
                // failing.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                result = "图片保存失败";
            }
            // Copied into an effectively final local so that the lambda can capture it.
            String text = result;
            activity.runOnUiThread(() -> Toast.makeText(activity, text, 0).show());
        }).start();
    }
}
