/*
 * Checks MainActivity under Robolectric, with each test starting from a freshly set-up activity,
 * the shadow of its web view and the object it exposes to page scripts as "Android". What the page
 * receives is read from the web view's last loaded URL, which holds the injected script. Analytics
 * is checked through the log lines that the Tracker stub writes. The scan test also drives
 * ScanQrActivity with a fake surface and synthetic camera frames, then feeds its result back to
 * MainActivity.
 */
package com.example.freedom.viewer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page loaded at start-up, which the web view must still show after a cancelled scan.
     */
    private static final String HOME = "https://viewer.webapp.example/viewer.app.html";

    private MainActivity activity;
    private ShadowWebView webView;
    private WebAppInterface page;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.myview));
        // Tests call this object's methods directly, as a page script would.
        page = (WebAppInterface) webView.getJavascriptInterface("Android");
    }

    private String trackerLog() {
        // The Tracker stub logs each sent hit under this tag as a sorted field map, so substring
        // checks such as hitType=screenview find the hits that were sent.
        return ShadowLog.getLogsForTag("Tracker").toString();
    }

    @Test
    public void openShowsTheWebAppAndReportsTheScreen() {
        WebSettings settings = ((WebView) activity.findViewById(R.id.myview)).getSettings();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(HOME, webView.getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getUseWideViewPort());
        assertEquals("utf-8", settings.getDefaultTextEncodingName());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The log is passed as the failure message, so a failing run prints every hit that was
        // recorded.
        assertTrue(trackerLog(), trackerLog().contains("hitType=screenview") && trackerLog().contains("screenName=MainActivity"));
    }

    @Test
    public void scanOpensTheLinkOfAQrCode() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.scan);
        // Choosing scan first asks for the camera permission instead of opening the scanner.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1000, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The app-wide grant and the granted result are both set before the scanner is expected to
        // start.
        activity.onRequestPermissionsResult(1000, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScanQrActivity scanner = Robolectric.buildActivity(ScanQrActivity.class, scan).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        // surfaceCreated is fired by hand on the fake holder; this is what makes ScanQrActivity
        // open its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is a private field, so it is read by reflection to reach its shadow.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // A 640x480 YUV 4:2:0 frame has 307200 luminance bytes plus 153600 chroma bytes, 460800 in
        // all; filled all white, it holds no code, so the scanner must keep running.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        String link = "https://viewer.webapp.example/room/42";
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Draws the 400x400 code into the Y plane at x offset 120 and y offset 40, with
                // dark modules as 0 and light ones as 255. For example, pixel (0,0) lands at
                // 40*640+120 = 25720, and the code covers rows 40 to 439 and columns 120 to 519,
                // inside the 640x480 frame.
                frame[(y + 40) * 640 + x + 120] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The first frame that decodes finishes the scanner and releases its camera.
        assertTrue(scanner.isFinishing() && shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(trackerLog(), trackerLog().contains("category=Scan QR") && trackerLog().contains("qr=" + link));

        // A cancelled result must leave the web view on HOME.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(HOME, webView.getLastLoadedUrl());
        // The scanner's own result intent, with its "URL" extra, makes the web view load the
        // scanned link.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(link, webView.getLastLoadedUrl());

        String other = "https://other.example/page";
        // A URL on another host is not loaded in the web view; it is passed as the data of a newly
        // started activity, and the web view keeps the scanned link.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("URL", other));
        assertEquals(link, webView.getLastLoadedUrl());
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backStepsBackThroughThePage() {
        // After setting(), the first back press closes the settings, the second terminates the
        // viewer and the third shows the menu. Only the fourth press finishes the activity.
        page.setting();
        activity.onBackPressed();
        assertTrue(webView.getLastLoadedUrl().contains("'close_setting'"));
        activity.onBackPressed();
        assertTrue(webView.getLastLoadedUrl().contains("'terminate_viewer'"));
        activity.onBackPressed();
        assertTrue(webView.getLastLoadedUrl().contains("'showmenu'"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hamburgerOpensTheMenu() {
        // After viewing(), the home button shows the menu, and a single back press then finishes,
        // unlike the steps taken after setting().
        page.viewing();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(webView.getLastLoadedUrl().contains("'showmenu'"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageHidesAndShowsTheHamburgerAndActionBar() {
        ActionBar bar = activity.getSupportActionBar();
        // false shows the home-as-up indicator and true clears it.
        page.HideHam(false);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        page.HideHam(true);
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        page.EnableFullscreen(true);
        assertFalse(bar.isShowing());
        page.EnableFullscreen(false);
        // Hiding takes effect at once, but showing the bar again only appears after queued
        // main-thread work runs, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShowing());
    }

    @Test
    public void pageSavesATranscriptInDownloadsOnly() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created first because the test's external storage may not yet have a Downloads folder.
        downloads.mkdirs();
        page.saveText("meeting", "first line of the transcript");
        File saved = new File(downloads, "meeting.txt");
        assertEquals("first line of the transcript", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("Save Complete", ShadowToast.getTextOfLatestToast());

        // A name containing ../ must not write outside Downloads; the check looks one level up,
        // where the traversal would land.
        page.saveText("../outside", "x");
        assertFalse(new File(downloads.getParentFile(), "outside.txt").exists());
    }

    @Test
    public void pageStylesTheTranscript() {
        // Each setter takes effect only after the main looper idles. For example, size "24" is
        // written into the script as '24px' on element ex-font-m.
        mJavaScript style = (mJavaScript) webView.getJavascriptInterface("mJavaScript");
        style.setFontSize("24");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getLastLoadedUrl().contains("getElementById('ex-font-m').style.fontSize ='24px'"));
        style.setFontColor("#ff0000");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getLastLoadedUrl().contains("getElementById('ex-font-m').style.color ='#ff0000'"));
        style.setBlackGroundColor("black");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getLastLoadedUrl().contains("getElementById('ex-bg-m').style.backgroundColor ='black'"));
    }
}
