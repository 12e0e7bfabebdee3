/*
 * Static helpers used across the app. They clean file names, copy print and image files into the
 * public Downloads folder, and convert pixels and scales for drawing labels. They also build
 * relative date text, run a blocking firmware update check over HTTP, map the device locale to a
 * language tag, trim and recolor bitmaps, and pick a drawing manager by label type. The language
 * map, the image size table and the today and yesterday calendars are static state, built or
 * refreshed lazily on first use by unsynchronized checks, so no setup call is needed.
 */
package com.daltemex.icon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;

import com.daltemex.icon.R;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GCustomSizeManager;
import com.daltemex.icon.gdata.GDieCutManager;
import com.daltemex.icon.gdata.objects.GInternetMarke;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.Printers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Utility
{
	/**
	 * Cached by getTodayDate and replaced only when the year or day of year no longer matches the
	 * current time.
	 */
	private static Calendar calendarToday;
	private static Calendar calendarYesterday;

	/**
	 * Default set for removeWrongFileNameCharacters; each entry found in a name becomes a
	 * semicolon.
	 */
	private static String[] wrongFileNameCharacters = new String[] { "\\",
	                "/", "*", ":", "<", ">" };

	/**
	 * Set chosen when the boolean flag of removeWrongFileNameCharacters is true; it adds the pipe
	 * and question mark to the default set.
	 */
	private static String[] wrongDropboxFileNameCharacters = new String[] {
	                "/", "|", "\\", ":", "?", "<", ">", "*", "\\" };

	/**
	 * Image code string to pixel size, built once on the first getResultImageSize call.
	 */
	private static HashMap<String, Point> internetMarkeSizes;

	/**
	 * Format string whose two placeholders take a language tag, then the cleaned firmware version.
	 */
	private static String updateServerURL = "http://updates.example/%s/restservices/Software/LabelApp/FirmwareVersionCheck/%s";
	private static final String updateServerURLV3 = "http://updates.example/%s/restservices/Software/LabelApp/FirmwareVersionCheckV3/%s";

	/**
	 * Filled once by setupLanguageArray; keys are bare language codes or language-country pairs.
	 */
	private static HashMap<String, String> languageMap = new HashMap<String, String>();

	/**
	 * Returns null for null input. Otherwise it either clears the filter (unMap true) or tints
	 * every non-transparent pixel solid gray, keeping each pixel's alpha.
	 */
	public static Drawable convertDrawableToGrayScale(Drawable drawable, boolean unMap)
	{

		if (drawable == null)
		{

			return null;

		}

		// mutate() gives this drawable its own state, so the filter does not spread to other
		// drawables loaded from the same resource.
		Drawable res = drawable.mutate();

		if (unMap)
		{

			res.setColorFilter(null);

		} else
		{

			res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

		}

		return res;

	}

	/**
	 * Line breaks become spaces, then each listed character becomes a semicolon, so "a/b:c"
	 * returns "a;b;c". A null name throws.
	 */
	public static String removeWrongFileNameCharacters(String fileName, boolean forDropbox)
	{

		if (fileName.contains("\r") || fileName.contains("\n"))
		{

			fileName = fileName.replace("\r", " ").replace("\n", " ");

		}

		String[] wrongChars = wrongFileNameCharacters;

		if (forDropbox)
		{

			wrongChars = wrongDropboxFileNameCharacters;

		}

		for (String c : wrongChars)
		{

			fileName = fileName.replace(c, ";");

		}

		return fileName;

	}

	/**
	 * Scales by horizontal xdpi over 160 and rounds: 20 dp at xdpi 320 gives factor 2, so 40 px.
	 * Unlike getDPIValueFromInt, it ignores the logical density.
	 */
	public static int dpToPixel(Context context, int dp)
	{

		float dpi = context.getResources().getDisplayMetrics().xdpi;

		float taktor = dpi / 160;

		return Math.round(dp * taktor);

	}

	@SuppressWarnings("deprecation")
	public static float calculateScale(Label label, Context context, float maxWidth, float maxHeight)
	{

		BaseLabel baseLabel = label.getBaseLabel();

		float labelWidth = baseLabel.getLabelWidthTWIPS();
		float labelHeight = baseLabel.getLabelHeightTWIPS();

		float widthInMM = Converter.twipToMm(labelWidth);
		float heightInMM = Converter.twipToMm(labelHeight);

		float originalWidth = Screen.mmToPixelsX(context, widthInMM);
		float originalHeight = Screen.mmToPixelsX(context, heightInMM);

		// Keeps 20 dp off the available width only; the height gets no margin.
		float widthPX = maxWidth - dpToPixel(context, 20);
		float heightPX = maxHeight;

		float deltaX = widthPX / (originalWidth);
		float deltaY = heightPX / (originalHeight);

		originalWidth = (originalWidth / labelWidth);

		deltaX = deltaX * (originalWidth);

		originalHeight = (originalHeight / labelHeight);

		deltaY = deltaY * (originalHeight);

		// Example: a label 1440 by 720 twips, maxWidth 1000 with 40 px removed, maxHeight 500.
		// That gives 960/1440 = 0.667 and 500/720 = 0.694, so the result is 0.667.
		return Math.min(deltaX, deltaY);

	}

	/**
	 * Deletes each entry in Downloads/DaltemexPRN. Missing folders are a no-op, delete results are
	 * ignored, and a non-empty subfolder is not removed because File.delete fails on it.
	 */
	public static void clearPrnDirectoryBeforePrint()
	{

		File downloadsFolder = Environment
		                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		if (downloadsFolder.exists())
		{

			File prnFolder = new File(downloadsFolder.getAbsolutePath()
			                + "/DaltemexPRN");

			if (prnFolder.exists())
			{

				String[] childrens = prnFolder.list();

				// list() returns null when the path is not a readable directory.
				if (childrens == null)
				{

					return;

				}

				for (String children : childrens)
				{
					File file = new File(prnFolder, children);
					file.delete();

				}

			}

		}

	}

	/**
	 * Current time in default timezone to the millisecond, pattern year-month-day
	 * hours:minutes:seconds.millis, 24-hour clock.
	 */
	public static String getDatetimeStamp()
	{

		@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(
		                "yyyy-MM-dd HH:mm:ss.SSS");

		return format.format(new Date());

	}

	public static int getDPIValueFromInt(int i, Context context)
	{

		// Multiplies by the logical display density, then truncates: 15 at density 1.5 gives 22.5,
		// which becomes 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
		                context.getResources().getDisplayMetrics());

	}

	/**
	 * Reuses the cached instance while it is the same calendar day, so its time of day stays that
	 * of the first call that day.
	 */
	private static Calendar getTodayDate()
	{

		Calendar now = Calendar.getInstance();

		if (calendarToday == null
		                || calendarToday.get(Calendar.YEAR) != now.get(Calendar.YEAR)
		                || calendarToday.get(Calendar.DAY_OF_YEAR) != now
		                                .get(Calendar.DAY_OF_YEAR))
		{

			calendarToday = now;

		}

		return calendarToday;

	}

	private static Calendar getYesterdayDate()
	{

		Calendar yesterday = Calendar.getInstance();

		// Calendar.add rolls across a year boundary, which is why year and day of year are both
		// compared below.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		if (calendarYesterday == null
		                || calendarYesterday.get(Calendar.YEAR) != yesterday
		                                .get(Calendar.YEAR)
		                || calendarYesterday.get(Calendar.DAY_OF_YEAR) != yesterday
		                                .get(Calendar.DAY_OF_YEAR))
		{

			calendarYesterday = yesterday;

		}

		return calendarYesterday;

	}

	@SuppressLint("SimpleDateFormat")
	private static String getDateString(Context context, Calendar cal, String result)
	{

		SimpleDateFormat dt = new SimpleDateFormat("hh:mm aa");

		String date = dt.format(cal.getTime());

		if (getTodayDate().get(Calendar.YEAR) == cal.get(Calendar.YEAR)
		                && getTodayDate().get(Calendar.DAY_OF_YEAR) == cal
		                                .get(Calendar.DAY_OF_YEAR))
		{

			result = context.getResources().getString(
			                R.string.pi_templates_and_labels_pane_today)
			                + " " + date;

		} else if (getYesterdayDate().get(Calendar.YEAR) == cal
		                .get(Calendar.YEAR)
		                && getYesterdayDate().get(Calendar.DAY_OF_YEAR) == cal
		                                .get(Calendar.DAY_OF_YEAR))
		{

			result = context.getResources().getString(
			                R.string.pi_templates_and_labels_pane_yesterday)
			                + " " + date;

		}

		return result;

	}

	/**
	 * Returns the manifest versionName, or an empty string when the package lookup fails.
	 */
	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	public static String getUserFriendlyDateFormat(Context context, Date date)
	{

		// A null date means now, so it always resolves to the "today" text with the current time.
		if (date == null)
			date = new Date();

		// Full month name in the device locale; it is kept only when the date is neither today nor
		// yesterday.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy",
		                Locale.getDefault());
		String result = dateFormat.format(date);

		// This uses device timezone
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return getDateString(context, cal, result);

	}

	/**
	 * Performs network I/O on the calling thread. On Android's main thread that throws
	 * NetworkOnMainThreadException, which the catch below turns into false. It is true only when
	 * the server answers 200 or 201 with error_code 0 and has_update true.
	 */
	public static boolean checkFirmwareUpdate(Context context)
	{
		PrinterInfo printerInfo = Printers.getInstance().getCurrentPrinter();

		if (printerInfo == null)
		{
			return false;
		}

		String firmwareVersion = Printers.getInstance()
		                .getFirmwareVersion(context);

		if (firmwareVersion == null)
		{
			return false;
		}

		// Sentinel text returned in place of a version when the printer cannot be reached.
		if (firmwareVersion.equals("Network device is unreachable"))
		{
			return false;
		}

		// Colons and semicolons are stripped before the version is placed into the URL path.
		firmwareVersion = firmwareVersion.replace(":", "");
		firmwareVersion = firmwareVersion.replace(";", "");

		// The language tag is fixed here rather than taken from getAcceptedLanguage.
		String getURL = String.format(updateServerURL, "en-GB", firmwareVersion);

		HttpURLConnection urlConnection = null;

		int statusCode = 0;

		boolean hasUpdate = false;

		try
		{

			URL url = new URL(getURL);

			urlConnection = (HttpURLConnection) url.openConnection();

			statusCode = urlConnection.getResponseCode();

			switch (statusCode)
			{

			// 200 falls through to share the 201 body handling; any other status leaves hasUpdate
			// false.
			case HttpURLConnection.HTTP_OK:

			case HttpURLConnection.HTTP_CREATED:
			{

				BufferedReader buffReader = new BufferedReader(
				                new InputStreamReader(
				                                urlConnection.getInputStream()));

				StringBuilder resultBuilder = new StringBuilder();
				String s;

				while ((s = buffReader.readLine()) != null)
				{
					resultBuilder.append(s).append("\n");
				}
				buffReader.close();

				JSONObject childJSONObject = new JSONObject(
				                resultBuilder.toString());

				// A missing key or a value of another type throws here and is caught below, giving
				// false.
				int errorCode = (Integer) childJSONObject.get("error_code");

				boolean hasUpdateTmp = (Boolean) childJSONObject
				                .get("has_update");

				if (errorCode == 0 && hasUpdateTmp)
				{
					hasUpdate = true;
				}
			}

			}

		} catch (Exception e)
		{

			e.printStackTrace();

		} finally
		{

			// Runs on every path, including failed connections, so the connection is always
			// released once opened.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}

		}
		return hasUpdate;

	}

	private static void setupLanguageArray()
	{

		// Filled only while empty, so repeated calls do not rebuild the map.
		if (languageMap.size() == 0)
		{

			languageMap.put("en", "en-US");
			languageMap.put("en-GB", "en-GB");
			languageMap.put("da", "da-DK");
			languageMap.put("de", "de-DE");
			languageMap.put("es", "es-ES");
			languageMap.put("fi", "fi-FI");
			languageMap.put("fr", "fr-FR");
			languageMap.put("fr-CA", "fr-FR");
			languageMap.put("it", "it-IT");
			languageMap.put("no", "no-NO");
			languageMap.put("nl", "nl-NL");
			languageMap.put("pl", "pl-PL");
			languageMap.put("sv", "sv-SE");
			languageMap.put("cs", "cs-CZ");
			languageMap.put("hu", "hu-HU");
			languageMap.put("sk", "sk-SK");
			languageMap.put("pt", "pt-PT");
			languageMap.put("tr", "tr-TR");
			languageMap.put("ro", "ro-RO");
			languageMap.put("el", "el-GR");
			languageMap.put("ru", "ru-RU");

		}

	}

	/**
	 * Appends a country only for English in Great Britain: en_GB gives "en-GB", en_US gives "en"
	 * and then "en-US", de_AT maps to "de-DE", and an unmapped language such as ja falls back to
	 * "en-US".
	 */
	public static String getAcceptedLanguage(Context context)
	{

		String result = "en-US";

		Locale locale = context.getResources().getConfiguration().locale;

		String lang = locale.getLanguage();

		if (lang.equals("en"))
		{

			if (locale.getCountry().equals("GB"))
			{

				lang += "-GB";

			}

		}

		setupLanguageArray();

		if (languageMap.containsKey(lang))
		{

			result = languageMap.get(lang);

		}

		return result;

	}

	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf is
	 * -1 and the whole name is returned.
	 */
	public static String getFileExt(String fileNmae)
	{

		return fileNmae.substring(fileNmae.lastIndexOf(".") + 1,
		                fileNmae.length());

	}

	/**
	 * Pixels are row-major, so row i starts at i * width. Only exact opaque white counts;
	 * transparent or near-white pixels end the scan.
	 */
	private static boolean isRowWhite(int[] pixels, int i, int width)
	{

		for (int x = 0; x < width; x++)
		{
			if (pixels[i * width + x] != Color.WHITE)
			{
				return false;
			}

		}

		return true;

	}

	private static boolean isColumnWhite(int[] pixels, int i, int height,
	                int width)
	{
		for (int y = 0; y < height; y++)
		{
			if (pixels[y * width + i] != Color.WHITE)
			{
				return false;
			}
		}
		return true;

	}

	/**
	 * Three Point instances are shared among many codes, so changing a returned Point changes it
	 * for every code mapped to the same instance.
	 */
	private static void setupInternetMarkeSizes()
	{

		if (internetMarkeSizes == null)
		{

			Point size406AlphaSmallTwin = new Point(2040, 1517);

			Point preSize1054AlphaSmallTwin = new Point(3446, 1579);

			Point preSize1159AlphaSmallTwin = new Point(3446, 1858);

			internetMarkeSizes = new HashMap<String, Point>();

			internetMarkeSizes.put("41", size406AlphaSmallTwin);
			internetMarkeSizes.put("51", size406AlphaSmallTwin);
			internetMarkeSizes.put("1", size406AlphaSmallTwin);
			internetMarkeSizes.put("11", size406AlphaSmallTwin);
			internetMarkeSizes.put("21", size406AlphaSmallTwin);
			internetMarkeSizes.put("31", size406AlphaSmallTwin);
			internetMarkeSizes.put("78", size406AlphaSmallTwin);
			internetMarkeSizes.put("79", size406AlphaSmallTwin);
			internetMarkeSizes.put("81", size406AlphaSmallTwin);
			internetMarkeSizes.put("82", size406AlphaSmallTwin);

			internetMarkeSizes.put("406", size406AlphaSmallTwin);
			internetMarkeSizes.put("408", size406AlphaSmallTwin);
			internetMarkeSizes.put("10201", size406AlphaSmallTwin);

			internetMarkeSizes.put("406", size406AlphaSmallTwin);
			internetMarkeSizes.put("408", size406AlphaSmallTwin);
			internetMarkeSizes.put("10201", size406AlphaSmallTwin);

			internetMarkeSizes.put("10001", size406AlphaSmallTwin);
			internetMarkeSizes.put("10011", size406AlphaSmallTwin);
			internetMarkeSizes.put("10051", size406AlphaSmallTwin);
			internetMarkeSizes.put("10071", size406AlphaSmallTwin);
			internetMarkeSizes.put("10091", size406AlphaSmallTwin);

			internetMarkeSizes.put("30092", size406AlphaSmallTwin);
			internetMarkeSizes.put("30202", size406AlphaSmallTwin);

			internetMarkeSizes.put("30112", size406AlphaSmallTwin);
			internetMarkeSizes.put("30222", size406AlphaSmallTwin);

			internetMarkeSizes.put("30132", size406AlphaSmallTwin);
			internetMarkeSizes.put("30242", size406AlphaSmallTwin);

			internetMarkeSizes.put("1052", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1057", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1059", preSize1054AlphaSmallTwin);

			internetMarkeSizes.put("1002", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1007", preSize1054AlphaSmallTwin);

			internetMarkeSizes.put("109", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1009", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1012", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1017", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1019", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1022", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1027", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1029", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1032", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1037", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1039", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1042", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1047", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1049", preSize1054AlphaSmallTwin);

			internetMarkeSizes.put("1042", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1047", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("1049", preSize1054AlphaSmallTwin);

			internetMarkeSizes.put("200", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("195", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("196", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("197", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("198", preSize1054AlphaSmallTwin);
			internetMarkeSizes.put("199", preSize1054AlphaSmallTwin);

			internetMarkeSizes.put("11202", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("11006", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("11016", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("11056", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("11076", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("11096", preSize1159AlphaSmallTwin);

			internetMarkeSizes.put("30207", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("30227", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("30247", preSize1159AlphaSmallTwin);

			internetMarkeSizes.put("146", preSize1159AlphaSmallTwin);
			internetMarkeSizes.put("147", preSize1159AlphaSmallTwin);

		}

	}

	/**
	 * Unknown or null codes fall back to the entry for "1"; the returned Point is the shared table
	 * instance.
	 */
	public static Point getResultImageSize(String imageCode)
	{

		setupInternetMarkeSizes();

		if (internetMarkeSizes.containsKey(imageCode))
		{

			return internetMarkeSizes.get(imageCode);

		}

		return internetMarkeSizes.get("1");

	}

	/**
	 * Trims uniform white borders, then places the content on a white canvas with a 24 px margin
	 * on every side.
	 */
	public static Bitmap getCropedImage(Bitmap originalBitmap,
	                final Context context, String filePath)
	{

		int width = originalBitmap.getWidth(), height = originalBitmap
		                .getHeight();

		int[] pixels = new int[width * height];

		originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		Rect rect = new Rect();

		int widthMarge = 24;
		int heightMarge = 24;

		// Each edge ends on the last white row/column scanned from that side
		for (int i = 0; i < height && isRowWhite(pixels, i, width); i++)
		{

			rect.top = i;

		}

		// Rect.bottom is exclusive, so stopping at the first trailing white row cuts off every
		// white row below the content.
		for (int i = height - 1; i >= 0 && isRowWhite(pixels, i, width); i--)
		{

			rect.bottom = i;

		}

		// Zero means no trailing white rows were found, so the crop extends to the full height.
		if (rect.bottom == 0)
		{

			rect.bottom = height;

		}

		for (int i = 0; i < width && isColumnWhite(pixels, i, height, width); i++)
		{

			rect.left = i;

		}

		for (int i = width - 1; i >= 0 && isColumnWhite(pixels, i, height, width); i--)
		{

			rect.right = i;

		}

		if (rect.right == 0)
		{

			rect.right = width;

		}

		// Example: height 100 with rows 0 to 9 and 90 to 99 white gives top 9 and bottom 90, so 81
		// rows, and a result height of 81 + 48 = 129.
		double newWidth = rect.width() + (widthMarge * 2d);
		double newHeight = rect.height() + (heightMarge * 2d);

		Bitmap b = Bitmap.createBitmap(originalBitmap, rect.left, rect.top,
		                rect.width(), rect.height());

		Bitmap result = Bitmap.createBitmap((int) newWidth, (int) newHeight,
		                GInternetMarke.preferedConfig);

		RectF destinationRect = new RectF();
		destinationRect.left = widthMarge;
		destinationRect.top = heightMarge;
		// The destination box equals the cropped size, so drawBitmap copies without scaling.
		destinationRect.right = (int) (newWidth - widthMarge);
		destinationRect.bottom = (int) (newHeight - heightMarge);

		Canvas canvas = new Canvas(result);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		Rect fullBitmapRect = new Rect(0, 0, result.getWidth(),
		                result.getHeight());

		// Fills the canvas white first, so the margins are white whatever the bitmap config.
		canvas.drawRect(fullBitmapRect, paint);

		canvas.drawBitmap(b, null, destinationRect, paint);

		return result;

	}

	public static float getDensity(Context context)
	{

		// Screen density bucket in dots per inch, for example 480, returned as a float.
		return context.getResources().getDisplayMetrics().densityDpi;

	}

	/**
	 * Copies an app-private file into Downloads as <base>.prn. The base is the text after the last
	 * slash and before the first dot, so "label.v2.dat" gives "label.prn". A name with no dot
	 * throws inside the try and is only logged.
	 */
	public static void copyPrnToDownloads(Context context, String fileName)
	{

		File downloadsFolder = Environment
		                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		if (downloadsFolder.exists())
		{

			try
			{

				FileInputStream in = null;
				FileOutputStream out = null;

				String fileNameWithExt = fileName.substring(fileName
				                .lastIndexOf("/") + 1);

				String fileNameWithoutExt = fileNameWithExt.substring(0,
				                fileNameWithExt.indexOf("."));

				File destFile = new File(downloadsFolder, fileNameWithoutExt
				                + ".prn");

				// Removes a previous copy so the new file is written from scratch.
				if (destFile.exists())
				{
					destFile.delete();
				}

				in = context.openFileInput(fileName);
				out = new FileOutputStream(destFile);

				FileChannel inChannel = in.getChannel(), outChannel = out
				                .getChannel();

				inChannel.transferTo(0, inChannel.size(), outChannel);
				in.close();
				out.close();

			} catch (Exception e)
			{

				e.printStackTrace();

			}

		}

	}

	/**
	 * Each of R, G and B becomes contrast * value + brightness, clamped to 0 to 255; alpha is
	 * unchanged. With contrast 1.5 and brightness -20, a channel of 100 becomes 130.
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap original, float contrast, float brightness)
	{

		ColorMatrix cm = new ColorMatrix(new float[] { contrast, 0, 0, 0,
		                brightness, 0, contrast, 0, 0, brightness, 0, 0,
		                contrast, 0, brightness, 0, 0, 0, 1, 0, });

		Bitmap ret = Bitmap.createBitmap(original.getWidth(),
		                original.getHeight(), original.getConfig());

		Canvas canvas = new Canvas(ret);

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(original, 0, 0, paint);

		return ret;

	}

	/**
	 * Writes Downloads/<fileName>.png, replacing any existing file. Failures are only logged.
	 */
	public static void copyResultBitmapToDownloads(Bitmap bitmap, String fileName)
	{

		File downloadsFolder = Environment
		                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		if (downloadsFolder.exists())
		{

			try
			{

				File daltemexPngFolder = new File(
				                downloadsFolder.getAbsolutePath() + "/" + fileName
				                                + ".png");

				if (daltemexPngFolder.exists())
				{

					daltemexPngFolder.delete();

				}

				daltemexPngFolder.createNewFile();

				Utility.saveBitmapToFile(bitmap, daltemexPngFolder
						.getAbsolutePath());

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * PNG is lossless, so the quality argument has no effect. The stream is closed in finally even
	 * when compress fails.
	 */
	private static void saveBitmapToFile(Bitmap bitmap, String filePath)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the manager by label type and returns null for any other type; each manager gets the
	 * same context, label and dpi.
	 */
	public static GBaseManager getGManagerWithLabel(Label label, Context context, float dpi)
	{

		GBaseManager manager = null;

		BaseLabel baseLabel = label.getBaseLabel();

		switch (baseLabel.labelType)
		{

		case Continuous:

			manager = new GContinuousManager(context, label, dpi, false, null);

			break;

		case DieCut:

			manager = new GDieCutManager(context, label, dpi, false);

			break;

		case CustomSize:

			manager = new GCustomSizeManager(context, label, dpi, false, null);

			break;

		default:

			break;

		}

		return manager;

	}
	
	/**
	 * Same as getGManagerWithLabel except for die-cut labels, which use the two-argument
	 * constructor without a context.
	 */
	public static GBaseManager getGManagerReadOnlyWithLabel(Label label,Context context, float dpi)
	{

		GBaseManager manager = null;

		BaseLabel baseLabel = label.getBaseLabel();

		switch (baseLabel.labelType)
		{

		case Continuous:

			manager = new GContinuousManager(context, label, dpi, false, null);

			break;

		case DieCut:

			manager = new GDieCutManager(label, dpi);

			break;

		case CustomSize:

			manager = new GCustomSizeManager(context, label, dpi, false, null);

			break;

		default:

			break;

		}

		return manager;

	}

}
