/*
 * Keeps which users are online and on which terminal, plus a set of running meetings. `initCache`
 * replaces the whole user map from a full list, and `putCache`/`removeCache` apply single changes.
 * A missing terminal type is stored as Android. Both collections are thread-safe, so readers and
 * updaters may run on different threads; `clearOnLineCache` empties both.
 */
package cn.com.quarelor.ldbook.loader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.quarelor.ldbook.web.Method.TerminalType;
import cn.com.quarelor.ldbook.web.Method.UserLogInfo;
import cn.com.quarelor.ldbook.web.Method.UserLogInfoList;

/**
 * Online users (id to the terminal they are logged in on) and running meetings, kept from the
 * server's online list and presence notifications.
 */
public class OnlineCache {

    private static OnlineCache instance;

    /**
     * A ConcurrentHashMap accepts no null keys or values, which is why every writer checks the id
     * and replaces a null terminal.
     */
    private final Map<String, TerminalType> onlineMap = new ConcurrentHashMap<String, TerminalType>();
    private final Set<String> meetings = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized OnlineCache getInstance() {
        if (instance == null) {
            instance = new OnlineCache();
        }
        return instance;
    }

    public void initCache(UserLogInfoList list) {
        // The map is cleared before refilling, so users missing from the list count as offline. A
        // null list leaves the map empty.
        onlineMap.clear();
        if (list == null) {
            return;
        }
        for (UserLogInfo info : list) {
            if (info != null && info.szUserID != null) {
                onlineMap.put(info.szUserID, info.eTerminalType == null
                        ? TerminalType.TerminalType_Android : info.eTerminalType);
            }
        }
    }

    public void putCache(String userId, TerminalType terminalType) {
        if (userId == null) {
            return;
        }
        onlineMap.put(userId, terminalType == null ? TerminalType.TerminalType_Android : terminalType);
    }

    public void removeCache(String userId) {
        if (userId != null) {
            onlineMap.remove(userId);
        }
    }

    /**
     * Terminal of an online user, null when offline.
     */
    public TerminalType getCache(String userId) {
        return userId == null ? null : onlineMap.get(userId);
    }

    /**
     * Returns the map's live key view, which reflects later changes; it is not a snapshot.
     */
    public Set<String> getKeys() {
        return onlineMap.keySet();
    }

    public int getCount() {
        return onlineMap.size();
    }

    public void putMeeting(String meetingId) {
        if (meetingId != null) {
            meetings.add(meetingId);
        }
    }

    public void removeMeeting(String meetingId) {
        meetings.remove(meetingId);
    }

    public boolean isMeeting(String meetingId) {
        return meetingId != null && meetings.contains(meetingId);
    }

    public void clearOnLineCache() {
        onlineMap.clear();
        meetings.clear();
    }
}
