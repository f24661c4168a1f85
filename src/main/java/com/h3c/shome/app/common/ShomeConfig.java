package com.h3c.shome.app.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.kymjs.kjframe.utils.FileUtils;

/**
 * Where the cloud server is. RemoteModeHttp builds its URLs from these fields; a port that is
 * null or "" is left out of the URL, so the scheme's own port is used.
 */
public class ShomeConfig {

    /**
     * The server's host (the first entry of AboutAppActivity's server list), replaced by init()
     * with the one saved in the setting file.
     */
    public static String serverAddress = "server-a.example";

    public static String serverHttpPort = "";

    public static String serverHttpsPort = "";

    /** Where GatewayServiceImpl sends its gateway discovery datagram. */
    public static String broadcastAddress = "255.255.255.255";

    private ShomeConfig() {
    }

    /**
     * Reads the server chosen in AboutAppActivity from shome/shomeConfig.txt on the external
     * storage, a line "server_addr=<host>"; lines "server_http_port=", "server_https_port=" and
     * "broadcast_addr=" set the other fields. Without the file, or without a value in it, the
     * default stays.
     */
    public static void init() {
        BufferedReader reader = null;
        try {
            if (FileUtils.checkSDcard()) {
                File file = FileUtils.getSaveFile("shome", "shomeConfig.txt");
                if (file.exists()) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        int eq = line.indexOf('=');
                        String value = eq < 0 ? "" : line.substring(eq + 1).trim();
                        if ("".equals(value)) {
                            continue;
                        }
                        String key = line.substring(0, eq).trim();
                        if ("server_addr".equals(key)) {
                            serverAddress = value;
                        } else if ("server_http_port".equals(key)) {
                            serverHttpPort = value;
                        } else if ("server_https_port".equals(key)) {
                            serverHttpsPort = value;
                        } else if ("broadcast_addr".equals(key)) {
                            broadcastAddress = value;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
