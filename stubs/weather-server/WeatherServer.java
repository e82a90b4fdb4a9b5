// Stand-in for the weather API server (wtapi.forecast-server.example: Dark Sky forecasts, Google
// geocoding, the IP-lookup key) and the ipfind.co IP lookup, which are not reachable here. Answers
// are computed from the request: weather from place and time, places from a table of real cities.
// Run: java stubs/weather-server/WeatherServer.java <port> [ip-place]; it prints the settings the
// app's JVM needs (HTTP proxy; https CONNECT to ipfind.co answered with a self-signed certificate).
package stubs.weatherserver;

import static java.lang.Math.*;
import static java.nio.charset.StandardCharsets.*;

import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.text.Normalizer;
import java.time.*;
import java.util.*;
import java.util.function.ToDoubleFunction;
import java.util.zip.*;
import javax.net.ssl.*;

public class WeatherServer {
  /** A decoded request: type "1", "2", "4", "5" or "ipfind", and the URL asked for. */
  public record Request(String type, String url) {}
  record Place(String city, String admin, String country, String code, double lat, double lng, String tz) {
    String name() { return city + (city.equals(admin) ? "" : ", " + admin) + ", " + country; }
  }
  record Json(String s) { public String toString() { return s; } } // raw JSON
  static class Status extends RuntimeException { final int code; Status(int c, String m) { super(m); code = c; } }

