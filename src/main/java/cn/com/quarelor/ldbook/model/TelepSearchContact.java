/*
 * Holder for one dial-pad match with four public string fields and matching accessors.
 */
package cn.com.quarelor.ldbook.model;

/**
 * One match of the dial-pad search: name, jianpin letters, job and the number shown.
 */
public class TelepSearchContact {

    public String nnameString;
    public String nspell;
    public String npostString;
    public String nnumberString;

    public void setnnameString(String nnameString) {
        this.nnameString = nnameString;
    }

    public void setnspell(String nspell) {
        // Maps null to an empty string, so getnspell returns null only if the field was never set
        // or was written directly, the field being public.
        this.nspell = nspell == null ? "" : nspell;
    }

    public void setnpostString(String npostString) {
        this.npostString = npostString;
    }

    public void setnnumberString(String nnumberString) {
        this.nnumberString = nnumberString;
    }

    public String getnnameString() {
        return nnameString;
    }

    public String getnspell() {
        return nspell;
    }

    public String getnpostString() {
        return npostString;
    }

    public String getnnumberString() {
        return nnumberString;
    }
}
