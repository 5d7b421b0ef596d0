/*
 * Holds the full details of one red packet, as listed in the class comment below. Every value is
 * fixed by the constructor and returned through getters, so a receiver can render the packet from
 * this one object.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Details of a red packet: sender, amount, count, type, the user's total money, who got what,
 * text, id and the amount this user got.
 */
public class RedBagEvent {
    private String szSendID;
    /**
     * Money values are plain ints, so only whole units can be held; this class does no scaling or
     * rounding.
     */
    private int iPacketMenoy;
    private int iPacketCount;
    private int iPacketType;
    /**
     * Stored separately from iPacketMenoy; the two values are never compared or derived from each
     * other here.
     */
    private int iPacketTotalMenoy;
    /**
     * Stored as passed; the detail list may be empty or null, and nothing here checks it.
     */
    private Method.PacketDetailList vPacketDetailList;
    private String szPacketText;
    private String szPacketID;
    /**
     * Amount credited to the current user, held next to the packet totals for direct display.
     */
    private int curRedBarTotalMonel;

    /**
     * Nine positional arguments, four of them ints in a row; a caller that swaps two ints still
     * compiles but shows the wrong amounts or counts.
     */
    public RedBagEvent(String szSendID, int iPacketMenoy, int iPacketCount, int iPacketType, int iPacketTotalMenoy, Method.PacketDetailList vPacketDetailList, String szPacketText, String szPacketID, int curRedBarTotalMonel) {
        this.szSendID = szSendID;
        this.iPacketMenoy = iPacketMenoy;
        this.iPacketCount = iPacketCount;
        this.iPacketType = iPacketType;
        this.iPacketTotalMenoy = iPacketTotalMenoy;
        this.vPacketDetailList = vPacketDetailList;
        this.szPacketText = szPacketText;
        this.szPacketID = szPacketID;
        this.curRedBarTotalMonel = curRedBarTotalMonel;
    }

    public String getSzSendID() {
        return szSendID;
    }

    public int getiPacketMenoy() {
        return iPacketMenoy;
    }

    public int getiPacketCount() {
        return iPacketCount;
    }

    public int getiPacketType() {
        return iPacketType;
    }

    public int getiPacketTotalMenoy() {
        return iPacketTotalMenoy;
    }

    public Method.PacketDetailList getvPacketDetailList() {
        return vPacketDetailList;
    }

    public String getSzPacketText() {
        return szPacketText;
    }

    public String getSzPacketID() {
        return szPacketID;
    }

    public int getCurRedBarTotalMonel() {
        return curRedBarTotalMonel;
    }
}
