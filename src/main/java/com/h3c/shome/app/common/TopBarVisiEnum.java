package com.h3c.shome.app.common;

/**
 * Which parts of the top bar AsyncActivity.setTopBar shows: the left and right image (IV) and
 * text (TV). A side named without IV or TV shows both.
 */
public enum TopBarVisiEnum {
    ONLY_RIGHT_VISIBILITY,
    ONLY_RIGHT_TV_VISIBILITY,
    ONLY_RIGHT_IV_VISIBILITY,
    ONLY_LEFT_VISIBILITY,
    ONLY_LEFT_TV_VISIBILITY,
    ONLY_LEFT_IV_VISIBILITY,
    LEFT_RIGHT_VISIBILITY,
    LEFT_RIGHT_TV_VISIBILITY,
    LEFT_RIGHT_IV_VISIBILITY,
    LEFT_IV_RIGHT_TV_VISIBILITY,
    LEFT_TV_RIGHT_IV_VISIBILITY,
    /** Left image and text, right image. */
    LEFT_ALL_RIGHT_IV_VISIBILITY
}
