/*
 * Turns the JSON replies of the submit screen into node and child-node lists, or into a single
 * node. Every field is read with optString, so a missing field becomes "" rather than an error.
 * The list methods skip entries that are not objects. getNodeObj accepts an array, a bare node, or
 * a node under "nodeInfo", and returns null for anything it cannot read instead of throwing.
 */
package cn.com.quarelor.word.util;

import android.text.TextUtils;

import cn.com.quarelor.word.model.ChildNodeInfoObj;
import cn.com.quarelor.word.model.NodeInfoObj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the next-step lists of the submit screen. Empty text gives an empty list; text that is
 * not a JSON array throws.
 */
public class JsonUtil {

    public static List<NodeInfoObj> getListNode(String json) throws Exception {
        List<NodeInfoObj> list = new ArrayList<NodeInfoObj>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for numbers, strings or nulls in the array, and those
            // entries are skipped.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(parseNode(obj));
            }
        }
        return list;
    }

    public static List<ChildNodeInfoObj> getListChildNode(String json) throws Exception {
        List<ChildNodeInfoObj> list = new ArrayList<ChildNodeInfoObj>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                ChildNodeInfoObj child = new ChildNodeInfoObj();
                child.setWfc_cid(obj.optString("wfc_cid"));
                child.setWfc_cname(obj.optString("wfc_cname"));
                child.setWfc_relation(obj.optString("wfc_relation"));
                list.add(child);
            }
        }
        return list;
    }

    /**
     * One node from a reply that is either the node object or an array holding it (the first
     * entry is taken); null when the text holds no node.
     */
    public static NodeInfoObj getNodeObj(String json) {
        try {
            // A null argument throws here, and the catch below turns that into a null result.
            String text = json.trim();
            JSONObject obj;
            if (text.startsWith("[")) {
                // An empty array has no entry 0, so the result is null.
                obj = new JSONArray(text).optJSONObject(0);
            } else {
                obj = new JSONObject(text);
                // {"nodeInfo":{"nodeId":"5"}} is unwrapped to the inner object, giving nodeId "5".
                // When nodeInfo is missing or not an object, the outer object itself is parsed.
                if (obj.has("nodeInfo") && obj.optJSONObject("nodeInfo") != null) {
                    obj = obj.getJSONObject("nodeInfo");
                }
            }
            return obj == null ? null : parseNode(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * optString turns non-string values into their text, so a numeric nodeId 5 is stored as "5".
     */
    private static NodeInfoObj parseNode(JSONObject obj) {
        NodeInfoObj node = new NodeInfoObj();
        node.setNodeId(obj.optString("nodeId"));
        node.setNodeName(obj.optString("nodeName"));
        node.setRouteType(obj.optString("routeType"));
        node.setIsHaveGdPerson(obj.optString("isHaveGdPerson"));
        node.setOperate(obj.optString("operate"));
        node.setFormId(obj.optString("formId"));
        node.setM_userIds(obj.optString("m_userIds"));
        node.setC_userIds(obj.optString("c_userIds"));
        return node;
    }
}
