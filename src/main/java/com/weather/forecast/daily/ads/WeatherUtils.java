/*
 * Static helpers for a weather app: they turn raw forecast values (mph wind, inch precipitation,
 * millibar pressure, degrees, moon phase, UV index, second or millisecond timestamps) into display
 * strings and drawable or string resource ids, reading unit and format choices from PrefHelper
 * preferences. English condition summaries are mapped to localized strings through exact phrase
 * matching, and two-part "X and Y" phrases are split and mapped half by half. A separate path
 * packs text into a gzip, Base64 and URL-encoded string with five random characters at three fixed
 * spots, and unpackAndDecode strips them again by position, so the two must keep the same layout.
 * The class also keeps static state: a counter that throttles home-screen widget refreshes and the
 * one progress dialog currently shown.
 */
package com.weather.forecast.daily.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.Precipitation;
import com.weather.forecast.daily.model.Pressure;
import com.weather.forecast.daily.model.WindSpeed;
import com.weather.forecast.daily.model.addr.CurrentAddr;
import com.weather.forecast.daily.model.weather.CurrentlyData;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.widgetprovider.BeautyBgWidget;
import com.weather.forecast.daily.widgetprovider.HourlyWidget;
import com.weather.forecast.daily.widgetprovider.TextWidgetCenter;
import com.weather.forecast.daily.widgetprovider.TextWidgetLarge;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class WeatherUtils {
  /**
   * Call count for refreshWidgetsThrottled, reset to 0 on each refresh so it stays between 0 and
   * 5.
   */
  private static int refreshCounter = 0;
  /**
   * The single dialog shared by showProgressDialog and dismissProgressDialog; null when none is
   * open.
   */
  private static ProgressDialog progressDialog;

  public static void toggleKeyboard(Activity context, boolean show) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // With no focused view there is nothing to attach the keyboard to, so both branches do
    // nothing.
    if (context.getCurrentFocus() != null) {
      if (show) {
        // toggleSoftInput flips the current state, so calling it while the keyboard is already
        // visible can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
      } else {
        imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
      }
    }
  }

  /**
   * Returns null if any step throws, because the empty catch swallows the error.
   */
  private static byte[] gzipCompress(String input) {
    byte[] compressed = null;
    try {
      final ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length());
      final GZIPOutputStream gos = new GZIPOutputStream(bos);
      byte bytes[] = input.getBytes("UTF-8");
      gos.write(bytes);
      // The gzip stream must be closed before reading the buffer, because close writes the trailer
      // that makes the output complete.
      gos.close();
      compressed = bos.toByteArray();
      bos.close();
    } catch (Exception e) {
    }
    return compressed;
  }

  /**
   * The output layout before URL encoding is: 5 random chars, the first 10 Base64 chars, 5 random
   * chars, the rest of the Base64, then 5 random chars. unpackAndDecode removes those 15 chars by
   * these exact positions.
   */
  public static String packAndEncode(String input) {
    final byte[] compressed = gzipCompress(input);
    // DEFAULT mode wraps lines and ends with a newline. Because the wrap width is well past 10
    // characters, the split at index 10 lands before any newline.
    String b64 = Base64.encodeToString(compressed, Base64.DEFAULT);

    String rand = randomAlphanumeric(5);
    StringBuilder sb = new StringBuilder();
    sb.append(b64.substring(0, 10));
    sb.append(rand);
    sb.append(b64.substring(10));
    rand = randomAlphanumeric(5);
    sb.append(rand);
    rand = randomAlphanumeric(5);
    // The prefix is inserted last, so the middle filler sits at offset 15 of the final string and
    // 10 once the prefix is stripped.
    sb.insert(0, rand);
    b64 = sb.toString();
    // Newlines are removed only after the filler is placed. Every newline sits after index 10, so
    // the positions unpackAndDecode relies on do not move.
    b64 = b64.replace("\n", "");
    // URL encoding turns Base64 '+', '/' and '=' into percent escapes, so the result can go into a
    // query string.
    return urlEncode(b64);
  }

  /**
   * Reads the first two bytes as a little-endian value and compares it with the gzip magic number.
   * Arrays shorter than 2 throw here, and the caller's catch turns that into an empty string.
   */
  private static boolean isGzip(byte[] data) {
    int head = 0xff & data[0];
    head |= ((data[1] << 8) & 0xff00);
    return head == GZIPInputStream.GZIP_MAGIC;
  }

  private static String randomAlphanumeric(int length) {
    // Draws each character uniformly from the 62-character alphabet. The result only fills space
    // and is dropped again on unpacking.
    SecureRandom rnd = new SecureRandom();
    StringBuffer sb = new StringBuffer();
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    for (int i = 0; i < length; i++) {
      sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
    }
    return sb.toString();
  }

  /**
   * Returns "" for null, empty or undecodable input. Input that lacks the gzip header is read as
   * plain bytes in the platform charset.
   */
  private static String gzipDecompressToString(final byte[] compressed) {

    String outStr = "";
    if ((compressed == null) || (compressed.length == 0)) {
      return outStr;
    }

    try {
      if (isGzip(compressed)) {
        final GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));

        final BufferedReader reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
        String line;

        final StringBuffer text = new StringBuffer();
        // readLine drops line terminators, so any line breaks in the packed text are gone from the
        // result.
        while ((line = reader.readLine()) != null) {
          text.append(line);
        }
        outStr = text.toString();
      } else {
        outStr = new String(compressed);
      }
    } catch (Exception e) {
    }
    return outStr;
  }

  /**
   * Reverses packAndEncode on a string whose URL escapes are already removed: it cuts the last 5
   * and first 5 chars, then chars 10 to 14, then Base64-decodes and decompresses. URL decoding is
   * applied to the decompressed text, not to the input. Null or empty input, or any failure, gives
   * null.
   */
  public static String unpackAndDecode(String s) {
    if ((s == null) || s.isEmpty()) {
      return null;
    }
    try {
      s = s.substring(0, s.length() - 5);
      s = s.substring(5);
      StringBuilder sb = new StringBuilder();
      sb.append(s.substring(0, 10));
      // After the prefix is cut, the middle filler occupies indices 10 to 14, so the kept pieces
      // are [0,10) and [15,end).
      sb.append(s.substring(10 + 5));
      s = sb.toString();
      byte[] data = Base64.decode(s, Base64.DEFAULT);
      s = gzipDecompressToString(data);
      return urlDecode(s);
    } catch (Exception e) {
      return null;
    }
  }

  public static boolean is12HourFormat(Context context) {
    // The preference is stored as the text "true" or "false". A missing or other value parses as
    // false, which means 24-hour time.
    String not24HFormatStr = PrefHelper.getStringKey("key_weather_format_time_12h_option", context);
    return Boolean.parseBoolean(not24HFormatStr);
  }

  /**
   * NFD splits accented letters into a base letter plus combining marks, which the later patterns
   * strip. For example "é" becomes "e". "đ" and "Đ" do not decompose, so they are mapped to "d"
   * and "D" by hand. Any remaining non-ASCII character is dropped, and on an exception (such as
   * null input) the input is returned unchanged.
   */
  public static String removeDiacritics(String str) {
    try {
      str = Normalizer.normalize(str, Normalizer.Form.NFD)
              .replaceAll("đ", "d")
              .replaceAll("Đ", "D")
              .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "")
              .replaceAll("[^\\p{ASCII}]", "")
              .replaceAll("\\p{M}", "");
    } catch (Exception ex) {
    }
    return str;
  }

  /**
   * Matches only the whole trimmed, lowercased phrase and returns null for anything unlisted.
   * localizeWeatherState uses it for each half of an "X and Y" summary.
   */
  private static String localizeSimpleState(String summary, Context context) {
    if ((summary == null) || (context == null)) {
      return null;
    }
    final String normalized = summary.trim().toLowerCase();
    String localized = null;
    switch (normalized) {
      case "partly cloudy":
        localized = context.getString(R.string.text_weather_state_partly_cloudy);
        break;
      case "overcast":
        localized = context.getString(R.string.text_weather_state_overcast);
        break;
      case "clear":
        localized = context.getString(R.string.text_weather_state_clear);
        break;
      case "mostly cloudy":
        localized = context.getString(R.string.text_weather_state_mostly_cloudy);
        break;
      case "drizzle":
        localized = context.getString(R.string.text_weather_state_dizzle);
        break;
      case "light rain":
        localized = context.getString(R.string.text_weather_state_light_rain);
        break;
      // "possible light rain" shares the plain light-rain string, so the hedge word is not shown.
      case "possible light rain":
        localized = context.getString(R.string.text_weather_state_light_rain);
        break;
      case "heavy rain":
        localized = context.getString(R.string.text_weather_state_heavy_rain);
        break;
      case "rain and breezy":
        localized = context.getString(R.string.text_weather_state_rain_breezy);
        break;
      case "rain":
        localized = context.getString(R.string.text_weather_state_rain);
        break;
      case "humid":
        localized = context.getString(R.string.text_weather_state_humid);
        break;
      case "humid and partly cloudy":
        localized = context.getString(R.string.text_weather_state_humid_cloud);
        break;
      case "foggy":
        localized = context.getString(R.string.text_weather_state_foggy);
        break;
      case "breezy":
        localized = context.getString(R.string.text_weather_state_breezy);
        break;
    }
    return localized;
  }

  public static int getHourPrecipIconRes(DataHour data) {
    // Drawable resource ids: rain chance icon by default, snow chance icon otherwise
    int imageRes = R.drawable.ic_rain_chance;
    String precipType = data.getPrecipType();

    // An explicit "snow" type wins in any letter case. A non-empty type such as "rain" keeps the
    // rain icon even at 20 degrees, because the temperature is checked only when the type is
    // missing or blank.
    if ("snow".equalsIgnoreCase(precipType)) {
      imageRes = R.drawable.ic_snow;
    } else if ((precipType == null || precipType.trim().isEmpty())
            && data.getTemperature() <= 32) {
      imageRes = R.drawable.ic_snow;
    }

    return imageRes;
  }

  /**
   * For example, 50 becomes (50 - 32) / 1.8 = 10.
   */
  public static double fahrenheitToCelsius(double f) {
    return (f - 32) / 1.8;
  }

  public static double inchesToMillimeters(double inches) {
    // Divides by the inches in one millimetre. For example, 0.1 in becomes about 2.54 mm.
    return (inches / 0.03937);
  }

  public static double mphToMs(double mph) {
    // Equivalent to mph / 2.236932. For example, 10 mph gives about 4.47.
    return ((mph * 1000) / 2236.93200);
  }

  public static double mphToKmh(double mph) {
    // Divides by the miles in one kilometre. For example, 10 mph gives about 16.09 km/h.
    return (mph / 0.62137);
  }

  /**
   * The array must hold at least one element, because index 0 is read unguarded. A NaN at index 0
   * sticks, since every comparison with NaN is false.
   */
  public static float findMin(float[] array) {
    float min = array[0];
    for (int i = 1; i < array.length; i++) {
      if (array[i] < min) {
        min = array[i];
      }
    }
    return min;
  }

  public static float findMax(float[] array) {
    float max = array[0];
    for (int i = 1; i < array.length; i++) {
      if (array[i] > max) {
        max = array[i];
      }
    }
    return max;
  }

  public static String formatTimestamp(long timestamp, String pattern) {
    // Uses the device's default locale and time zone. The long is formatted as epoch milliseconds.
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    return format.format(timestamp);
  }

  /**
   * msTimestamp is in milliseconds, and formatStr is a Joda pattern.
   */
  public static String formatDateTime(long msTimestamp, String zoneId, String formatStr) {
    DateTime dt = new DateTime(msTimestamp);
    DateTime dtWithZone;

    try {
      // forID throws on an unrecognised id. The catch then falls back to the device's default
      // zone.
      dtWithZone = dt.withZone(DateTimeZone.forID(zoneId));

    } catch (Exception e) {
      TimeZone tz = TimeZone.getDefault();
      DateTimeZone defaultZone = DateTimeZone.forTimeZone(tz);
      // toString of a DateTimeZone yields its id, so forID on that string rebuilds the default
      // zone.
      String offset = defaultZone.toString();
      dtWithZone = dt.withZone(DateTimeZone.forID(offset));
    }

    return dtWithZone.toString(DateTimeFormat.forPattern(formatStr));
  }

  public static void refreshWidgetsThrottled(Context context) {
    // The counter starts at 0, so the first call refreshes. Calls 2 to 5 only count up to 5, and
    // call 6 refreshes again, giving one refresh in every five calls.
    if (refreshCounter % 5 == 0) {
      updateBeautyBgWidget(context);
      updateLargeWidget(context);
      updateCenterWidget(context);
      updateHourlyWidget(context);
      refreshCounter = 0;
    }
    refreshCounter++;
  }

  /**
   * Sends an update broadcast only when at least one instance of this widget is placed. The three
   * methods below do the same for their own provider classes.
   */
  public static void updateBeautyBgWidget(Context context) {
    if (context == null) {
      return;
    }
    try {
      int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
              new ComponentName(context, BeautyBgWidget.class));
      if ((ids != null) && ids.length > 0) {
        Intent intent = new Intent(context, BeautyBgWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The update action with the id array makes the provider redraw exactly those instances.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }

  public static void updateLargeWidget(Context context) {
    if (context == null) {
      return;
    }
    try {
      int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
              new ComponentName(context, TextWidgetLarge.class));
      if ((ids != null) && ids.length > 0) {
        Intent intent = new Intent(context, TextWidgetLarge.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }

  public static void updateCenterWidget(Context context) {
    if (context == null) {
      return;
    }
    try {
      int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
              new ComponentName(context, TextWidgetCenter.class));
      if ((ids != null) && ids.length > 0) {
        Intent intent = new Intent(context, TextWidgetCenter.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }

  public static void updateHourlyWidget(Context context) {
    if (context == null) {
      return;
    }
    try {
      int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
              new ComponentName(context, HourlyWidget.class));
      if ((ids != null) && ids.length > 0) {
        Intent intent = new Intent(context, HourlyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }

  /**
   * Reads assets/cities/<listName>.txt and joins its lines with no separator, then trims the
   * result. A missing file or read error gives "".
   */
  public static String readCityAsset(Context context, String listName) {
    BufferedReader reader = null;
    String data = "";
    try {
      reader = new BufferedReader(
              new InputStreamReader(context.getAssets().open(String.format("cities/%s.txt", listName)), "UTF-8"));

      StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
      data = builder.toString().trim();
    } catch (IOException e) {
      DebugLog.loge(e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
    return data;
  }

  /**
   * Parses in two steps, first into a JsonObject and then into the model type, so malformed JSON
   * surfaces as an exception in the first step. Any failure returns null.
   */
  public static CurrentAddr parseCurrentAddr(String data) {
    try {
      Gson gson = new Gson();
      JsonObject json = gson.fromJson(data, JsonObject.class);
      return gson.fromJson(json, new TypeToken<CurrentAddr>() {
      }.getType());
    } catch (Exception e) {
    }
    return null;
  }

  public static WeatherObj parseWeather(String data) {
    try {
      Gson gson = new Gson();
      JsonObject json = gson.fromJson(data, JsonObject.class);
      return gson.fromJson(json, new TypeToken<WeatherObj>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static void loadImageInto(Context context, int imgRes, ImageView view) {
    if (context == null) {
      return;
    }

    try {
      // The same resource id serves as the image, the placeholder and the error image, so the view
      // shows it whether or not the load succeeds.
      com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(context).load(Integer.valueOf(imgRes));
      request.centerCrop();
      request.placeholder(imgRes);
      request.error(imgRes);
      request.into(view);
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }

  /**
   * Decodes as UTF-8, including '+' to space. On a decoding error the input comes back unchanged,
   * and null passes through as null.
   */
  public static String urlDecode(String data) {
    if (data != null) {
      try {
        data = URLDecoder.decode(data, "utf-8");
      } catch (Exception e) {
      }
    }
    return data;
  }

  /**
   * Encodes as UTF-8, with space becoming '+'. On error the input is returned unchanged, and null
   * stays null.
   */
  public static String urlEncode(String data) {
    if (data != null) {
      try {
        data = URLEncoder.encode(data, "utf-8");
      } catch (Exception e) {
      }
    }
    return data;
  }

  public static boolean isNetworkConnected(Context context) {
    boolean isConnected = false;
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Any exception, such as a null context or a missing service, leaves the result false.
      if ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected()) {
        isConnected = true;
      }
    } catch (Exception e) {
    }
    return isConnected;
  }

  public static boolean isAutoChangeBg(Context context) {
    PrefHelper prefStore = new PrefHelper();
    // Defaults to true when the preference was never written.
    return prefStore.getBooleanSPR("key_weather_auto_change_bg_flag", context, true);
  }

  public static String formatTwoDecimals(double number) {
    // Uses the default locale, so the decimal separator may be a comma.
    return String.format("%.2f", number);
  }

  /**
   * windSpeed is in mph. Setting 0, the default, shows km/h, setting 1 shows mph, and any other
   * value shows m/s, each rounded to a whole number. For example, 10 mph with setting 0 gives "16
   * km/h" and with setting 2 gives "4 m/s".
   */
  public static String formatWindSpeed(Context context, double windSpeed) {

    String unit;
    String strVal;
    int unitSetting = PrefHelper.getIntSPR("key_weather_wind_speed_unit", context, 0);
    if (unitSetting == 0) {
      double valInKmh = mphToKmh(windSpeed);

      unit = context.getString(R.string.text_unit_speed_kmh);
      strVal = Math.round(valInKmh) + " " + unit;
    } else if (unitSetting == 1) {
      unit = context.getString(R.string.text_unit_speed_mih);

      strVal = Math.round(windSpeed) + " " + unit;
    } else {
      double valInMs = mphToMs(windSpeed);

      unit = context.getString(R.string.text_unit_speed_ms);
      strVal = Math.round(valInMs) + " " + unit;
    }
    return strVal;
  }

  public static String getWindSpeedUnitName(Context context, WindSpeed unit) {
    String unitName = "";
    // Switching on a null enum throws a NullPointerException. Every constant handled here sets a
    // name, so "" stays only for a constant missing from the switch.
    switch (unit) {
      case Kmh:
        unitName = context.getString(R.string.text_unit_speed_kmh);
        break;
      case Mph:
        unitName = context.getString(R.string.text_unit_speed_mih);
        break;
      case Ms:
        unitName = context.getString(R.string.text_unit_speed_ms);
        break;
      case Knot:
        unitName = context.getString(R.string.text_unit_speed_knot);
        break;
      case Fts:
        unitName = context.getString(R.string.text_unit_speed_fts);
    }
    return unitName;
  }

  public static String getPressureUnitName(Context context, Pressure unit) {
    String unitName = "";
    switch (unit) {
      case mmHg:
        unitName = context.getString(R.string.text_unit_pressure_mmhg);
        break;
      case inHg:
        unitName = context.getString(R.string.text_unit_pressure_inhg);
        break;
      case hPa:
        unitName = context.getString(R.string.text_unit_pressure_hpa);
        break;
      case mbar:
        unitName = context.getString(R.string.text_unit_pressure_mbar);
        break;
    }
    return unitName;
  }

  public static String getPrecipitationUnitName(Context context, Precipitation unit) {
    String unitName = "";
    switch (unit) {
      case mm:
        unitName = context.getString(R.string.text_unit_preciptation_mm);
        break;
      case in:
        unitName = context.getString(R.string.text_unit_preciptation_inch);
        break;
    }
    return unitName;
  }

  public static String getCompassDirectionShort(double degree, Context context) {
    String[] arrDirects = new String[]{"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    // Each of the 16 points covers 22.5 degrees, and adding 11.25 centres the bands on the points.
    // For example, 100 gives 111.25 / 22.5 = 4.94, which becomes 4, "E". 350 gives 16.05, which
    // becomes 16 % 16 = 0, "N". Degrees below -11.25 give a negative index and throw. The context
    // parameter is not read.
    return arrDirects[(int) ((degree + 11.25) / 22.5) % 16];
  }

  public static String getCompassDirection(double degree, Context context) {
    String[] arrStrings = new String[]{context.getString(R.string.text_direct_north),
            context.getString(R.string.text_direct_north_north_east),
            context.getString(R.string.text_direct_north_east),
            context.getString(R.string.text_direct_east_north_east),
            context.getString(R.string.text_direct_east),
            context.getString(R.string.text_direct_east_south_east),
            context.getString(R.string.text_direct_south_east),
            context.getString(R.string.text_direct_south_south_east),
            context.getString(R.string.text_direct_south),
            context.getString(R.string.text_direct_south_south_west),
            context.getString(R.string.text_direct_south_west),
            context.getString(R.string.text_direct_west_south_west),
            context.getString(R.string.text_direct_west),
            context.getString(R.string.text_direct_west_north_west),
            context.getString(R.string.text_direct_north_west),
            context.getString(R.string.text_direct_north_norh_west)};

    // Uses the same index math as getCompassDirectionShort, so both arrays must keep the same
    // 16-entry order starting at north.
    return arrStrings[(int) ((degree + 11.25) / 22.5) % 16];
  }

  public static String formatPressureMmHg(double mbar) {
    // For example, 1013.25 mbar gives "760.000" with three decimals. Formatting follows the
    // default locale.
    return String.format("%.3f", mbar * 0.7500616);
  }

  public static String formatPressureAtm(double mbar) {
    // For example, 1013.25 mbar gives about "1.000".
    return String.format("%.3f", mbar * 0.000987);
  }

  public static String formatPressure(Context context, double mbar) {
    String unit;
    String strVal;

    // Defaults to 1, whole-number hPa, which matches millibars one for one, so the value is only
    // rounded. Setting 0 gives mmHg and setting 2 gives atm. Any other value gives mbar with two
    // decimals.
    int unitSetting = PrefHelper.getIntSPR("key_weather_pressure_unit", context, 1);
    if (unitSetting == 0) {

      unit = context.getString(R.string.text_unit_pressure_mmhg);

      strVal = formatPressureMmHg(mbar) + " " + unit;

    } else if (unitSetting == 1) {
      unit = context.getString(R.string.text_unit_pressure_hpa);
      strVal = Math.round(mbar) + " " + unit;
    } else if (unitSetting == 2) {
      unit = context.getString(R.string.text_unit_pressure_atm);
      strVal = formatPressureAtm(mbar) + " " + unit;
    } else {
      unit = context.getString(R.string.text_unit_pressure_mbar);
      strVal = formatTwoDecimals(mbar) + " " + unit;
    }
    return strVal;
  }

  public static String formatPrecipitationWithPattern(Context context, double inches, String pattern) {
    String strVal;
    // Setting 0, the default, converts to millimetres and formats with the given DecimalFormat
    // pattern. Any other value shows the raw inches with four decimals.
    int unitSetting = PrefHelper.getIntSPR("key_weather_precipitation_unit", context, 0);
    if (unitSetting == 0) {
      double valInMm = inchesToMillimeters(inches);
      String unit = context.getString(R.string.text_unit_preciptation_mm);
      // With a pattern starting "#.", values under 1 lose the leading zero. For example, 0.01 in
      // is 0.254 mm, which prints as ".25" with "#.##".
      DecimalFormat df = new DecimalFormat(pattern);
      strVal = df.format(valInMm) + " " + unit;
    } else {
      String unit = context.getString(R.string.text_unit_preciptation_inch);
      String res = String.format("%.4f", inches);
      strVal = res + " " + unit;
    }
    return strVal;
  }

  public static String formatPrecipitationFine(Context context, double inches) {
    // Allows three decimal places for small amounts. formatPrecipitation below allows two.
    return formatPrecipitationWithPattern(context, inches, "#.###");
  }

  public static String formatPrecipitation(Context context, double inches) {
    return formatPrecipitationWithPattern(context, inches, "#.##");
  }

  public static boolean isFahrenheit(Context context) {
    // Stored as text, so anything other than "true" means Celsius display.
    String strVal = PrefHelper.getStringKey("key_weather_fahrenheit_temperature", context);
    return Boolean.parseBoolean(strVal);
  }

  public static String getMoonPhaseName(double moonPhase, Context context) {
    String name = "";
    if (context == null) {
      return "";
    }
    // Expects a phase from 0 to 1. The quarter and full names cover a band of plus or minus 0.01
    // around 0.25, 0.5 and 0.75. For example, 0.3 gives waxing gibbous and 0.5 gives full. Exactly
    // 0 and exactly 1 get separate names, and values outside 0 to 1 return "".
    if (moonPhase == 0) {
      name = context.getString(R.string.txt_new_moon);
    } else if ((0 < moonPhase) && (moonPhase < 0.24)) {
      name = context.getString(R.string.txt_waxing_crescent);
    } else if ((0.24 <= moonPhase) && (moonPhase <= 0.26)) {
      name = context.getString(R.string.txt_first_quarter);
    } else if ((0.26 < moonPhase) && (moonPhase < 0.49)) {
      name = context.getString(R.string.txt_waxing_gibbous);
    } else if ((0.49 <= moonPhase) && (moonPhase <= 0.51)) {
      name = context.getString(R.string.txt_full_moon);
    } else if ((0.51 < moonPhase) && (moonPhase < 0.74)) {
      name = context.getString(R.string.txt_waning_gibbous);
    } else if ((0.74 <= moonPhase) && (moonPhase <= 0.76)) {
      name = context.getString(R.string.txt_third_quarter);
    } else if ((0.76 < moonPhase) && (moonPhase < 1.0)) {
      name = context.getString(R.string.txt_waning_crescent);
    } else if (moonPhase == 1) {
      name = context.getString(R.string.txt_dark_moon);
    }
    return name;
  }

  public static String getUvLevelName(Context context, float uvIndex) {
    // Each threshold is an exclusive upper bound. For example, 7.5 is high, and 8 through anything
    // under 11 is very high.
    if (uvIndex < 3) {
      return context.getString(R.string.lbl_low);
    }
    if (uvIndex < 6) {
      return context.getString(R.string.lbl_moderate);
    }
    if (uvIndex < 8) {
      return context.getString(R.string.lbl_high);
    }
    if (uvIndex < 11) {
      return context.getString(R.string.lbl_very_high);
    }
    return context.getString(R.string.lbl_extreme);
  }

  /**
   * Non-numeric input still shows the label and the raw text, but with no level in parentheses.
   */
  public static String formatUvIndex(Context context, String uvIndex) {
    float uvValue = 0f;
    try {
      uvValue = Float.parseFloat(uvIndex);
    } catch (Exception e) {
      return context.getString(R.string.weather_info_lbl_uv_index) + " " + uvIndex + "";
    }
    return context.getString(R.string.weather_info_lbl_uv_index) + " " + uvIndex + " (" + getUvLevelName(context, uvValue) + ")";
  }

  public static String getLongDatePattern(Context context) {
    String datePattern;
    // API 18 and later build a locale-appropriate pattern from the skeleton. Older versions use a
    // fixed pattern from resources.
    if (Build.VERSION.SDK_INT >= 18) {
      Locale locale = Locale.getDefault();
      datePattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMMMd");
    } else {
      datePattern = context.getString(R.string.date_format_mmmmmd);
    }
    return datePattern;
  }

  public static String getMonthDayPattern(Context context) {
    String datePattern;
    if (Build.VERSION.SDK_INT >= 18) {
      Locale locale = Locale.getDefault();
      datePattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "MMdd");
    } else {
      datePattern = context.getString(R.string.date_format_mmdd);
    }
    return datePattern;
  }

  /**
   * timestamp is in seconds, hence the multiply by 1000. An unrecognised zone id makes TimeZone
   * fall back to GMT.
   */
  public static String getWeekdayName(long timestamp, String zoneId, Context context) {
    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zoneId));
    calendar.setTimeInMillis(timestamp * 1000);
    int day = calendar.get(Calendar.DAY_OF_WEEK);
    String dayName = "";
    switch (day) {
      case Calendar.MONDAY:
        dayName = context.getString(R.string.text_day_monday);
        break;
      case Calendar.TUESDAY:
        dayName = context.getString(R.string.text_day_tuesday);
        break;
      case Calendar.WEDNESDAY:
        dayName = context.getString(R.string.text_day_wednesday);
        break;
      case Calendar.THURSDAY:
        dayName = context.getString(R.string.text_day_thursday);
        break;
      case Calendar.FRIDAY:
        dayName = context.getString(R.string.text_day_friday);
        break;
      case Calendar.SATURDAY:
        dayName = context.getString(R.string.text_day_saturday);
        break;
      case Calendar.SUNDAY:
        dayName = context.getString(R.string.text_day_sunday);
        break;
    }
    return dayName;
  }

  /**
   * Checks the resources' configuration locale, the first one on Android N and later, unlike
   * isDeviceLanguageEnglish, which checks the JVM default locale. Any exception gives false.
   */
  public static boolean isEnglishLocale(Context context) {
    boolean isEnglish = false;
    try {
      Locale locale = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        locale = context.getResources().getConfiguration().getLocales().get(0);
      } else {
        locale = context.getResources().getConfiguration().locale;
      }
      String localLang = locale.getLanguage();
      if (localLang.equalsIgnoreCase("en")) {
        isEnglish = true;
      }
    } catch (Exception ex) {
    }
    return isEnglish;
  }

  public static boolean isDeviceLanguageEnglish() {
    String lang = Locale.getDefault().getLanguage();
    return lang.equals("en");
  }

  public static String getDeviceLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public static void showProgressDialog(Context context, String message) {
    // Closing any previous dialog first keeps at most one dialog in the static field.
    dismissProgressDialog();
    try {
      // If construction or show fails, the error is swallowed. A dialog that never showed may stay
      // in the field until the next dismiss, which clears it.
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(message);
      progressDialog.show();
    } catch (Exception e) {
    }
  }

  public static void dismissProgressDialog() {
    try {
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        progressDialog = null;
      }
    } catch (Exception e) {
    }
  }

  /**
   * First tries the whole trimmed, lowercased summary. Otherwise it splits at the first "and",
   * even inside a word, and localizes each half with localizeSimpleState. Null is returned unless
   * the whole phrase or both halves are known.
   */
  private static String localizeWeatherState(String apiSummary, Context context) {
    if ((apiSummary == null) || (context == null)) {
      return null;
    }
    final String summary = apiSummary.toLowerCase().trim();
    String localized = null;
    try {
      switch (summary) {
        case "partly cloudy":
          localized = context.getString(R.string.text_weather_state_partly_cloudy);
          break;
        case "overcast":
          localized = context.getString(R.string.text_weather_state_overcast);
          break;
        case "clear":
          localized = context.getString(R.string.text_weather_state_clear);
          break;
        case "mostly cloudy":
          localized = context.getString(R.string.text_weather_state_mostly_cloudy);
          break;
        case "drizzle":
          localized = context.getString(R.string.text_weather_state_dizzle);
          break;
        case "light rain":
          localized = context.getString(R.string.text_weather_state_light_rain);
          break;
        case "possible light rain":
          localized = context.getString(R.string.text_weather_state_light_rain);
          break;
        case "heavy rain":
          localized = context.getString(R.string.text_weather_state_heavy_rain);
          break;
        case "rain and breezy":
          localized = context.getString(R.string.text_weather_state_rain_breezy);
          break;
        case "rain":
          localized = context.getString(R.string.text_weather_state_rain);
          break;
        case "humid":
          localized = context.getString(R.string.text_weather_state_humid);
          break;
        case "humid and partly cloudy":
          localized = context.getString(R.string.text_weather_state_humid_cloud);
          break;
        case "foggy":
          localized = context.getString(R.string.text_weather_state_foggy);
          break;
        case "breezy":
          localized = context.getString(R.string.text_weather_state_breezy);
          break;
        default:
          // The split uses the unlowercased apiSummary, so only a lowercase "and" is found. For
          // example, "Light Rain and Breezy" splits into "Light Rain" and "Breezy", and each half
          // is lowercased by localizeSimpleState.
          if (apiSummary.contains("and")) {
            int indexDelim = apiSummary.indexOf("and");
            String firstPart = apiSummary.substring(0, indexDelim).trim();

            // Skips "and" plus the one following character. A summary ending in "and" makes this
            // index run past the end and throw, and the outer catch then returns null.
            String secondPart = apiSummary.substring(indexDelim + "and".length() + 1).trim();
            String firstLocalized = localizeSimpleState(firstPart, context);
            String secondLocalized = localizeSimpleState(secondPart, context);
            if ((firstLocalized != null) && (secondLocalized != null)) {
              localized = firstLocalized + " & " + secondLocalized;
            }
          }
      }
    } catch (Exception e) {
    }
    return localized;
  }

  /**
   * An English device gets the trimmed API text as is. Other languages get the localized phrase,
   * or the trimmed API text when no mapping exists. Null input gives "".
   */
  public static String localizeCondition(String apiSummary, Context context) {
    String localized = null;
    if (isDeviceLanguageEnglish()) {
      String summary = "";
      if (apiSummary != null) {
        summary = apiSummary.trim();
      }
      return summary;
    }
    localized = localizeWeatherState(apiSummary, context);
    if (localized == null) {
      String summary = "";
      if (apiSummary != null) {
        summary = apiSummary.trim();
      }
      localized = summary;
    }
    return localized;
  }

  public static void sendEmail(Context context, String toEmail, String subject, String dialogTitle) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // The bare mailto: data with ACTION_SENDTO limits the chooser to email apps. The address goes
    // in the extra, not in the URI.
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    try {
      context.startActivity(Intent.createChooser(intent, dialogTitle));
    } catch (Exception ex) {
      // Starting the chooser fails when no app can handle it, so a toast replaces the error.
      Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_msg_no_email_client), Toast.LENGTH_SHORT).show();
    }
  }

  public static boolean isGpsEnabled(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * Uses the same rules as getHourPrecipIconRes, but the freezing test uses the day's maximum
   * temperature.
   */
  public static int getPrecipIconRes(DayData data) {
    int imageRes = R.drawable.ic_rain_chance;
    String precipType = data.getPrecipType();
    if (("snow".equalsIgnoreCase(precipType))) {
      imageRes = R.drawable.ic_snow;
    } else if ((precipType == null || precipType.trim().isEmpty())
            && data.getTemperatureMax() <= 32) {
      imageRes = R.drawable.ic_snow;
    }
    return imageRes;
  }

  public static int getCurrentPrecipIconRes(CurrentlyData data) {
    int iconRes = R.drawable.ic_rain_chance;
    String precipType = data.getPrecipType();
    if (("snow".equalsIgnoreCase(precipType))) {
      iconRes = R.drawable.ic_snow;
    } else if ((precipType == null || precipType.trim().isEmpty())
            && data.getTemperature() <= 32) {
      iconRes = R.drawable.ic_snow;
    }
    return iconRes;
  }

  /**
   * Chooses the rain or snow chance label by the same rules as getPrecipIconRes, which use the
   * day's maximum temperature.
   */
  public static int getHourPrecipTypeTextRes(DayData data) {
    int textRes = R.string.text_desc_chance_of_rain;
    String precipType = data.getPrecipType();
    if (("snow".equalsIgnoreCase(precipType))) {
      textRes = R.string.text_desc_chance_of_snow;
    } else if ((precipType == null || precipType.trim().isEmpty())
            && data.getTemperatureMax() <= 32) {
      textRes = R.string.text_desc_chance_of_snow;
    }
    return textRes;
  }

  public static String formatClockTime(Context context, long time, int utcOffsetMillis) {
    // Reads the same preference as is12HourFormat. time is in seconds and is converted to
    // milliseconds for TimeFormatUtil.
    boolean is12Hour = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", context));
    String str;
    if (is12Hour) {
      str = TimeFormatUtil.formatDateInZone(time * 1000, utcOffsetMillis, "hh:mm a");
    } else {
      str = TimeFormatUtil.formatDateInZone(time * 1000, utcOffsetMillis, "HH:mm");
    }
    return str;
  }

  public static boolean isRtlLayout(Context context) {
    boolean ret = false;
    Configuration config = context.getResources().getConfiguration();
    // Configuration.getLayoutDirection exists only from API 17, so older devices derive the
    // direction from the default locale.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // 1 is the right-to-left layout direction
      ret = (androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1);
    } else {
      ret = (android.view.View.LAYOUT_DIRECTION_RTL == config.getLayoutDirection());
    }
    return ret;
  }

  public static int getWeatherIconRes(String iconName) {
    // Drawable resource ids by weather icon name
    int imageRes = R.drawable.ic_weather_cloudy;
    if (iconName == null) {
      return imageRes;
    }

    // Unknown names keep the cloudy default. Only these nine names are mapped.
    switch (iconName) {
      case "clear-day":
        imageRes = R.drawable.ic_weather_clear_day;
        break;
      case "clear-night":
        imageRes = R.drawable.ic_weather_clear_night;
        break;
      case "rain":
        imageRes = R.drawable.ic_weather_rain;
        break;
      case "snow":
        imageRes = R.drawable.ic_weather_snow;
        break;
      case "wind":
        imageRes = R.drawable.ic_weather_wind;
        break;
      case "fog":
        imageRes = R.drawable.ic_weather_fog;
        break;
      case "cloudy":
        imageRes = R.drawable.ic_weather_cloudy;
        break;
      case "partly-cloudy-day":
        imageRes = R.drawable.ic_weather_partly_cloudy_day;
        break;
      case "partly-cloudy-night":
        imageRes = R.drawable.ic_weather_partly_cloudy_night;
        break;
    }
    return imageRes;
  }

  public static int getAlternateWeatherIconRes(String iconName) {
    // Drawable resource ids of the second icon set by weather icon name
    int imageRes = R.drawable.ic_weather_cloudy_alt;
    if (iconName == null) {
      return imageRes;
    }

    switch (iconName) {
      case "clear-day":
        imageRes = R.drawable.ic_weather_clear_day_alt;
        break;
      case "clear-night":
        imageRes = R.drawable.ic_weather_clear_night_alt;
        break;
      case "rain":
        imageRes = R.drawable.ic_weather_rain_alt;
        break;
      case "snow":
        imageRes = R.drawable.ic_weather_snow_alt;
        break;
      case "wind":
        imageRes = R.drawable.ic_weather_wind_alt;
        break;
      case "fog":
        imageRes = R.drawable.ic_weather_fog_alt;
        break;
      case "cloudy":
        imageRes = R.drawable.ic_weather_cloudy_alt;
        break;
      case "partly-cloudy-day":
        imageRes = R.drawable.ic_weather_partly_cloudy_day_alt;
        break;
      case "partly-cloudy-night":
        imageRes = R.drawable.ic_weather_partly_cloudy_night_alt;
        break;
    }
    return imageRes;
  }

  public static int getBackgroundRes(String iconName) {
    int imageRes = R.drawable.bg_home;
    if (iconName == null) {
      return imageRes;
    }

    // Unlike the icon maps, the background maps also accept "night" and "sleet". Null or unknown
    // names keep the home background.
    switch (iconName) {
      case "clear-day":
        imageRes = R.drawable.bg_clear_day;
        break;
      case "clear-night":
        imageRes = R.drawable.bg_clear_night;
        break;
      case "night":
        imageRes = R.drawable.bg_night;
        break;
      case "rain":
        imageRes = R.drawable.bg_raining;
        break;
      case "snow":
        imageRes = R.drawable.bg_snow;
        break;
      case "sleet":
        imageRes = R.drawable.bg_sleet;
        break;
      case "wind":
        imageRes = R.drawable.bg_wind;
        break;
      case "fog":
        imageRes = R.drawable.bg_fog;
        break;
      case "cloudy":
        imageRes = R.drawable.bg_cloudy;
        break;
      case "partly-cloudy-day":
        imageRes = R.drawable.bg_low_cloudy_day;
        break;
      case "partly-cloudy-night":
        imageRes = R.drawable.bg_low_cloudy_night;
        break;
    }
    return imageRes;
  }

  public static int getWidgetBackgroundRes(String iconName) {
    // Default widget background drawable resource id
    int imageRes = R.drawable.bg_widget_default;
    if (iconName == null) {
      return imageRes;
    }

    // Uses the same names as getBackgroundRes, but with widget-sized drawables. Null or unknown
    // names keep the default.
    switch (iconName) {
      case "clear-day":
        imageRes = R.drawable.bg_widget_clear_day;
        break;
      case "clear-night":
        imageRes = R.drawable.bg_widget_clear_night;
        break;
      case "night":
        imageRes = R.drawable.bg_widget_night;
        break;
      case "rain":
        imageRes = R.drawable.bg_widget_raining;
        break;
      case "snow":
        imageRes = R.drawable.bg_widget_snow;
        break;
      case "sleet":
        imageRes = R.drawable.bg_widget_sleet;
        break;
      case "wind":
        imageRes = R.drawable.bg_widget_wind;
        break;
      case "fog":
        imageRes = R.drawable.bg_widget_fog;
        break;
      case "cloudy":
        imageRes = R.drawable.bg_widget_cloudy;
        break;
      case "partly-cloudy-day":
        imageRes = R.drawable.bg_widget_low_cloudy_day;
        break;
      case "partly-cloudy-night":
        imageRes = R.drawable.bg_widget_low_cloudy_night;
        break;
    }
    return imageRes;
  }

  public static int getNotifyIconRes(String iconName) {
    int imageRes = R.drawable.ic_notify_cloudy_max;
    if (iconName == null) {
      return imageRes;
    }

    // "cloudy" maps to the same drawable as the default, so unknown names also look cloudy.
    switch (iconName) {
      case "clear-day":
        imageRes = R.drawable.ic_notify_sun_large;
        break;
      case "clear-night":
        imageRes = R.drawable.ic_notify_sleep_max;
        break;
      case "rain":
        imageRes = R.drawable.ic_notify_rain_high;
        break;
      case "snow":
        imageRes = R.drawable.ic_notify_snow_max;
        break;
      case "wind":
        imageRes = R.drawable.ic_notify_wind_large;
        break;
      case "fog":
        imageRes = R.drawable.ic_notify_fog_max;
        break;
      case "cloudy":
        imageRes = R.drawable.ic_notify_cloudy_max;
        break;
      case "partly-cloudy-day":
        imageRes = R.drawable.ic_notify_low_cloudy_day_max;
        break;
      case "partly-cloudy-night":
        imageRes = R.drawable.ic_notify_low_cloudy_night_max;
        break;
    }
    return imageRes;
  }

  public static void showSummary(Context context, String summary, TextView tvSummary) {
    // Decides English by the JVM default locale, the same test localizeCondition uses.
    setSummaryText(context, summary, isDeviceLanguageEnglish(), tvSummary);
  }

  public static void setSummaryText(Context context, String summary, boolean isEnglish, TextView tvSummary) {
    // A null or blank summary hides the view entirely, and a non-empty one makes it visible again.
    if ((summary == null) || summary.trim().isEmpty()) {
      tvSummary.setVisibility(View.GONE);
      return;
    }
    tvSummary.setVisibility(View.VISIBLE);
    if (isEnglish) {
      tvSummary.setText(summary.trim());
    } else {
      // A null from localization, meaning the phrase is unrecognised, falls back to the trimmed
      // English text.
      String localized = localizeForecastSummary(summary, context);
      if (localized != null) {
        tvSummary.setText(localized);
      } else {
        tvSummary.setText(summary.trim());
      }
    }
  }

  public static String localizeForecastSummary(String summary, Context context) {
    if (summary == null) {
      return null;
    }
    // Reduces a sentence to its core condition before matching. For example, "Possible drizzle in
    // the morning." loses the period and "possible", is cut before "in the" to " drizzle ", and
    // localizeWeatherState trims that to "drizzle". "Light rain throughout the day." becomes
    // "light rain".
    String s = summary.trim().toLowerCase();
    if (s.endsWith(".")) {
      s = s.substring(0, s.length() - 1);
    }
    // Removing these words leaves extra spaces, which localizeWeatherState trims off.
    s = s.replaceAll("throughout the day|possible|overnight", "");
    String subS = s;
    int index = s.indexOf("in the");
    // The cut happens only when "in the" appears after position 0, so a summary that starts with
    // it is matched whole.
    if (index > 0) {
      subS = s.substring(0, index);
    }
    return localizeWeatherState(subS, context);
  }
}
