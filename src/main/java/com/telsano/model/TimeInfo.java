/*
 * Time expression in one of three forms chosen by kind: a single point, a span held in line, or
 * raw text. toString prints the kind, then only the field that kind selects. Any other kind prints
 * the kind alone.
 */
package com.telsano.model;

public class TimeInfo extends BaseInfo {

	public int kind;
	public PointInfo point;
	public RouteInfo line;
	public String timeOriginal;

	public boolean hasPoint() {
		return this.point != null;
	}

	public boolean hasLine() {
		return this.line != null;
	}

	@Override
	public String toString() {
		String t = "TimeInfo:\r\n";
		t += appendInt("kind", kind, true);
        // kind 0: point in time, 1: time span, 2: original text
        switch (kind) {
            case 0: {
                if (point != null) {
                    t += appendObject("point", point, false);
                } else {
                    // A missing object prints as point=null with an equals sign, not the colon the
                    // helpers use.
                    t += "point=null";
                }
            }
            break;
            case 1: {
                if (line != null) {
                    t += appendObject("line", line, false);
                } else {
                    t += "line=null";
                }
            }
            break;
            case 2:
                t += appendString("timeOriginal", timeOriginal, false);
                break;
            default:
                break;
        }
        return t;
	}

	
}
