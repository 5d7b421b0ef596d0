package cn.com.quarelor.oa.models;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.word.shapes.AttachObject;

/**
 * The files of an attachment package (attList of a document reply).
 */
public class ZipModel implements Serializable {

    private String type;
    private List<AttachObject> files = new ArrayList<AttachObject>();

    /**
     * Replaces the file list with the entries of array; type names the package kind.
     */
    public void parse(JSONArray array, String type) throws JSONException {
        this.type = type;
        files.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            files.add(new AttachObject(array.getJSONObject(i)));
        }
    }

    public String getType() {
        return type;
    }

    public List<AttachObject> getFiles() {
        return files;
    }
}
