/*
 * Hosts a WebView that loads the remote viewer page and exposes two JavaScript bridges to it. The
 * page reports which screen it shows through the MainView callbacks, and each callback sets
 * exactly one of four flags. The back button reads those flags: it either closes the activity or
 * clicks the page's own button to step back one level, then moves the flags to the previous
 * screen. The toolbar offers a QR scan, which opens ScanQrActivity once camera permission is
 * granted. The scanned link is then either loaded in the WebView or handed to another app.
 */
package com.example.freedom.viewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import com.example.freedom.viewer.Analytics.AnalyticsUtil;

public class MainActivity extends AppCompatActivity implements MainView {

    /**
     * Request codes matched in onRequestPermissionsResult. Only the camera code leads to an action
     * there.
     */
    private final int RequestCameraPermissionID = 1000;
    private final int RequestWriteExternalPermissionID = 2000;
    /**
     * Matched in onActivityResult to recognise the scanner's reply.
     */
    private static final int SCAN_QR_REQUEST_CODE = 5454;
    String TAG = this.getClass().getSimpleName();

    private ActionBarDrawerToggle mToggle;
    private WebView webview;
    private DrawerLayout mDrawerLayout;

    /**
     * Exactly one flag is true at a time. The activity starts on the list screen, so back closes
     * it until the page reports another screen.
     */
    private boolean isSelectRoom = false, isShowList = true, isViewing = false, isSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initHamburger();
        setWebView();

        // Asked up front because WebAppInterface.saveText writes to the public Downloads folder.
        // The reply falls into the default branch of onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestWriteExternalPermissionID);
        }
        //Analytics
        AnalyticsUtil.getInstance(this).viewScreen(getClass().getSimpleName());
    }

    /**
     * The toggle ties the drawer to the action bar's home button, and syncState draws the icon to
     * match the drawer's current state.
     */
    private void initHamburger() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
    }

    /**
     * Steps back one screen: list closes the activity, room selection returns to the list, viewing
     * ends and returns to room selection, and settings close back to viewing.
     */
    @Override
    public void onBackPressed() {
        if (isShowList) {
            finish();
        } else if (isSelectRoom) {
            showMenu();
        } else if (isViewing) {
            endView();
        } else if (isSetting) {
            closeSetting();
        }
    }

    /**
     * The bridges are registered before loadUrl so the loaded page can reach window.Android and
     * window.mJavaScript.
     */
    private void setWebView() {
        webview = findViewById(R.id.myview);
        webview.addJavascriptInterface(new WebAppInterface(this), "Android");
        webview.addJavascriptInterface(new mJavaScript(this, webview), "mJavaScript");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl("https://viewer.webapp.example/viewer.app.html");
    }

    /**
     * Reached from WebAppInterface.HideHam on the UI thread. The home button it shows is routed to
     * showMenu by onOptionsItemSelected.
     */
    @Override
    public void showHamburgerMenu() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void hideHamburgerMenu() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * This and the next three setters are called by the page through WebAppInterface on the bridge
     * thread. They only write flags.
     */
    @Override
    public void showList() {
        isShowList = true;
        isSelectRoom = false;
        isViewing = false;
        isSetting = false;
    }

    @Override
    public void selectRoom() {
        isShowList = false;
        isSelectRoom = true;
        isViewing = false;
        isSetting = false;
    }

    @Override
    public void viewing() {
        isShowList = false;
        isSelectRoom = false;
        isViewing = true;
        isSetting = false;
    }

    @Override
    public void setting() {
        isShowList = false;
        isSelectRoom = false;
        isViewing = false;
        isSetting = true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scanqr, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * If camera permission is missing, the scan is not started here. It starts from
     * onRequestPermissionsResult once the user grants it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.scan:
                if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, RequestCameraPermissionID);
                } else {
                    startScanQr();
                }
                return true;
            case android.R.id.home:
                showMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each helper clicks a page element by id through a javascript: URL, then sets the flag for
     * the screen the page moves to.
     */
    private void showMenu() {
        webview.loadUrl("javascript:(function(){document.getElementById('showmenu').click();})()");
        showList();
    }

    private void endView() {
        webview.loadUrl("javascript:(function(){document.getElementById('terminate_viewer').click();})()");
        selectRoom();
    }

    private void closeSetting() {
        webview.loadUrl("javascript:(function(){document.getElementById('close_setting').click();})()");
        viewing();
    }

    /**
     * NO_HISTORY keeps the scanner out of the back stack once it is left, and its result still
     * arrives in onActivityResult.
     */
    private void startScanQr() {
        Intent intent = new Intent(MainActivity.this, ScanQrActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, SCAN_QR_REQUEST_CODE);
    }

    /**
     * Only an OK result from the scanner is handled, and it reads the "URL" extra. A link with
     * scheme https and the web app's host is loaded in the WebView. An http link to that same
     * host, or a link to any other host, goes to an ACTION_VIEW intent instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCAN_QR_REQUEST_CODE) {
                String returnLink = data.getStringExtra("URL");
                Uri link = Uri.parse(returnLink);
                // only the web app's own pages get the bridges; other links open outside the app
                if ("https".equals(link.getScheme()) && "viewer.webapp.example".equals(link.getHost())) {
                    webview.loadUrl(returnLink);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, link));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RequestCameraPermissionID:
                // The result array is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is checked once more before the scanner opens.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startScanQr();
                    }

                }
                break;
            default:
                break;
        }
    }


}
