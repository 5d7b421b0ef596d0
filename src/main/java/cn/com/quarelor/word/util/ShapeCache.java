/*
 * Holds each page's ShapesHistory under the decimal string of its page index, so page 3 is stored
 * as "3". Page access is synchronized. getDataMap and getAttachs hand out the live collections
 * without locking.
 */
package cn.com.quarelor.word.util;

import cn.com.quarelor.word.shapes.ShapesHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page shapes of one open document, keyed by page index, plus its attachments and extra data.
 */
public class ShapeCache {

    private final Map<String, ShapesHistory> pages = new LinkedHashMap<String, ShapesHistory>();
    private final Map<String, Object> dataMap = new HashMap<String, Object>();
    private final List<Object> attachs = new ArrayList<Object>();

    public synchronized ShapesHistory get(int page) {
        return pages.get(String.valueOf(page));
    }

    public synchronized void put(int page, ShapesHistory history) {
        pages.put(String.valueOf(page), history);
    }

    public synchronized void remove(int page) {
        pages.remove(String.valueOf(page));
    }

    public synchronized Map<String, ShapesHistory> findAll() {
        // Returns a copy in insertion order, so callers can iterate it while pages are added or
        // removed. The ShapesHistory values themselves are shared, not copied.
        return new LinkedHashMap<String, ShapesHistory>(pages);
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    @SuppressWarnings("rawtypes")
    public List getAttachs() {
        return attachs;
    }

    public synchronized void destory() {
        pages.clear();
        dataMap.clear();
        attachs.clear();
    }
}
