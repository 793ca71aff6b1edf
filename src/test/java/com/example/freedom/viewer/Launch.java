/*
 * Runs MainActivity through Robolectric's start-up lifecycle, then prints the action bar title,
 * the URL the web view last loaded and the title of each options menu item. It has no assertions.
 */
package com.example.freedom.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on Robolectric and prints what its screen holds: mvn test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // setup() drives create, start, post-create, resume and visible, so the first page load
        // and the options menu exist before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.myview);
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("web view: " + shadowOf(webView).getLastLoadedUrl());
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu item: " + menu.getItem(i).getTitle());
        }
    }
}
