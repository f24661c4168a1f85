/*
 * Small working replacement for KJFrameForAndroid's Table annotation, written from the app's
 * callers (the entities kept by KJDB).
 */
package org.kymjs.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the SQLite table that KJDB keeps a class in; without it the table is the class name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
