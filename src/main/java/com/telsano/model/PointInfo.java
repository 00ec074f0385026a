/*
 * A single time point: the date is formatted to the minute with RecognizeResult's shared format,
 * followed by its textual description.
 */
package com.telsano.model;

import java.util.Date;

public class PointInfo extends BaseInfo {
    public Date date;
    public String dateDesc;

    @Override
    public String toString() {
        String t = "";
        t += appendDate("date", date, RecognizeResult.minuteFormat, true);
        t += appendString("dateDesc", dateDesc, false);
        return t;
    }
}
