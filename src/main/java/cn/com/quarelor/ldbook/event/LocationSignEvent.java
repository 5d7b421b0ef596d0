/*
 * Bundles one location check-in for sending into the chat. All seven values are set by the
 * constructor and exposed through getters only.
 */
package cn.com.quarelor.ldbook.event;

import org.json.JSONArray;

/**
 * A location check-in to send into the chat: time, place ("name,..."), detailed place, remark,
 * coordinates and the attached files.
 */
public class LocationSignEvent {
    private String qdsj;
    private String qddd;
    private String qddddetail;
    private String bz;
    /**
     * Coordinates stay as Strings exactly as passed; no parsing, format check or range check
     * happens here.
     */
    private String lantitude;
    private String longtitude;
    /**
     * An org.json array; only its reference is stored, so changes made to that array after
     * construction also appear through getFjArr().
     */
    private JSONArray fjArr;

    public LocationSignEvent(String qdsj, String qddd, String qddddetail, String bz, String lantitude, String longtitude, JSONArray fjArr) {
        this.qdsj = qdsj;
        this.qddd = qddd;
        this.qddddetail = qddddetail;
        this.bz = bz;
        this.lantitude = lantitude;
        this.longtitude = longtitude;
        this.fjArr = fjArr;
    }

    public String getQdsj() {
        return qdsj;
    }

    public String getQddd() {
        return qddd;
    }

    public String getQddddetail() {
        return qddddetail;
    }

    public String getBz() {
        return bz;
    }

    public String getLantitude() {
        return lantitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public JSONArray getFjArr() {
        return fjArr;
    }
}