  static final String PASS = "weather-server";
  static final Path STORE = Path.of("target", "weather-server", "ipfind.p12");
  static final List<Place> PLACES = new ArrayList<>();
  static {
    for (String s : ("Hanoi|Hanoi|Vietnam|VN|21.0285|105.8542|Asia/Ho_Chi_Minh;London|England|United Kingdom|GB|51.5074|-0.1278|Europe/London;"
        + "Paris|Île-de-France|France|FR|48.8566|2.3522|Europe/Paris;Moscow|Moscow|Russia|RU|55.7558|37.6173|Europe/Moscow;"
        + "Reykjavik|Capital Region|Iceland|IS|64.1466|-21.9426|Atlantic/Reykjavik;Cairo|Cairo Governorate|Egypt|EG|30.0444|31.2357|Africa/Cairo;"
        + "Nairobi|Nairobi County|Kenya|KE|-1.2921|36.8219|Africa/Nairobi;Cape Town|Western Cape|South Africa|ZA|-33.9249|18.4241|Africa/Johannesburg;"
        + "Mumbai|Maharashtra|India|IN|19.076|72.8777|Asia/Kolkata;Singapore|Singapore|Singapore|SG|1.3521|103.8198|Asia/Singapore;"
        + "Beijing|Beijing|China|CN|39.9042|116.4074|Asia/Shanghai;Tokyo|Tokyo|Japan|JP|35.6762|139.6503|Asia/Tokyo;"
        + "Sydney|New South Wales|Australia|AU|-33.8688|151.2093|Australia/Sydney;New York|New York|United States|US|40.7128|-74.006|America/New_York;"
        + "Los Angeles|California|United States|US|34.0522|-118.2437|America/Los_Angeles;Mexico City|Mexico City|Mexico|MX|19.4326|-99.1332|America/Mexico_City;"
        + "São Paulo|São Paulo|Brazil|BR|-23.5505|-46.6333|America/Sao_Paulo;Buenos Aires|Buenos Aires|Argentina|AR|-34.6037|-58.3816|America/Argentina/Buenos_Aires").split(";")) {
      String[] f = s.split("\\|");
      PLACES.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]), f[6]));
    }
  }

  final ServerSocket socket;
  final Place ipPlace;
  final String key = String.format("%016x", new SecureRandom().nextLong());
  final List<Request> log = Collections.synchronizedList(new ArrayList<>());
  final SSLContext tls;
  final Thread thread;
  boolean verbose;

  /** Starts on 127.0.0.1:port (0: a free port); ipPlace names a table city (null: the first). */
  public static WeatherServer start(int port, String ipPlace) throws Exception {
    return new WeatherServer(port, ipPlace);
  }

  WeatherServer(int port, String ip) throws Exception {
    ipPlace = ip == null ? PLACES.get(0) : PLACES.stream().filter(p -> p.city.equalsIgnoreCase(ip)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("unknown place " + ip));
    tls = tls();
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    thread = daemon(this::serve);
  }

  public int port() { return socket.getLocalPort(); }

  public void stop() throws Exception {
    socket.close();
    thread.join(5000);
  }

  public List<Request> requests() { synchronized (log) { return List.copyOf(log); } }

  /** The system properties that point a JVM's HTTP(S) requests at this server. */
  public Map<String, String> jvmProperties() {
    String p = String.valueOf(port());
    return new TreeMap<>(Map.of("http.proxyHost", "127.0.0.1", "http.proxyPort", p, "https.proxyHost", "127.0.0.1", "https.proxyPort", p,
        "javax.net.ssl.trustStore", STORE.toAbsolutePath().toString(), "javax.net.ssl.trustStorePassword", PASS));
  }

  public static void main(String[] args) throws Exception {
    WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
    s.verbose = true;
    System.out.println("weather-server on 127.0.0.1:" + s.port() + ", IP place " + s.ipPlace.name() + ". App JVM settings:");
    s.jvmProperties().forEach((k, v) -> System.out.print(" -D" + k + "=" + v));
    System.out.println();
    Thread.currentThread().join();
  }

  static Thread daemon(Runnable r) {
    Thread t = new Thread(r, "weather-server");
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** TLS for ipfind.co with a self-signed certificate, made by the JDK's keytool when missing. */
  static SSLContext tls() throws Exception {
    if (!Files.exists(STORE)) {
      Files.createDirectories(STORE.getParent());
      Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
          "-keystore", STORE.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "ipfind.co", "-keyalg", "EC",
          "-dname", "CN=ipfind.co", "-ext", "SAN=dns:ipfind.co", "-validity", "3650").redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes());
      if (p.waitFor() != 0) throw new IOException("keytool: " + out);
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(STORE)) {
      ks.load(in, PASS.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASS.toCharArray());
    SSLContext c = SSLContext.getInstance("TLS");
    c.init(kmf.getKeyManagers(), new TrustManager[0], null);
    return c;
  }

  void serve() {
    while (!socket.isClosed()) {
      try {
        Socket s = socket.accept();
        daemon(() -> {
          try (s) {
            s.setSoTimeout(15000);
            exchange(s, true);
          } catch (Exception e) {
          }
        });
      } catch (IOException e) {
      }
    }
  }

  /** One request per connection; a CONNECT to ipfind.co:443 goes on inside TLS. */
  void exchange(Socket s, boolean plain) throws Exception {
    InputStream in = s.getInputStream();
    String[] line = readLine(in).split(" ");
    while (!readLine(in).isEmpty()) {
    }
    if (plain && line[0].equals("CONNECT") && line[1].equals("ipfind.co:443")) {
      s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
      SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, "ipfind.co", 443, false);
      t.setUseClientMode(false);
      exchange(t, false);
      return;
    }
    int code = 200;
    String body;
    try {
      if (!line[0].equals("GET")) throw new Status(405, "method " + line[0]);
      body = answer(line[1]);
    } catch (Status e) {
      code = e.code;
      body = e.getMessage();
    } catch (RuntimeException | IOException e) {
      code = 400;
      body = "bad request: " + e;
    }
    byte[] b = body.getBytes(UTF_8);
    s.getOutputStream().write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: text/plain; charset=utf-8"
        + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\nProxy-Connection: close\r\n\r\n" + new String(b, ISO_8859_1)).getBytes(ISO_8859_1));
  }

  static String readLine(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = in.read()) != '\n'; ) {
      if (c < 0) throw new EOFException();
      if (c != '\r') sb.append((char) c);
    }
    return sb.toString();
  }

  static Map<String, String> query(String q) {
    Map<String, String> m = new HashMap<>();
    for (String kv : q.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
    return m;
  }

  String answer(String target) throws IOException {
    String t = target.replaceFirst("^https?://[^/]*", ""), path = t.replaceFirst("\\?.*", "");
    Map<String, String> query = query(t.substring(path.length()).replaceFirst("^\\?", ""));
    if (path.equals("/me")) { // ipfind.co, with the key from type 1
      note("ipfind", "https://ipfind.co" + t);
      if (!key.equals(query.get("auth"))) throw new Status(401, "{\"error\":\"invalid auth key\"}");
      Place p = ipPlace;
      return obj("country_code", p.code, "country", p.country, "city", p.city, "latitude", coordinate(p.lat), "longitude", coordinate(p.lng)).s;
    }
    if (!path.equals("/api.php")) throw new Status(404, "not found: " + path);
    String text = unpack(query.get("param"));
    int r = text.indexOf("&request=");
    if (r < 0) throw new Status(400, "no request in param");
    String type = query(text.substring(0, r)).get("type"), url = text.substring(r + 9);
    note(type, url);
    return pack(switch (String.valueOf(type)) {
      case "1" -> key;
      case "2", "5" -> forecast(url, type.equals("5"));
      case "4" -> geocode(url);
      default -> throw new Status(400, "unknown type " + type);
    });
  }

  void note(String type, String url) {
    log.add(new Request(type, url));
    if (verbose) System.out.println("type " + type + ": " + url);
  }

  /** Reverses the app's WeatherUtils.packAndEncode (the query's URL decoding done). */
  static String unpack(String s) throws IOException {
    s = s.substring(5, s.length() - 5);
    s = s.substring(0, 10) + s.substring(15);
    try (InputStream z = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
      return new String(z.readAllBytes(), UTF_8);
    }
  }

  /** Packs a reply the way the app's WeatherUtils.unpackAndDecode reads it. */
  static String pack(String text) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (OutputStream z = new GZIPOutputStream(b)) {
      z.write(URLEncoder.encode(text, UTF_8).getBytes(UTF_8));
    }
    String s = Base64.getEncoder().encodeToString(b.toByteArray());
    return rnd() + s.substring(0, 10) + rnd() + s.substring(10) + rnd();
  }

  static String rnd() { return String.valueOf(10000 + (int) (random() * 90000)); }

  static Json obj(Object... kv) {
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add(val(kv[i]) + ":" + val(kv[i + 1]));
    return new Json(j.toString());
  }

  static String val(Object v) {
    if (v instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    if (v instanceof Double d) return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    if (v instanceof List<?> l) return "[" + String.join(",", l.stream().map(WeatherServer::val).toList()) + "]";
    return v.toString();
  }

  static Json coordinate(double coordinate) { return new Json(String.valueOf(coordinate)); }

  static double km(Place p, double lat, double lng) {
    double a = pow(sin(toRadians(p.lat - lat) / 2), 2) + cos(toRadians(lat)) * cos(toRadians(p.lat)) * pow(sin(toRadians(p.lng - lng) / 2), 2);
    return 12742 * asin(sqrt(a));
  }

  static Place nearest(double lat, double lng) { return Collections.min(PLACES, Comparator.comparingDouble(p -> km(p, lat, lng))); }

  static String plain(String s) { return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT); }

  /** The nearest table place's zone within 1000 km, else whole hours from the longitude. */
  static ZoneId zone(double lat, double lng) {
    Place p = nearest(lat, lng);
    long h = round(lng / 15);
    // Etc/GMT ids carry POSIX signs, so east longitudes get '-': lng 100 gives h = round(6.67) = 7
    // and Etc/GMT-7, which is UTC+7 with no daylight saving; Dark Sky reports the point's actual
    // zone instead.
    return km(p, lat, lng) < 1000 ? ZoneId.of(p.tz) : ZoneId.of("Etc/GMT" + (h == 0 ? "" : (h > 0 ? "-" : "+") + abs(h)));
  }

  /** Type 4: Google geocoding, reverse (latlng=) to the nearest place, forward (address=) by name. */
  static String geocode(String url) {
    // No key parameter is checked, where Google's geocoding service requires one; every query
    // parameter but latlng and address is ignored.
    Map<String, String> q = query(url.replaceFirst("^[^?]*\\?", ""));
    List<Place> found;
    if (q.containsKey("latlng")) {
      String[] a = q.get("latlng").split(",");
      // Always exactly one result, the nearest table city however far away, while Google's reverse
      // geocoding returns addresses at the point itself; for example 21.03,105.85 gives Hanoi.
      found = List.of(nearest(Double.parseDouble(a[0]), Double.parseDouble(a[1])));
    } else if (q.containsKey("address")) {
      String s = plain(q.get("address"));
      // A place matches only when every comma-separated part of the address, with accents and case
      // removed, is in its name: 'São Paulo, Brazil' and 'sao paulo' both find São Paulo, but any
      // street or unlisted town gives ZERO_RESULTS, where Google would find it.
      found = PLACES.stream().filter(p -> !s.isBlank() && Arrays.stream(s.split(",")).allMatch(x -> plain(p.name()).contains(x.trim()))).toList();
    } else throw new Status(400, "no latlng or address: " + url);
    return obj("results", found.stream().map(p -> obj("address_components", List.of(part(p.city, p.city, "locality"),
            part(p.admin, p.admin, "administrative_area_level_1"), part(p.country, p.code, "country")),
        "formatted_address", p.name(), "geometry", obj("location", obj("lat", coordinate(p.lat), "lng", coordinate(p.lng))))).toList(),
        "status", found.isEmpty() ? "ZERO_RESULTS" : "OK").s;
  }

  static Json part(String name, String code, String type) {
    return obj("long_name", name, "short_name", code, "types", List.of(type, "political"));
  }

  // Weather in Dark Sky "us" units: °F, mph, mbar, in/h, miles; times in epoch seconds.
  static class Weather {
    long t;
    double temp, app, dew, hum, pres, wind, bear, cloud, pint, prob, vis, uv;
    String type, icon, summary;
    Json day;

    Json json() {
      return obj("time", t, "summary", summary, "icon", icon, "precipIntensity", pint, "precipProbability", prob,
          "precipType", pint >= 0.005 ? type : null, "temperature", temp, "apparentTemperature", app, "dewPoint", dew, "humidity", hum,
          "pressure", pres, "windSpeed", wind, "windBearing", round(bear), "cloudCover", cloud, "uvIndex", round(uv), "visibility", vis);
    }
  }

  static double clamp(double v) { return max(0, min(1, v)); }

  /** NOAA: solar declination (rad) and equation of time (min) at epoch second t. */
  static double[] sun(long t) {
    double g = 2 * PI * (t / 86400.0 % 365.2425) / 365.2425;
    return new double[] {0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) + 0.000907 * sin(2 * g)
        - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g),
        229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g))};
  }

  static double elevation(double lat, double lng, long t) {
    double[] s = sun(t);
    double ha = toRadians((t % 86400) / 240.0 + s[1] / 4 + lng - 180), p = toRadians(lat);
    return toDegrees(asin(sin(p) * sin(s[0]) + cos(p) * cos(s[0]) * cos(ha)));
  }

  /** Climate by latitude and season, a day cycle, and drifting weather systems. */
  static Weather weatherAt(double lat, double lng, long t) {
    Weather w = new Weather();
    w.t = t;
    double d = t / 86400.0, h = ((t / 3600.0 + lng / 15) % 24 + 24) % 24, k = lat * 1.3 + lng * 0.7;
    double n1 = sin(2 * PI * d / 3.7 + k), n2 = sin(2 * PI * d / 1.9 + 1.7 * k), n3 = sin(2 * PI * d / 6.3 + 0.3 * k);
    w.cloud = clamp(0.45 + 0.35 * n1 + 0.2 * n2);
    double c = 28 - 0.5 * max(0, abs(lat) - 15) + min(15, 0.3 * max(0, abs(lat) - 5)) * signum(lat) * cos(2 * PI * (d % 365.2425 - 200) / 365.2425)
        + (5 - 2 * w.cloud) * cos(2 * PI * (h - 15) / 24) + 3 * n3;
    w.hum = clamp(0.5 + 0.35 * w.cloud + 0.12 * cos(2 * PI * (h - 5) / 24) - 0.08 * n3);
    w.wind = 2 + 6.5 * (1 + sin(2 * PI * d / 2.7 + 2.3 * k));
    w.bear = floorMod(round(180 + 170 * sin(2 * PI * d / 5.1 + k)), 360);
    w.pres = 1013 + 10 * n3 - 12 * (w.cloud - 0.5);
    w.pint = w.cloud > 0.72 && n3 < 0.2 ? (w.cloud - 0.72) * (0.15 + 0.125 * (1 + n2)) : 0; // rain with low pressure
    w.prob = clamp((w.cloud - 0.55) * (n3 < 0.2 ? 2.5 : 1));
    w.type = c <= 0 ? "snow" : c < 2 ? "sleet" : "rain";
    w.vis = w.hum > 0.93 && w.wind < 6 ? 0.6 : 10 - 50 * w.pint;
    double e = elevation(lat, lng, t), g = log(max(w.hum, 0.01)) + 17.62 * c / (243.12 + c);
    w.uv = e > 0 ? round(11 * sin(toRadians(e)) * (1 - 0.6 * w.cloud)) : 0;
    w.temp = c * 1.8 + 32;
    w.dew = 243.12 * g / (17.62 - g) * 1.8 + 32;
    // Steadman's apparent temperature from vapour pressure (hPa) and wind (m/s)
    w.app = (c + 0.33 * w.hum * 6.105 * exp(17.27 * c / (237.7 + c)) - 0.7 * w.wind * 0.447 - 4) * 1.8 + 32;
    sky(w, e > -0.833);
    return w;
  }

  /** An icon and summary that agree with the values, in the names the app maps. */
  static void sky(Weather w, boolean day) {
    String[] s = w.pint >= 0.005 ? new String[] {w.type, w.type.equals("sleet") ? "Sleet" : w.type.equals("snow") ? (w.pint < 0.03 ? "Light Snow" : "Snow")
            : w.pint < 0.02 ? "Drizzle" : w.pint < 0.06 ? "Light Rain" : w.wind >= 14.5 ? "Rain and Breezy" : "Rain"}
        : w.vis < 1 ? new String[] {"fog", "Foggy"}
        : w.wind >= 14.5 ? new String[] {"wind", "Breezy"}
        : w.cloud >= 0.9 ? new String[] {"cloudy", "Overcast"}
        : w.cloud >= 0.35 ? new String[] {day ? "partly-cloudy-day" : "partly-cloudy-night", w.cloud >= 0.75 ? "Mostly Cloudy" : "Partly Cloudy"}
        : new String[] {day ? "clear-day" : "clear-night", "Clear"};
    w.icon = s[0];
    w.summary = s[1];
  }

  static double avg(List<Weather> l, ToDoubleFunction<Weather> f) { return l.stream().mapToDouble(f).average().orElse(0); }

  /** One local day: its 24 hours aggregated, sunrise and sunset, moon phase. */
  static Weather day(double lat, double lng, ZoneId z, LocalDate date) {
    long t0 = date.atStartOfDay(z).toEpochSecond(), mid = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    List<Weather> hours = new ArrayList<>();
    for (int i = 0; i < 24; i++) hours.add(weatherAt(lat, lng, t0 + 3600L * i));
    Comparator<Weather> byT = Comparator.comparingDouble(x -> x.temp), byA = Comparator.comparingDouble(x -> x.app);
    Weather coldest = Collections.min(hours, byT), warmest = Collections.max(hours, byT), wet = Collections.max(hours, Comparator.comparingDouble(x -> x.pint)), whole = new Weather();
    whole.hum = avg(hours, x -> x.hum);
    whole.pres = avg(hours, x -> x.pres);
    whole.wind = avg(hours, x -> x.wind);
    whole.cloud = avg(hours, x -> x.cloud);
    whole.vis = avg(hours, x -> x.vis);
    whole.pint = wet.pint;
    whole.type = wet.type;
    sky(whole, true);
    double[] s = sun(mid + 43200);
    double p = toRadians(lat), ha = toDegrees(acos(max(-1, min(1, cos(toRadians(90.833)) / (cos(p) * cos(s[0])) - tan(p) * tan(s[0])))));
    whole.day = obj("time", t0, "summary", whole.summary, "icon", whole.icon, "sunriseTime", mid + round(60 * (720 - 4 * (lng + ha) - s[1])),
        "sunsetTime", mid + round(60 * (720 - 4 * (lng - ha) - s[1])), "moonPhase", floorMod(round((t0 - 947139240) / 25514.428769), 100) / 100.0,
        "precipIntensity", avg(hours, x -> x.pint), "precipProbability", wet.prob, "precipType", wet.pint >= 0.005 ? wet.type : null,
        "temperatureMin", coldest.temp, "temperatureMinTime", coldest.t, "temperatureMax", warmest.temp, "temperatureMaxTime", warmest.t,
        "apparentTemperatureMin", Collections.min(hours, byA).app, "apparentTemperatureMax", Collections.max(hours, byA).app,
        "dewPoint", avg(hours, x -> x.dew), "humidity", whole.hum, "pressure", whole.pres, "windSpeed", whole.wind, "windBearing", round(hours.get(12).bear),
        "cloudCover", whole.cloud, "uvIndex", round(hours.stream().mapToDouble(x -> x.uv).max().orElse(0)), "visibility", whole.vis);
    return whole;
  }

  /** Type 2 (lat,lng: now, 49 hours, 8 days) and type 5, the time machine (lat,lng,time: that local day). */
  static String forecast(String url, boolean machine) {
    // Everything after '?' is dropped, so Dark Sky options such as units, exclude or lang have no
    // effect and the reply is always the full forecast in 'us' units.
    String[] a = url.replaceFirst("\\?.*", "").replaceFirst(".*/", "").split(",");
    if (a.length != (machine ? 3 : 2)) throw new Status(400, "bad forecast request " + url);
    double lat = Double.parseDouble(a[0]), lng = Double.parseDouble(a[1]);
    if (abs(lat) > 90 || abs(lng) > 180) throw new Status(400, "bad coordinates " + url);
    // Only epoch seconds are read; an ISO 8601 time, which the Dark Sky time machine also takes,
    // fails parseLong and is answered 400 by exchange.
    long now = machine ? Long.parseLong(a[2]) : System.currentTimeMillis() / 1000;
    ZoneId z = zone(lat, lng);
    int off = z.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds();
    LocalDate today = Instant.ofEpochSecond(now).atZone(z).toLocalDate();
    long first = machine ? today.atStartOfDay(z).toEpochSecond() : now - floorMod(now + off, 3600);
    List<Json> hours = new ArrayList<>(), days = new ArrayList<>();
    for (int i = 0; i < (machine ? 24 : 49); i++) hours.add(weatherAt(lat, lng, first + 3600L * i).json());
    Weather d0 = day(lat, lng, z, today);
    days.add(d0.day);
    for (int i = 1; i < (machine ? 1 : 8); i++) days.add(day(lat, lng, z, today.plusDays(i)).day);
    return obj("latitude", coordinate(lat), "longitude", coordinate(lng), "timezone", z.getId(), "offset", off / 3600.0, "currently", weatherAt(lat, lng, now).json(),
        "hourly", obj("summary", d0.summary, "icon", d0.icon, "data", hours), "daily", obj("summary", d0.summary, "icon", d0.icon, "data", days),
        "flags", obj("sources", List.of("weather-server"), "units", "us")).s;
  }
}
