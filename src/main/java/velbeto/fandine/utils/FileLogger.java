/*
 * Appends timestamped lines to one text file in external storage and reads the file back whole.
 * One shared instance, created when the class loads, holds the file. Each log call opens the file
 * for appending and closes it again. Errors are printed and swallowed, so a missing or unreadable
 * file gives an empty or partial string.
 */
package velbeto.fandine.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log all in the some file
 */
public class FileLogger {
	private static final String DEFAULT_FILE_NAME = "log_fandine.txt";
	private File logTxt;
	/**
	 * Created eagerly, so getLogger never returns null.
	 */
	private static FileLogger logger = new FileLogger();

	private FileLogger() {
		if (logTxt == null) {
			logTxt = new File(Environment.getExternalStorageDirectory(), DEFAULT_FILE_NAME);
		}
	}

	public static FileLogger getLogger() {
		return logger;
	}

	/**
	 * Returns "" when the file does not exist yet.
	 */
	public String getLog() {
		StringBuilder stringBuilder = new StringBuilder();

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(logTxt);
			// Decodes with the platform default charset.
			InputStreamReader reader = new InputStreamReader(inputStream);
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				// The reader decodes the file as one stream, so multibyte characters stay whole
				// across 4096-char reads.
				stringBuilder.append(buffer, 0, count);
			}
		} catch (Exception e) {
			// Catches any failure; whatever text was read before it is still returned.
			e.printStackTrace();
		} finally {
			// Closing the underlying stream also releases the file the reader wraps.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	public void log(String content) {
        FileWriter fileWriter = null;
		try {
		    // Passing true appends to the file and creates it when it is absent.
		    fileWriter = new FileWriter(logTxt, true);
		    Date date = new Date();
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    // Each entry is a timestamp, a colon, the message and a CRLF line ending.
		    content = sdf.format(date) + ": " + content + "\r\n";
            fileWriter.append(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
	}
}
