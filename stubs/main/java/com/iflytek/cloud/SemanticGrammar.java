// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the cloud's semantic understanding, as a
// small grammar. It recognises the services the app's parsers read (telephone CALL, map ROUTE,
// weather QUERY, app LAUNCH/EXIT) and writes their JSON; any other sentence comes back with rc 4
// and its text only, which the app matches against its own command list. A name in the
// uploaded "contact" lexicon said alone is taken as a call to that contact.
package com.iflytek.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SemanticGrammar {
    private static final Pattern CALL1 = Pattern.compile("^(?:打电话给|打个电话给|打给|呼叫|拨打|拨通)(.+)$");
    private static final Pattern CALL2 = Pattern.compile("^给(.+?)打(?:个)?电话$");
    private static final Pattern ROUTE_FROM = Pattern.compile("^从(.+?)(?:到|去)(.+)$");
    private static final Pattern ROUTE_TO = Pattern.compile("^(?:导航到|导航去|我要去|带我去|去|到)(.+)$");
    private static final Pattern WEATHER = Pattern.compile("^(今天|明天|后天)?(.*?)(今天|明天|后天)?的?天气(?:怎么样|如何|好吗)?$");
    private static final Pattern LAUNCH = Pattern.compile("^(?:打开|启动|运行)(.+)$");
    private static final Pattern EXIT = Pattern.compile("^(?:关闭|退出)(.+)$");

    static String understand(String words) {
        String text = words == null ? "" : words.trim().replaceAll("[。？！?!，,]+$", "");
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
            Matcher m;
            if ((m = CALL1.matcher(text)).matches() || (m = CALL2.matcher(text)).matches()) {
                semantic(json, "telephone", "CALL").put("name", m.group(1));
            } else if (isContact(text)) {
                semantic(json, "telephone", "CALL").put("name", text);
            } else if ((m = ROUTE_FROM.matcher(text)).matches()) {
                JSONObject slots = semantic(json, "map", "ROUTE");
                slots.put("startLoc", poi(m.group(1)));
                slots.put("endLoc", poi(m.group(2)));
            } else if ((m = ROUTE_TO.matcher(text)).matches()) {
                JSONObject slots = semantic(json, "map", "ROUTE");
                slots.put("startLoc", poi("CURRENT_POI"));
                slots.put("endLoc", poi(m.group(1)));
            } else if ((m = WEATHER.matcher(text)).matches()) {
                JSONObject slots = semantic(json, "weather", "QUERY");
                String day = m.group(1) != null ? m.group(1) : (m.group(3) != null ? m.group(3) : "今天");
                String city = m.group(2).length() > 0 ? m.group(2) : "CURRENT_CITY";
                JSONObject location = new JSONObject();
                location.put("type", "LOC_BASIC");
                location.put("city", city);
                slots.put("location", location);
                JSONObject datetime = new JSONObject();
                datetime.put("type", "DT_BASIC");
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, "明天".equals(day) ? 1 : ("后天".equals(day) ? 2 : 0));
                datetime.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
                datetime.put("dateOrig", day);
                slots.put("datetime", datetime);
                // no weather service here: the forecast list is empty
                JSONObject data = new JSONObject();
                data.put("result", new JSONArray());
                json.put("data", data);
            } else if ((m = LAUNCH.matcher(text)).matches()) {
                semantic(json, "app", "LAUNCH").put("name", m.group(1));
            } else if ((m = EXIT.matcher(text)).matches()) {
                semantic(json, "app", "EXIT").put("name", m.group(1));
            } else {
                json.put("rc", 4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static JSONObject semantic(JSONObject json, String service, String operation) throws JSONException {
        json.put("rc", 0);
        json.put("service", service);
        json.put("operation", operation);
        JSONObject slots = new JSONObject();
        JSONObject semantic = new JSONObject();
        semantic.put("slots", slots);
        json.put("semantic", semantic);
        return slots;
    }

    private static JSONObject poi(String name) throws JSONException {
        JSONObject loc = new JSONObject();
        loc.put("type", "LOC_POI");
        loc.put("city", "CURRENT_CITY");
        loc.put("poi", name);
        return loc;
    }

    private static boolean isContact(String text) {
        String contacts = Lexicons.get("contact");
        if (contacts == null || text.length() == 0) {
            return false;
        }
        for (String name : contacts.split("\n")) {
            if (name.trim().equals(text)) {
                return true;
            }
        }
        return false;
    }
}
