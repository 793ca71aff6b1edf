/*
 * Exposed to the page as "Android". It lets page scripts change the activity's bars, report which
 * screen is showing, and save text to a file. The MainView and its context are stored at
 * construction, and the context is cast to AppCompatActivity wherever it is used, so it must be
 * one. Bar changes go through runOnUiThread because bridge calls arrive on a background thread.
 * The four screen-state methods pass straight through to MainView.
 */
package com.example.freedom.viewer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebAppInterface {
    private String TAG = this.getClass().getSimpleName();
    private MainView mainView;
    private Context mContext;

    WebAppInterface(MainView mView) {
        this.mainView = mView;
        mContext = this.mainView.getContext();
    }

    /**
     * From JELLY_BEAN on, fullscreen only hides or shows the support action bar. Below that, the
     * window's FLAG_FULLSCREEN is set or cleared instead.
     */
    @JavascriptInterface
    public void EnableFullscreen(boolean full) {
        if (full) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((AppCompatActivity) mContext).getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                        LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) mContext).getSupportActionBar().hide();
                    }
                });

            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((AppCompatActivity) mContext).getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) mContext).getSupportActionBar().show();
                    }
                });


            }
        }
    }

    /**
     * Passing true removes the home-as-up button and false restores it, both through MainView on
     * the UI thread.
     */
    @JavascriptInterface
    public void HideHam(boolean hide) {
        Log.d(TAG, "HideHam " + hide);
        if (hide)
                ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainView.hideHamburgerMenu();
                    }
                });

        else
                ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainView.showHamburgerMenu();
                    }
                });
    }

    @JavascriptInterface
    public void showList() {
        mainView.showList();
    }

    @JavascriptInterface
    public void selectRoom() {
        mainView.selectRoom();
    }

    @JavascriptInterface
    public void viewing() {
        mainView.viewing();
    }

    @JavascriptInterface
    public void setting() {
        mainView.setting();
    }

    /**
     * Writes the text to "title.txt" in public Downloads, replacing any file of that name, using
     * the platform's default charset. Flush and sync put the bytes on disk before the media scan
     * indexes the file. On IOException the trace is printed and no toast is shown.
     */
    @JavascriptInterface
    public void saveText(String title, String text) {
        Log.d(TAG, "saveText: fileName : " + title + " | txt : " + text);
        try {
            File downloads = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File txt = new File(downloads, title + ".txt");
            // Names that leave Downloads are refused; for example, the title "../notes" resolves
            // to the parent folder.
            if (!isInsideFolder(downloads, txt)) {
                Log.w(TAG, "saveText: file name outside downloads folder : " + title);
                return;
            }
            FileOutputStream output = new FileOutputStream(txt);
            try {
                output.write(text.getBytes());
                output.flush();
                output.getFD().sync();
            } finally {
                output.close();
            }
            MediaScannerConnection.scanFile(mContext, new String[]{txt.getAbsolutePath()
            }, null, null);
            Toast.makeText(mContext, "Save Complete", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator matters: with folder "/sdcard/Download" the prefix becomes "/sdcard/Download/", so
     * "/sdcard/Downloads.txt" does not match.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }


}
