// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: the small
// POI data file the stand-in searches and reverse-geocodes over (some places in Beijing and
// Shanghai). One POI a line: id|name|type|latitude|longitude|province|city|district|address|tel.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public class PoiData {
    private static final String DATA = """
        B000A83M61|天安门|风景名胜;旅游景点|39.908722|116.397499|北京市|北京市|东城区|东长安街|
        B000A83C36|北京站|交通设施服务;火车站|39.902870|116.427080|北京市|北京市|东城区|毛家湾胡同甲13号|010-51019999
        B000A7BD6C|王府井步行街|购物服务;特色商业街|39.914900|116.410300|北京市|北京市|东城区|王府井大街|
        B000A8UIN8|北京西站|交通设施服务;火车站|39.894890|116.321850|北京市|北京市|丰台区|莲花池东路118号|010-51826273
        B000A9JD0E|国家体育场|体育休闲服务;体育场馆|39.992900|116.396600|北京市|北京市|朝阳区|国家体育场南路1号|
        B000A7I1O2|首都机场T3航站楼|交通设施服务;机场相关|40.052700|116.609700|北京市|北京市|顺义区|首都机场路|
        B0FFG1P001|中国石化加油站(建国门站)|汽车服务;加油站;中国石化|39.908200|116.434900|北京市|北京市|东城区|建国门内大街18号|
        B0FFG1P002|中国石油加油站(东直门站)|汽车服务;加油站;中国石油|39.941100|116.433600|北京市|北京市|东城区|东直门南小街2号|
        B0FFG1P003|中国石化加油站(西直门站)|汽车服务;加油站;中国石化|39.940300|116.351000|北京市|北京市|西城区|西直门外大街1号|
        B0FFG1P004|中国石油加油站(三里屯站)|汽车服务;加油站;中国石油|39.933500|116.454800|北京市|北京市|朝阳区|工人体育场北路8号|
        B0FFG1P005|王府井地下停车场|交通设施服务;停车场|39.913700|116.411800|北京市|北京市|东城区|王府井大街255号|
        B0FFG1P006|北京站停车场|交通设施服务;停车场|39.901800|116.426200|北京市|北京市|东城区|北京站前街|
        B0FFG1P007|西单大悦城停车场|交通设施服务;停车场|39.910500|116.373200|北京市|北京市|西城区|西单北大街131号|
        B0FFG1P008|东单汽修厂|汽车维修;汽车综合维修;修理厂|39.907600|116.418900|北京市|北京市|东城区|东单北大街45号|010-65120000
        B0FFG1P009|朝阳汽车维修中心|汽车维修;汽车综合维修;修理厂|39.921700|116.447300|北京市|北京市|朝阳区|朝阳门外大街20号|010-85610000
        B0FFG1P010|崇文门公共厕所|生活服务;公共厕所;厕所|39.900300|116.416900|北京市|北京市|东城区|崇文门外大街|
        B0FFG1P011|天安门东公共厕所|生活服务;公共厕所;厕所|39.906900|116.401900|北京市|北京市|东城区|南池子大街|
        B0FFG1P012|金宝街洗车店|汽车服务;洗车场;洗车|39.916600|116.421100|北京市|北京市|东城区|金宝街88号|
        B0FFG1P013|西城快速洗车|汽车服务;洗车场;洗车|39.925000|116.365300|北京市|北京市|西城区|平安里西大街33号|
        B0FFG1P014|中国银行ATM(王府井)|金融保险服务;自动提款机;ATM|39.912300|116.411200|北京市|北京市|东城区|王府井大街69号|
        B0FFG1P015|工商银行ATM(建国门)|金融保险服务;自动提款机;ATM|39.907300|116.433100|北京市|北京市|东城区|建国门内大街20号|
        B00155H0K8|上海虹桥站|交通设施服务;火车站|31.194400|121.320200|上海市|上海市|闵行区|申贵路1500号|
        B00155Q4H1|外滩|风景名胜;旅游景点|31.240000|121.490000|上海市|上海市|黄浦区|中山东一路|
        B0FFG1P016|中国石化加油站(延安东路站)|汽车服务;加油站;中国石化|31.231000|121.480600|上海市|上海市|黄浦区|延安东路100号|
        B0FFG1P017|人民广场停车场|交通设施服务;停车场|31.231600|121.475500|上海市|上海市|黄浦区|人民大道|
        """;

    private static List<String[]> rows;

    /**
     * Parsed once, under the class lock, and the same list is returned on every call, so all
     * callers share it.
     */
    public static synchronized List<String[]> rows() {
        if (rows == null) {
            rows = new ArrayList<String[]>();
            for (String line : DATA.split("\n")) {
                if (line.trim().length() > 0) {
                    // The -1 limit keeps trailing empty fields, so a line ending in a bar still
                    // yields ten entries and toItem can read r[9].
                    rows.add(line.trim().split("\\|", -1));
                }
            }
        }
        return rows;
    }

    public static PoiItem toItem(String[] r) {
        PoiItem item = new PoiItem(r[0], new LatLonPoint(Double.parseDouble(r[3]), Double.parseDouble(r[4])),
                r[1], r[8]);
        item.typeDes = r[2];
        item.provinceName = r[5];
        item.cityName = r[6];
        item.adName = r[7];
        item.tel = r[9];
        return item;
    }

    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static void setDistance(PoiItem item, LatLonPoint center) {
        // The distance from the centre is stored rounded to whole metres.
        item.distance = (int) Math.round(distance(center, item.getLatLonPoint()));
    }
}
