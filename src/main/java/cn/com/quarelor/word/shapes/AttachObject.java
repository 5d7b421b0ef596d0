/*
 * Holds one attachment's details as strings, filled either through the setters or by the JSON
 * constructor from an entry of a server reply. Beside the strings it keeps flagType, the only
 * field that is not a string; callers move it between its four states, and nothing in this class
 * changes it by itself.
 */
package cn.com.quarelor.word.shapes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A file attached to a document (recording, picture, office file). newfile is "true" for a file
 * added on this device and not uploaded yet; flagType tells whether its bytes are on the device.
 */
public class AttachObject implements Serializable {

    public enum FLAG_TYPE {
        DOWNED, DOWNING, LOCAL, NOT_DOWN
    }

    /**
     * Both constructors leave this at NOT_DOWN, so an entry read from a reply counts as not on the
     * device until a caller sets it.
     */
    private FLAG_TYPE flagType = FLAG_TYPE.NOT_DOWN;
    private String id;
    private String filename;
    private String filepath;
    private String fileurl;
    private String filesize;
    private String filetype;
    private String userid;
    private String time;
    private String newfile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNewfile() {
        return newfile;
    }

    public void setNewfile(String newfile) {
        this.newfile = newfile;
    }
    public FLAG_TYPE getFlagType() {
        return flagType;
    }

    public void setFlagType(FLAG_TYPE flagType) {
        this.flagType = flagType;
    }

    public AttachObject() {
    }

    /**
     * Reads an attachment entry of a server reply.
     */
    public AttachObject(JSONObject json) {
        // optString gives "" for an absent key, so none of the fields read here ends up null.
        id = json.optString("id");
        // Prefers "filename" and falls back to "name", giving "" when both are absent; the fileurl
        // line below does the same with "url".
        filename = json.optString("filename", json.optString("name"));
        filepath = json.optString("filepath");
        fileurl = json.optString("fileurl", json.optString("url"));
        filesize = json.optString("filesize");
        filetype = json.optString("filetype");
        userid = json.optString("userid");
        time = json.optString("time");
        // Defaults to "false" rather than "", so an entry without the key reads as a file not
        // added on this device.
        newfile = json.optString("newfile", "false");
    }
}
