/*
 * Writes two entries through LogFileMgr.saveLog and reads the log file back from external storage.
 * It checks that each entry starts with a dash-separated timestamp and that an exception's text
 * goes on the line after its entry.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.LogFileMgr;
import org.robolectric.RobolectricTestRunner;

/** The app's log file on the SD card. */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void eachEntryIsAppendedWithItsTimeAndTheErrorsTrace() throws Exception {
        // A null throwable adds no line, so the second entry is the next line.
        LogFileMgr.saveLog("first", null);
        LogFileMgr.saveLog("second", new IllegalStateException("broken"));

        File log = new File(Environment.getExternalStorageDirectory(), "shome/log.txt");
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        // Four-digit year, then five two-digit fields, all joined by dashes, then "--log: " and
        // the message.
        assertTrue(lines.get(0).matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}--log: first"));
        assertTrue(lines.get(1).endsWith("--log: second"));
        assertEquals("java.lang.IllegalStateException: broken", lines.get(2));
    }
}
