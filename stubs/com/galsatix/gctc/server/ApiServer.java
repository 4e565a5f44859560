// Stand-in for the app's HTTP API server (not available): answers the endpoints that part G calls from the
// data file stubs/gctc_api.json, by the request's values. It listens on loopback only; the app's requests
// reach it through the setting HttpUtils.API_SERVER.
package com.galsatix.gctc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the whole data file once, when started, so edits to it need a restart. Each request goes
 * to handle, which serves generated pictures under /img/, parses the JSON body, finds the member
 * by the SESSIONNO header's token and dispatches on the path after its first segment to a builder
 * working on fresh copies of the data's lists. Answers carry code "200" with data, or "2001" when
 * a member is needed and the token matches none; malformed JSON gives HTTP 400.
 */
public class ApiServer {
    public static final String DATA_FILE = "stubs/gctc_api.json";

    private final HttpServer server;
    private final JSONObject data;

    private ApiServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given loopback port (0: a free one). */
    public static ApiServer start(int port) throws IOException, JSONException {
        return new ApiServer(port);
    }

    /** The address to give HttpUtils.API_SERVER. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject member = member(exchange.getRequestHeaders().getFirst("SESSIONNO"));
            JSONObject answer;
            // The path is /<service>/<endpoint>, e.g. /jst-park-app/advert/queryAdvert.
            switch (path.substring(Math.max(0, path.indexOf('/', 1) + 1))) {
                case "advert/queryAdvert":
                    answer = adverts(request);
                    break;
                case "member/home/info":
                    answer = member == null ? loggedOut() : ok(memberInfo(member));
                    break;
                case "version/queryLatestVersionInfo":
                    answer = version(request);
                    break;
                case "msg/getSystemBulletin":
                    answer = member == null ? loggedOut() : ok(data.getJSONObject("bulletin"));
                    break;
                case "news/getNewsList":
                    answer = news(request.optLong("showTime", System.currentTimeMillis()));
                    break;
                case "park/queryorderlist":
                    answer = member == null ? loggedOut() : orders(member, request);
                    break;
                case "parkorder/payment":
                    answer = member == null ? loggedOut() : payment(member, request);
                    break;
                case "park/querypark":
                    answer = parks(request);
                    break;
                default:
                    send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok(Object value) throws JSONException {
        return new JSONObject().put("code", "200").put("msg", "成功").put("data", value);
    }

    private static JSONObject loggedOut() throws JSONException {
        return new JSONObject().put("code", "2001").put("msg", "登录已失效，请重新登录");
    }

    /** The member whose token the request carries, or null. */
    private JSONObject member(String token) throws JSONException {
        for (JSONObject member : list("members")) {
            if (token != null && token.equals(member.getString("token"))) {
                return member;
            }
        }
        return null;
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new JSONObject(array.getJSONObject(i).toString()));
        }
        return list;
    }

    /** A path in the data ("/img/..") becomes an address on this server. */
    private String address(String value) {
        return value.startsWith("/") ? url() + value : value;
    }

    /** Adverts of the asked position type ("5" splash, "1" home banners). */
    private JSONObject adverts(JSONObject request) throws JSONException {
        JSONArray advertList = new JSONArray();
        for (JSONObject advert : list("adverts")) {
            if (advert.getString("position").equals(request.optString("type"))) {
                advert.remove("position");
                advert.put("picUrl", address(advert.getString("picUrl")));
                advert.put("skipName", address(advert.getString("skipName")));
                advertList.put(advert);
            }
        }
        return ok(new JSONObject().put("haveMall", data.getString("haveMall")).put("advertList", advertList));
    }

    private static JSONObject memberInfo(JSONObject member) throws JSONException {
        JSONObject info = new JSONObject();
        for (String key : Arrays.asList("couponCount", "accumPoints", "cerVerify", "msgCount", "balance", "phone", "nickName")) {
            info.put(key, member.getString(key));
        }
        return info;
    }

    /** The newest version of the app and system asked for, when it is newer than the asked one. */
    private JSONObject version(JSONObject request) throws JSONException {
        JSONObject latest = null;
        for (JSONObject version : list("versions")) {
            if (version.getString("appId").equals(request.optString("appId"))
                    && version.getString("osType").equals(request.optString("osType"))
                    && (latest == null || compare(version.getString("appLatestVersion"), latest.getString("appLatestVersion")) > 0)) {
                latest = version;
            }
        }
        if (latest == null) {
            return new JSONObject().put("code", "404").put("msg", "无此应用").put("data", new JSONObject());
        }
        latest.remove("osType");
        latest.put("downLoadUrl", address(latest.getString("downLoadUrl")));
        if (compare(latest.getString("appLatestVersion"), request.optString("version", "0")) > 0) {
            return ok(latest);
        }
        return new JSONObject().put("code", "201").put("msg", "已是最新版本")
                .put("data", new JSONObject().put("upgradeType", latest.getString("upgradeType")));
    }

    /**
     * Compares part by part as numbers, a missing part counting as 0, so "1.10" is newer than
     * "1.9" and "2" equals "2.0".
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** News shown by showTime (ms), newest first. */
    private JSONObject news(long showTime) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject item : list("news")) {
            if (item.getLong("createTime") <= showTime) {
                item.put("pageImg", address(item.getString("pageImg")));
                shown.add(item);
            }
        }
        shown.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        return ok(new JSONObject().put("list", new JSONArray(shown)));
    }

    /** The member's orders in the asked statuses ("03,04"), one page of them. */
    private JSONObject orders(JSONObject member, JSONObject request) throws JSONException {
        List<String> statuses = Arrays.asList(request.optString("ordstatus").split(","));
        int pageSize = Integer.parseInt(request.optString("pageSize", "100"));
        // Pages count from 1: currentPage 2 with pageSize 10 skips the first 10 matching orders
        // and keeps up to 10 more.
        int first = (Integer.parseInt(request.optString("currentPage", "1")) - 1) * pageSize;
        JSONArray ordlist = new JSONArray();
        int index = 0;
        for (JSONObject order : list("orders")) {
            if (order.getString("memberId").equals(member.getString("memberId"))
                    && statuses.contains(order.getString("ordstatus")) && index++ >= first && ordlist.length() < pageSize) {
                order.remove("memberId");
                ordlist.put(order);
            }
        }
        String respTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return ok(new JSONObject().put("respTime", respTime).put("ordlist", ordlist));
    }

    /** A payment serial for one of the member's owed (status "04") orders, asked with its car and amount. */
    private JSONObject payment(JSONObject member, JSONObject request) throws JSONException {
        String orderId = request.optString("orderId");
        for (JSONObject order : list("orders")) {
            if (order.getString("ordid").equals(orderId) && order.getString("ordstatus").equals("04")
                    && order.getString("memberId").equals(member.getString("memberId"))
                    && order.getString("carno").equals(request.optString("carSeatNo")) && order.getInt("currentamt") == request.optInt("amt")) {
                String serial = "PS" + orderId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                return ok(new JSONObject().put("parkpayssn", serial).put("amt", order.getInt("currentamt")));
            }
        }
        // Paying changes nothing in the data: the order keeps status "04", so repeating the
        // request gives another serial.
        return new JSONObject().put("code", "400").put("msg", "订单无需支付").put("data", "");
    }

    /** Parks of the asked type ("" all) within range metres of gps ("lng,lat"), nearest first. */
    private JSONObject parks(JSONObject request) throws JSONException {
        String[] gps = request.getString("gps").split(",");
        double lng = Double.parseDouble(gps[0]), lat = Double.parseDouble(gps[1]);
        double range = Double.parseDouble(request.optString("range", "3000"));
        String type = request.optString("type");
        List<JSONObject> near = new ArrayList<>();
        int recommended = 0;
        for (JSONObject park : list("parks")) {
            String[] at = park.getString("gps").split(",");
            // Both gps strings are "lng,lat", hence the swapped indices.
            double distance = distance(lat, lng, Double.parseDouble(at[1]), Double.parseDouble(at[0]));
            if (distance <= range && (type.isEmpty() || type.equals(park.getString("type")))) {
                park.put("range", String.valueOf(Math.round(distance)));
                near.add(park);
                recommended += park.getString("isRecommend").equals("1") ? 1 : 0;
            }
        }
        near.sort((a, b) -> Long.compare(a.optLong("range"), b.optLong("range")));
        return ok(new JSONObject().put("recommendNum", String.valueOf(recommended)).put("parklist", new JSONArray(near)));
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A plain placeholder picture, one solid colour per name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so there are at most 256 colours
        // and different paths can share one.
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
