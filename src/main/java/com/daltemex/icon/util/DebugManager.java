/*
 * Keeps log lines in memory and writes them as one text file to the shared Downloads directory.
 * init seeds the log with a timestamped block of device details. getDebugLog joins every entry in
 * the order it was added. saveToDownloads writes that text to a new file, and clear drops every
 * entry, including the device block.
 */
package com.daltemex.icon.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DebugManager {

	private ArrayList<String> logItems = new ArrayList<String>();
	private boolean showOutput = true;
	private static DebugManager debugManager;

	public static DebugManager getInstance() {
		if (debugManager == null) {
			debugManager = new DebugManager();
		}
		return debugManager;
	}

	/**
	 * Reads the static instance rather than this, so getInstance must have run first. Each call
	 * appends another device block.
	 */
	public void init() {
		ArrayList<String> device_infos = debugManager.getDeviceInfo();
		debugManager.addLogItemsRange(device_infos);
	}

	private ArrayList<String> getDeviceInfo() {
		ArrayList<String> info_array = new ArrayList<String>();
		// Each entry ends in \r\n because getDebugLog joins entries with no separator of its own.
		info_array.add("********** " + getCurrentDateTimeStampFormatted() + " ********** \r\n");
		info_array.add("Android : " + Build.VERSION.RELEASE + "\r\n");
		info_array.add("Android SDK : " + Build.VERSION.SDK_INT + "\r\n");
		info_array.add("Android  manufacturer : " + Build.MANUFACTURER + "\r\n");
		info_array.add("Android  model : " + Build.MODEL + "\r\n");
		return info_array;
	}

	private static String getCurrentDateTimeStampFormatted() {

		Date cal = new Date();

		// The pattern gives millisecond precision, and the fixed CET zone below makes stamps
		// independent of the device's own time zone.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

		simpleDate.setTimeZone(TimeZone.getTimeZone("CET")); // CET(Central
																// European
																// Time)

		return simpleDate.format(cal);
	}

	private void addLogItemsRange(ArrayList<String> log_items) {

		logItems.addAll(log_items);

		for (String i : log_items) {
			if (showOutput) {
			}
		}
	}

	/**
	 * Joins entries in insertion order. An empty log yields an empty string.
	 */
	public String getDebugLog() {
		StringBuilder logString = new StringBuilder();
		for (String i : logItems) {
			logString.append(i);
		}
		return logString.toString();
	}

	private static String getFileName(String filePath) {
		File f = new File(filePath);
		String absolutePath = f.getAbsolutePath();

		int startPos = absolutePath.lastIndexOf('/');
		int endPos = absolutePath.lastIndexOf('.');

		return absolutePath.substring(startPos + 1, endPos);
	}

	public void saveToDownloads() {
		final File path =
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);
		// Only write when the Downloads directory exists.
		if (path.exists()) {
			try {
				// Colons become dashes and the space becomes an underscore, so a stamp of the form
				// yyyy-MM-dd HH:mm:ss.SSS gives a name of the form
				// DaltemexLog_yyyy-MM-dd_HH-mm-ss.SSS.txt.
				File file =
						new File(path.getAbsolutePath() + "/DaltemexLog_" + getCurrentDateTimeStampFormatted().replace(':', '-').replace(' ', '_') + ".txt");
				// A file with the same name only exists if the stamp matches to the millisecond.
				// Deleting it means the write starts from an empty file.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				FileOutputStream fileOutputStream = null;
				OutputStreamWriter writer = null;
				try {
					fileOutputStream = new FileOutputStream(file);
					writer = new OutputStreamWriter(fileOutputStream);
					writer.write(DebugManager.getInstance().getDebugLog());
				} catch (IOException e) {
				} finally {
					// Closing the writer also closes the stream it wraps, so the stream is closed
					// directly only when the writer was never created.
					if (writer != null) {
						writer.close();
					} else if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the list instead of emptying it. The device block is gone too until init runs
	 * again.
	 */
	public void clear() {
		logItems = new ArrayList<String>();
	}
}
