/*
 * Small working replacement for KJFrameForAndroid's BindView annotation, written from the app's
 * callers (the fields of the KJActivity screens).
 */
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field of a KJActivity: KJActivity.onCreate fills it with findViewById(id) and, with
 * click = true, sets the activity as the view's OnClickListener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    /** The view's id (R.id.*). */
    int id();

    /** Whether the activity listens to the view's clicks. */
    boolean click() default false;
}
