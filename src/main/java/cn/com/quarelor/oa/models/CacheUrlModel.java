package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * The last reply of a GET url, kept so a screen can be filled again without the server: one row
 * per url, replaced by every new reply.
 */
@Table(name = "cacheurl")
public class CacheUrlModel extends Model {

    @Column(name = "url")
    private String url;
    @Column(name = "json")
    private String json;
    @Column(name = "time")
    private long time;

    public CacheUrlModel() {
        super();
    }

    /** Stores json as the reply of url, replacing an earlier one. */
    public static void addUrlCache(String url, String json) {
        if (url == null || json == null) {
            return;
        }
        CacheUrlModel model = new Select().from(CacheUrlModel.class).where("url=?", url).executeSingle();
        if (model == null) {
            model = new CacheUrlModel();
            model.url = url;
        }
        model.json = json;
        model.time = System.currentTimeMillis();
        model.save();
    }
}
