package cn.com.quarelor.word.model;

import java.io.Serializable;

/**
 * A next step the document can be sent to (an entry of "nodeInfoList"). routeType tells how the
 * handlers are chosen; isHaveGdPerson "1" means the step has fixed handlers (m_userIds main,
 * c_userIds copy) and needs no choice.
 */
public class NodeInfoObj implements Serializable {

    private String nodeId;
    private String nodeName;
    private String routeType;
    private String isHaveGdPerson;
    private String operate;
    private String formId;
    private String m_userIds;
    private String c_userIds;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getIsHaveGdPerson() {
        return isHaveGdPerson;
    }

    public void setIsHaveGdPerson(String isHaveGdPerson) {
        this.isHaveGdPerson = isHaveGdPerson;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getM_userIds() {
        return m_userIds;
    }

    public void setM_userIds(String m_userIds) {
        this.m_userIds = m_userIds;
    }

    public String getC_userIds() {
        return c_userIds;
    }

    public void setC_userIds(String c_userIds) {
        this.c_userIds = c_userIds;
    }
}
