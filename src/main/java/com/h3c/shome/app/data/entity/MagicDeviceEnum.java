package com.h3c.shome.app.data.entity;

/**
 * Gateway models, as CommonUtils.getGwType and getGwTypeForCheck tell them from the version prefix
 * or the sn.
 */
public enum MagicDeviceEnum {
    /** Unknown or unsupported model. */
    NOT_SUPPORT,
    /** No version given. */
    MAGIC_NULL,
    MAGIC_MC1A0,
    MAGIC_B1,
    /** Version prefix F1. */
    MAGIC_O2,
    MAGIC_B1ST,
    /** Version prefix B1+. */
    MAGIC_B1P,
    MAGIC_R2,
    /** Version prefix R2+. */
    MAGIC_R2P,
    /** Version prefix R2+Pro. */
    MAGIC_R2PP,
    MAGIC_R3,
    /** Version prefix R3+. */
    MAGIC_R3P,
    /** Version prefix F2. */
    MAGIC_O3
}
