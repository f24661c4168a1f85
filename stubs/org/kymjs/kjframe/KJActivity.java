/*
 * Small working replacement for KJFrameForAndroid's KJActivity, written from the app's callers
 * (AsyncActivity and the other screens that extend it).
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.I_KJActivity;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * Base of the app's screens. onCreate joins KJActivityStack, then runs setRootView, binds the
 * fields marked with BindView, then runs initData and initWidget. Clicks on views bound with
 * click = true reach widgetClick. A FragmentActivity, so a screen can hold support fragments.
 */
public abstract class KJActivity extends FragmentActivity implements I_KJActivity,
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJActivityStack.create().addActivity(this);
        setRootView();
        bindViews();
        initData();
        initWidget();
    }

    @Override
    protected void onDestroy() {
        KJActivityStack.create().removeAtyFromStack(this);
        super.onDestroy();
    }

    /**
     * Fills every BindView field of this class and its superclasses up to KJActivity with its
     * view; a view bound with click = true gets this activity as OnClickListener.
     */
    private void bindViews() {
        for (Class<?> cls = getClass(); cls != null && cls != KJActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("cannot bind field " + field.getName(), e);
                }
                if (bind.click() && view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public void initDataFromThread() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void widgetClick(View v) {
    }

    /** Starts the activity of class cls from aty. */
    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    /** Starts the given intent from aty. */
    public void showActivity(Activity aty, Intent intent) {
        aty.startActivity(intent);
    }

    /** Starts the activity of class cls from aty, then finishes aty. */
    public void skipActivity(Activity aty, Class<?> cls) {
        showActivity(aty, cls);
        aty.finish();
    }

    /** Starts the given intent from aty, then finishes aty. */
    public void skipActivity(Activity aty, Intent intent) {
        showActivity(aty, intent);
        aty.finish();
    }
}
