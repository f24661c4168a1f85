package com.h3c.shome.app;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class whose phone is on the home LAN, with the gateway and cloud stand-ins running for
 * the whole class. A class that wants them started otherwise has its own static lan().
 */
public abstract class OnTheHomeLan {

    static Lan gateway;
    static Lan cloud;

    @BeforeClass
    public static void lan() throws Exception {
        gateway = Lan.gateway();
        cloud = Lan.cloud();
    }

    @AfterClass
    public static void off() throws Exception {
        if (gateway != null) {
            gateway.stop();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }
}
