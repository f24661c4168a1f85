package com.h3c.shome.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The other hosts of the phone's home LAN (see src/test/phone/bin/java): a stand-in program run
 * in the second namespace ($SHOME_GW_NS). Its output lines are kept for the tests to read; lines written to it
 * are its console (e.g. "alarm 6" to the gateway).
 */
public final class Lan {

    public static final String GATEWAY_IP = "192.168.50.1";
    public static final String CLOUD_IP = "192.168.50.3";

    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    private Lan(String mainClass, String... args) throws Exception {
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<String>(Arrays.asList("ip", "netns", "exec", System.getenv("SHOME_GW_NS"),
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classpath, mainClass));
        cmd.addAll(Arrays.asList(args));
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        System.out.println("[" + mainClass.substring(mainClass.lastIndexOf('.') + 1) + "] " + line);
                        lines.add(line);
                    }
                } catch (Exception e) {
                    // the program ended
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        await("ready");
    }

    /** The gateway stand-in on 192.168.50.1, with its options (e.g. "--version", "B1V100R009"). */
    public static Lan gateway(String... options) throws Exception {
        String[] args = new String[options.length + 1];
        args[0] = GATEWAY_IP;
        System.arraycopy(options, 0, args, 1, options.length);
        return new Lan("standin.GatewayStandIn", args);
    }

    /**
     * The cloud stand-in on 192.168.50.3, with its options; the phone trusts the certificate that
     * it makes at start, as a phone trusts a server's certificate authority.
     */
    public static Lan cloud(String... options) throws Exception {
        File cert = File.createTempFile("cloud", ".pem");
        String[] args = new String[options.length + 3];
        args[0] = CLOUD_IP;
        args[1] = GATEWAY_IP;
        args[2] = cert.getPath();
        System.arraycopy(options, 0, args, 3, options.length);
        Lan cloud = new Lan("standin.CloudStandIn", args);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        FileInputStream in = new FileInputStream(cert);
        trust.setCertificateEntry("cloud", CertificateFactory.getInstance("X.509").generateCertificate(in));
        in.close();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return cloud;
    }

    /** The first output line matching regex, waiting up to 20 s; its first group, or the line. */
    public String await(String regex) throws Exception {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 20000;
        for (String line; (line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                return m.groupCount() > 0 ? m.group(1) : line;
            }
        }
        throw new AssertionError("no line matching " + regex);
    }

    /** Types a line on the program's console. */
    public void type(String line) throws Exception {
        OutputStream out = process.getOutputStream();
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
