/*
 * Callbacks the web page drives through WebAppInterface. MainActivity implements them to track the
 * screen and toggle the home button.
 */
package com.example.freedom.viewer;

import android.content.Context;

public interface MainView {
    void showHamburgerMenu();

    void hideHamburgerMenu();

    void showList();

    void selectRoom();

    void viewing();

    void setting();

    Context getContext();
}
