/*
 * Draws a recorded trip on an AMap: the track line, start and end markers, and flag markers at
 * selected stops. Shape points arrive in units of 1e-5 degree, with y as latitude and x as
 * longitude, and initPoints turns them into the points list, the bounds and the start and end
 * marker options. drawWeightSections colors the track per segment from weight sections, reloads
 * points from OLMgrCtrl when the sections reach past them, and removes its earlier polylines on
 * each call so it can be called again. drawImportantPois adds flag markers, and getBounds returns
 * the area around the track.
 */
package com.telsano.playtour;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.syrozo.obd_logic_frame.OLGeoImportantPoi;
import com.syrozo.obd_logic_frame.OLGeoWeightSection;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoints;

import java.util.ArrayList;
import java.util.List;

public class TrackOverlay {
    /**
     * Track colors indexed by a section's weightIdx, so weightIdx must be from 0 to 5.
     */
    private static final int[] trackColors = {R.color.tour_track_weight0,
            R.color.tour_track_weight1,
            R.color.tour_track_weight2,
            R.color.tour_track_weight3,
            R.color.tour_track_weight4,
            R.color.tour_track_weight5};

    BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.poi_go_qidian);
    BitmapDescriptor midIcon = BitmapDescriptorFactory.fromResource(R.drawable.poi_go_zhongdian);
    BitmapDescriptor flagIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_flag);
    Drawable multiFlagDrawable;

    private int[] weightColors = null;
    private int grayColor;
    private int frameColor = 0;

    private LatLngBounds bounds = null;
    private List<LatLng> points = new ArrayList<>();
    private int trackWidth = 0;
    private int frameWidth = 0;


    private MarkerOptions startMarkerOptions;
    private MarkerOptions endMarkerOptions;

    private ArrayList<PolylineOptions> polylineOptions = new ArrayList<>();
    /**
     * Flag markers build up across drawImportantPois calls, and nothing here removes them.
     */
    private ArrayList<Marker> importantMarkers = new ArrayList<>();
    private Marker startMarker = null;
    private Marker endMarker = null;
    /**
     * Polylines now on the map; drawWeightSections removes and clears them at the start of each
     * call.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Number of flag markers placed by the latest drawImportantPois call.
     */
    public int pointCount;
    private boolean firstDraw = true;

    public TrackOverlay(Context context, OLShapePoints shapePoints, AMap aMap) {

        multiFlagDrawable = context.getResources().getDrawable(R.drawable.ico_flag_mul);

        weightColors = new int[trackColors.length];
        for (int i = 0; i < trackColors.length; i++) {
            weightColors[i] = context.getResources().getColor(trackColors[i]);
        }

        grayColor = context.getResources().getColor(R.color.blackgray);
        frameColor = context.getResources().getColor(R.color.tour_track_frame);

        // A 5 dp track line is drawn over a 7 dp frame line, which leaves a 1 dp frame edge on
        // each side.
        trackWidth = ToastUtil.dipToPx(context, 5);
        frameWidth = ToastUtil.dipToPx(context, 7);

        initPoints(shapePoints);
    }

    public LatLngBounds getBounds() {
        // Returns null while no points are loaded. Otherwise it returns the bounds from the latest
        // initPoints run that found nonzero coordinates.
        if (points.size() == 0)
            return null;
        return bounds;
    }
    public void drawImportantPois(OLGeoImportantPoi[] importantPois, AMap aMap) {
        pointCount = 0;
        if (importantPois != null && importantPois.length > 0) {
            // Entries come in start/end pairs, and integer division drops an unpaired last entry.
            // A flag goes at the start of the first pair, the last pair, and any pair whose
            // timestamps differ by 6 or more. With 6 entries, pairs 0 and 2 always get a flag, and
            // pair 1 gets one only if its end timestamp minus its start is at least 6.
            for (int i = 0; i < importantPois.length / 2; i++) {
                OLGeoImportantPoi startPoi = importantPois[i * 2];
                OLGeoImportantPoi endPoi = importantPois[i * 2 + 1];
                int duration = endPoi.sampleTimeStamp - startPoi.sampleTimeStamp;
                if ((i == 0) || (i == importantPois.length / 2 - 1) || (duration >= 6)) {
                    // Dividing by 100000 turns stored units into degrees; for example, y of
                    // 3990000 becomes latitude 39.9.
                    LatLng latLng = new LatLng((double) importantPois[i * 2].pos.y / 100000, (double) importantPois[i * 2].pos.x / 100000);
                    pointCount ++;
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(latLng)
                            .icon(flagIcon)
                            .zIndex(9)
                            .draggable(true)
                            .anchor(0.1f, 1.0f);
                    Marker marker = aMap.addMarker(markerOption);
                    importantMarkers.add(marker);
                }
            }
            if (!firstDraw) {
                firstDraw = false;
            }
        }
    }

    public void drawWeightSections(OLGeoWeightSection[] geoWeightSections, AMap aMap) {
        for (int i = 0; i < polylines.size(); i++) {
            Polyline polyline = polylines.get(i);
            polyline.remove();
        }
        polylines.clear();


        // 检查shapePoints是否已经加载完成
        if (geoWeightSections != null && geoWeightSections.length != 0) {
            // The last section reaches the highest index. If it needs more points than are loaded,
            // the track is reloaded and the start and end markers are dropped so they are added
            // again at the new ends. For example, startIdx 90 with cnt 20 needs 110 points, so a
            // track holding 100 points is reloaded.
            OLGeoWeightSection geoWeight = geoWeightSections[geoWeightSections.length - 1];
            if (points.size() < geoWeight.startIdx + geoWeight.cnt) {
                if(startMarker != null){
                    startMarker.remove();
                    startMarker = null;
                }
                if(endMarker != null){
                    endMarker.remove();
                    endMarker = null;
                }
                OLShapePoints shapePoints = OLMgrCtrl.GetCtrl().mMgrDR.GetTrackShapePointsInRelTour();
                initPoints(shapePoints);
            }
        }
        // Nothing is drawn until points exist.
        if (points.size() == 0) {
            return;
        }
        if (startMarker == null) {
            startMarker = aMap.addMarker(startMarkerOptions);
        }
        if (endMarker == null) {
            endMarker = aMap.addMarker(endMarkerOptions);
        }


        if (geoWeightSections == null || geoWeightSections.length == 0) {
            // 画底框
            if(points.size() > 2) {
                PolylineOptions options = new PolylineOptions()
                        .width(frameWidth)
                        .color(frameColor)
                        .addAll(points)
                        .zIndex(0);
                Polyline polyline = aMap.addPolyline(options);
                polylines.add(polyline);

                PolylineOptions options2 = new PolylineOptions()
                        .width(trackWidth)
                        .color(grayColor)
                        .addAll(points)
                        .zIndex(1);
                polyline = aMap.addPolyline(options2);
                polylines.add(polyline);
            }
        } else {
            // 画权重
            try {
                // An exception from building or adding lines is caught, and the rest of this
                // call's drawing is skipped.
                buildWeightPolylines(geoWeightSections);
                for (int i = 0; i < polylineOptions.size(); i++) {
                    Polyline polyline = aMap.addPolyline(polylineOptions.get(i));
                    polylines.add(polyline);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one gradient polyline over all points with one color per segment, where segment k
     * joins points k and k+1, so it needs points.size() - 1 colors.
     */
    private void buildWeightPolylines(OLGeoWeightSection[] geoWeightSections) {

        polylineOptions.clear();
        if (geoWeightSections != null && geoWeightSections.length != 0) {
            List<Integer> colorValues = new ArrayList<Integer>();
            int thisShapePointsIdx = 0;
            for (int i = 0; i < geoWeightSections.length; i++) {
                OLGeoWeightSection weightSection =
                        geoWeightSections[i];

                int startIndex = weightSection.startIdx;
                // endIndex is the section's last point index, so the section colors segments
                // startIndex to endIndex - 1.
                int endIndex = weightSection.startIdx + weightSection.cnt - 1;

                // each section continues from the end of the previous one
                if (thisShapePointsIdx != startIndex) {
                    startIndex = thisShapePointsIdx;
                }
                // Example: for sections (startIdx 0, cnt 5) and (startIdx 5, cnt 3), the first
                // colors segments 0 to 3 and leaves the cursor at 4. The second is pulled back to
                // start at 4 and colors segments 4 to 6, which gives 7 colors for 8 points.
                for (int pointIdx = startIndex; pointIdx < endIndex; pointIdx++) {
                    colorValues.add(weightColors[weightSection.weightIdx]);
                }

                // A section with cnt of 1 or less, or one that ends at or before the cursor, adds
                // no colors and leaves the cursor where it was.
                if (startIndex < endIndex) {
                    thisShapePointsIdx = endIndex;
                }
            }


            // The color list is padded with gray or trimmed from the end until each segment has
            // exactly one color.
            if (colorValues.size() < points.size() - 1) {
                int count = points.size() - 1 - colorValues.size();
                for (int i = 0; i < count; i++) {
                    colorValues.add(grayColor);
                }
            } else if (colorValues.size() > points.size() - 1) {
                int count = colorValues.size() - points.size() + 1;
                for (int i = 0; i < count; i++) {
                    colorValues.remove(colorValues.size() - 1);
                }
            }

            PolylineOptions options = new PolylineOptions()
                    .width(trackWidth)
                    .addAll(points)
                    .colorValues(colorValues)
                    .useGradient(true)
                    .zIndex(1);
            polylineOptions.add(options);
        }

    }

    private void initPoints(OLShapePoints shapePoints) {
        if (shapePoints == null || shapePoints.points == null || shapePoints.points.length == 0)
            return;
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        double maxLat = 0;
        double maxLon = 0;
        double minLat = 0;
        double minLon = 0;
        points.clear();

        for (int i = 0; i < shapePoints.points.length; i++) {
            // Converts units of 1e-5 degree to degrees, y to latitude and x to longitude.
            LatLng point = new LatLng((double) shapePoints.points[i].y / 100000, (double) shapePoints.points[i].x / 100000);
            if (i > 0) {
                // If either axis jumps by more than 1000 units (0.01 degree) from the previous
                // point, this point is added twice in a row.
                if (Math.abs(shapePoints.points[i].y - shapePoints.points[i - 1].y) > 1000 ||
                        Math.abs(shapePoints.points[i].x - shapePoints.points[i - 1].x) > 1000) {


                    points.add(point);

                }
            }
            points.add(point);
            // 计算最大最小经纬度
            if (point.latitude != 0 && point.longitude != 0) {
                if(maxLat == 0 || maxLon == 0 || minLat == 0 || minLon == 0){
                    maxLat = point.latitude;
                    maxLon = point.longitude;
                    minLat = point.latitude;
                    minLon = point.longitude;
                }else {
                    maxLat = Math.max(maxLat, point.latitude);
                    maxLon = Math.max(maxLon, point.longitude);
                    minLat = Math.min(minLat, point.latitude);
                    minLon = Math.min(minLon, point.longitude);
                }
            }
        }
        if (maxLat != 0 && maxLon != 0 && minLat != 0 && minLon != 0) {
            // The north edge is raised by 20% of the latitude span; for example, latitudes 39.0 to
            // 40.0 give a north edge of 40.2. The south and west edges use the minimums, and the
            // east edge uses the maximum longitude.
            boundBuilder.include(new LatLng(maxLat + (maxLat - minLat) * 0.2, maxLon));

            boundBuilder.include(new LatLng(minLat, minLon));
            bounds = boundBuilder.build();

            // Marker options are rebuilt only when a nonzero extent was found. The start icon goes
            // on the first point, and the end icon goes on the last point with a higher zIndex.
            startMarkerOptions = new MarkerOptions()
                    .position(points.get(0))
                    .icon(startIcon)
                    .zIndex(9)
                    .draggable(true);
            endMarkerOptions = new MarkerOptions()
                    .position(points.get(points.size() - 1))
                    .icon(midIcon)
                    .zIndex(10)
                    .draggable(true);
        }


    }
}
