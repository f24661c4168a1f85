/*
 * Small working replacement for KJFrameForAndroid's I_KJActivity, written from the app's callers
 * (KJActivity and the FragmentActivity screens that implement it).
 */
package org.kymjs.kjframe.ui;

import android.view.View;

/**
 * The set-up steps of a screen, in the order KJActivity runs them: setRootView, then initData,
 * then initWidget; widgetClick handles clicks on bound views.
 */
public interface I_KJActivity {
    /** Sets the content view. */
    void setRootView();

    /** Loads data that takes long; KJActivity does not call it. */
    void initDataFromThread();

    /** Reads the screen's data (intent, stores). */
    void initData();

    /** Sets up the views. */
    void initWidget();

    /** Handles a click on a view bound with click = true. */
    void widgetClick(View v);
}
