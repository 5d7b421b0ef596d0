package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;

/**
 * A table row shown in an A-Z indexed list: it carries the first letter (section key, "#" for
 * anything that is not a letter) and the full spelling used to sort.
 */
public abstract class BaseListModel extends Model {

    private String firstLatter = "#";
    private String allLatter = "";

    public BaseListModel() {
        super();
    }

    public String getFirstLatter() {
        return firstLatter;
    }

    public void setFirstLatter(String firstLatter) {
        this.firstLatter = firstLatter == null ? "#" : firstLatter;
    }

    public String getAllLatter() {
        return allLatter;
    }

    public void setAllLatter(String allLatter) {
        this.allLatter = allLatter == null ? "" : allLatter;
    }
}
