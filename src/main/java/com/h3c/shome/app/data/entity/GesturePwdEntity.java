package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * The gesture password that locks the app; only the first stored row is used.
 */
@Table(name = "gesturepwd")
public class GesturePwdEntity extends BaseEntity {

    private int id;  //自增长的ID

    /**
     * The gesture as the lock view reports it; null or "" means no gesture password is set.
     */
    private String gestureString;

    public String getGestureString() {
        return gestureString;
    }

    public void setGestureString(String gestureString) {
        this.gestureString = gestureString;
    }
}
