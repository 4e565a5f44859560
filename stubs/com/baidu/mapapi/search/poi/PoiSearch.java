// Stand-in for Baidu search SDK's PoiSearch (Baidu's search servers are not reachable): a nearby search looks
// in the small POI table poi_table.tsv beside this file (a class-path resource): the
// places whose name holds the keyword within the radius, nearest first, one page of pageCapacity; none found
// is the SDK's RESULT_NOT_FOUND. The result reaches the listener later on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null || listener == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : table()) {
            if ((option.keyword == null || poi.name.contains(option.keyword))
                    && DistanceUtil.getDistance(option.location, poi.location) <= option.radius) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(poi -> DistanceUtil.getDistance(option.location, poi.location)));
        int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
        PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + option.pageCapacity))));
        OnGetPoiSearchResultListener asked = listener;
        return new Handler(Looper.getMainLooper()).post(() -> asked.onGetPoiResult(result));
    }

    private static List<PoiInfo> table() {
        List<PoiInfo> pois = new ArrayList<>();
        try (InputStream in = PoiSearch.class.getResourceAsStream("poi_table.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] cells = line.split("\t");
                if (!line.startsWith("#") && cells.length == 5) {
                    PoiInfo poi = new PoiInfo();
                    poi.uid = cells[0];
                    poi.name = cells[1];
                    poi.address = cells[2];
                    poi.location = new LatLng(Double.parseDouble(cells[3]), Double.parseDouble(cells[4]));
                    pois.add(poi);
                }
            }
        } catch (IOException | NullPointerException e) {
            // no table: nothing is found
        }
        return pois;
    }
}
