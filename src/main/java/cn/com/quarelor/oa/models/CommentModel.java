package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * One of the user's saved opinions (常用意见): the server id (cmnt_id, empty when the server
 * sent plain strings) and its text.
 */
public class CommentModel implements Serializable {

    private String id;
    private String value;

    public CommentModel(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
