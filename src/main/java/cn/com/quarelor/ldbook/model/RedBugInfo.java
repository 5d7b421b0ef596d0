/*
 * Serializable record of one packet share: user id, an int amount and a long time, filled by
 * setters or copied from a Method.PacketDetailInfo.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

import cn.com.quarelor.ldbook.web.Method;

/**
 * One grab of a red packet: who took how much (cents) and when.
 */
public class RedBugInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String szUserID;
    private int iPacketMoney;
    private long szTime;

    public RedBugInfo() {
    }

    /**
     * Copies the three values without conversion; ulTime lands in szTime, which is a long despite
     * its prefix, and a null info throws NullPointerException.
     */
    public RedBugInfo(Method.PacketDetailInfo info) {
        this.szUserID = info.szUserID;
        this.iPacketMoney = info.iPacketMoney;
        this.szTime = info.ulTime;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public int getiPacketMoney() {
        return iPacketMoney;
    }

    public void setiPacketMoney(int iPacketMoney) {
        this.iPacketMoney = iPacketMoney;
    }

    public long getSzTime() {
        return szTime;
    }

    public void setSzTime(long szTime) {
        this.szTime = szTime;
    }
}
