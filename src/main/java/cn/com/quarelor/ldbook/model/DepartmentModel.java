/*
 * Holds a column's id and name, fixed at construction, plus a mutable selection flag.
 */
package cn.com.quarelor.ldbook.model;

/**
 * A column (栏目) offered by DepartmentActivity, with its checked state.
 */
public class DepartmentModel {

    private String columnId;
    private String columnName;
    /**
     * Starts false; only setCheck changes it.
     */
    private boolean check;

    public DepartmentModel(String columnId, String columnName) {
        this.columnId = columnId;
        this.columnName = columnName;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
