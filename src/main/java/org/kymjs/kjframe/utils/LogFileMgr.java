/*
 * Appends a timestamped entry, plus the stack trace of an optional throwable, to a log file on the
 * SD card, and does nothing when the card check fails. The public static folderPath and
 * logFileName fields decide the file, so changing them redirects later calls.
 */
package org.kymjs.kjframe.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogFileMgr {
	public static String folderPath = "shome";
	
	public static String logFileName = "log.txt";

	public static void saveLog(String msg, Throwable ex) {
		if (FileUtils.checkSDcard()) {
			File saveFile = FileUtils.getSaveFile(folderPath, logFileName);
			try {
				// append to the existing log file
				PrintWriter pw = new PrintWriter(new BufferedWriter(
						new FileWriter(saveFile, true)));
				// The timestamp is printed without a newline so that it and the message share one
				// line.
				pw.print(SystemTool.getDataTime("yyyy-MM-dd-HH-mm-ss"));
				pw.println("--log: " + msg);
				if (ex != null) {
					ex.printStackTrace(pw);
					// The blank line sets the stack trace apart from the next entry.
					pw.println();
				}
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
