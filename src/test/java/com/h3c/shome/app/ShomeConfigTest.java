/*
 * Writes a config file with a server address, two ports and an empty broadcast address, then
 * checks that ShomeConfig.init reads the three values and keeps the broadcast address that was set
 * before it.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;

import com.h3c.shome.app.common.ShomeConfig;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.RobolectricTestRunner;

/** The server settings that AboutAppActivity saves in shome/shomeConfig.txt. */
@RunWith(RobolectricTestRunner.class)
public class ShomeConfigTest {

    @Test
    public void readsEachSettingAndKeepsTheDefaultForAnEmptyOne() throws Exception {
        // Set beforehand so it can be told apart: the file's broadcast_addr line is empty, so this
        // value must survive init.
        ShomeConfig.broadcastAddress = "255.255.255.255";
        FileOutputStream out = new FileOutputStream(FileUtils.getSaveFile("shome", "shomeConfig.txt"));
        out.write("server_addr=192.168.50.3\nserver_http_port=8080\nserver_https_port=8443\nbroadcast_addr=\n"
                .getBytes("UTF-8"));
        out.close();

        ShomeConfig.init();

        assertEquals("192.168.50.3", ShomeConfig.serverAddress);
        assertEquals("8080", ShomeConfig.serverHttpPort);
        assertEquals("8443", ShomeConfig.serverHttpsPort);
        assertEquals("255.255.255.255", ShomeConfig.broadcastAddress);
    }
}
