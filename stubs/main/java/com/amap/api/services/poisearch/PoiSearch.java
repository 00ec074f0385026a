// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: POI search over the small data file PoiData. A POI matches when
// its name, type or address holds the query text and its type holds the category, in the query's
// city (if one is given); with a bound only POIs within its radius are kept, nearest first when
// asked. Pages are numbered from 0. searchPOIAsyn answers on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String ctgr, String city) {
            this.queryString = query == null ? "" : query;
            this.category = ctgr == null ? "" : ctgr;
            this.city = city == null ? "" : city;
        }

        public Query(String query, String ctgr) {
            this(query, ctgr, "");
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this(center, radiusInMeters, true);
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radius;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    /**
     * Matches by substring against the bundled PoiData rows, with no network request, unlike the
     * SDK, which sends the query to its online search service.
     */
    public PoiResult searchPOI() throws AMapException {
        if (query == null || (query.getQueryString().length() == 0 && query.getCategory().length() == 0)) {
            throw new AMapException("query and category are both empty");
        }
        ArrayList<PoiItem> all = new ArrayList<PoiItem>();
        for (String[] row : PoiData.rows()) {
            PoiItem item = PoiData.toItem(row);
            String text = item.getTitle() + item.getTypeDes() + item.getSnippet();
            if (query.getQueryString().length() > 0 && !text.contains(query.getQueryString())) {
                continue;
            }
            if (query.getCategory().length() > 0 && !item.getTypeDes().contains(query.getCategory())) {
                continue;
            }
            String city = query.getCity();
            if (city.length() > 0 && !item.getCityName().contains(city) && !city.contains(item.getCityName())) {
                continue;
            }
            if (bound != null) {
                PoiData.setDistance(item, bound.getCenter());
                if (item.getDistance() > bound.getRange()) {
                    continue;
                }
            }
            all.add(item);
        }
        if (bound != null && bound.isDistanceSort()) {
            Collections.sort(all, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        int size = Math.max(1, query.getPageSize());
        int from = Math.min(all.size(), query.getPageNum() * size);
        int to = Math.min(all.size(), from + size);
        int pageCount = (all.size() + size - 1) / size;
        return new PoiResult(query, bound, new ArrayList<PoiItem>(all.subList(from, to)), pageCount);
    }

    /**
     * In this stub the search runs on the calling thread and only the listener call is posted to
     * the main looper, whereas the SDK's asynchronous search does its work off the caller's thread
     * and returns at once.
     */
    public void searchPOIAsyn() {
        PoiResult result = null;
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            result = searchPOI();
        } catch (AMapException e) {
            code = AMapException.CODE_AMAP_INVALID_PARAMETER;
        }
        final PoiResult r = result;
        final int c = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(r, c);
                }
            }
        });
    }
}
