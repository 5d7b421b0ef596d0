/*
 * Holds one task-list row as a serializable bean: almost every field is a string copied in as
 * given, with no parsing or checking here. The item list is the one exception: the setter turns it
 * into JSON text and the getter parses that text back into a new JSONArray on each call, so an
 * instance can be serialized whole while callers still get a JSONArray.
 */
package cn.com.quarelor.oa.models;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;

/**
 * One row of a task list (todo, done, circulated, mail ...), parsed from the task-list replies.
 * type is the list type the row was loaded for; itemList is kept as JSON text so the model stays
 * serializable.
 */
public class TaskModel implements Serializable {

    /**
     * type is an int whose unset value is 0, so a row whose list type was never set reads as type
     * 0.
     */
    private int type;
    /**
     * isFav is held only on this object; nothing in the class stores it anywhere else.
     */
    private boolean isFav;
    /**
     * org.json's JSONArray does not implement Serializable, so the array is kept here as its
     * toString text, and null means no list.
     */
    private String itemList;
    private String allId;
    private String cirStatues;
    private String color;
    /**
     * commentJson is raw text; unlike itemList it has no parsing accessor, so callers that need
     * its contents parse it themselves.
     */
    private String commentJson;
    private String dpSuperviseId;
    /**
     * entrustUserName and senderName are display text only; nothing here ties them to userId or
     * owner.
     */
    private String entrustUserName;
    private String extend;
    private String formId;
    private String fwdw;
    private String govDep;
    /**
     * id, instanceId, processId, nowProcessId, workFlowId and the other ids are independent
     * strings; setting one never updates another.
     */
    private String id;
    private String instanceId;
    private String isBack;
    /**
     * Flags such as isBack, isCir, isRead and over are strings, not booleans, so they are compared
     * as text, and null stands for a flag that was never set.
     */
    private String isCir;
    private String isCyRead;
    private String isForceBack;
    private String isInvalid;
    private String isRead;
    private String itemId;
    private String itemType;
    private String jrdb;
    private String master;
    private String messageId;
    private String message_type;
    private String nodeId;
    private String nodeName;
    private String nowProcessId;
    private String over;
    private String owner;
    /**
     * pdfPath is kept as given; nothing here joins it to a base address.
     */
    private String pdfPath;
    private String pid;
    private String postName;
    private String processId;
    private String receiveType;
    private String sendTime;
    private String senderName;
    private String status;
    private String stayuserId;
    /**
     * stepIndex is a string, so ordering by step needs a numeric parse first: as text, "10" sorts
     * before "9".
     */
    private String stepIndex;
    private String taskType;
    /**
     * time and sendTime stay as the text given; nothing here parses them, so sorting by them is a
     * string comparison unless the caller converts them.
     */
    private String time;
    private String title;
    /**
     * uid and userId are separate fields, and no link is kept between them.
     */
    private String uid;
    /**
     * urgency and color are strings with no range check here; whatever text was set comes back
     * unchanged.
     */
    private String urgency;
    private String userId;
    private String wh;
    private String workFlowId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    /**
     * Returns the item choices of the row, or null when the row has none.
     */
    public JSONArray getItemList() {
        // Null text means no list was set, or null was passed to setItemList.
        if (itemList == null) {
            return null;
        }
        // Parses the stored text on each call, so every call returns a fresh array; changes to a
        // returned array are lost unless it is passed back to setItemList. For example, the text
        // "[{},{}]" yields a new array of length 2 each time.
        try {
            return new JSONArray(itemList);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setItemList(JSONArray itemList) {
        // Storing toString() takes a snapshot, so later edits to the passed array do not reach
        // this row; null clears the list.
        this.itemList = itemList == null ? null : itemList.toString();
    }

    public String getAllId() {
        return allId;
    }

    public void setAllId(String allId) {
        this.allId = allId;
    }

    public String getCirStatues() {
        return cirStatues;
    }

    public void setCirStatues(String cirStatues) {
        this.cirStatues = cirStatues;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCommentJson() {
        return commentJson;
    }

    public void setCommentJson(String commentJson) {
        this.commentJson = commentJson;
    }

    public String getDpSuperviseId() {
        return dpSuperviseId;
    }

    public void setDpSuperviseId(String dpSuperviseId) {
        this.dpSuperviseId = dpSuperviseId;
    }

    public String getEntrustUserName() {
        return entrustUserName;
    }

    public void setEntrustUserName(String entrustUserName) {
        this.entrustUserName = entrustUserName;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFwdw() {
        return fwdw;
    }

    public void setFwdw(String fwdw) {
        this.fwdw = fwdw;
    }

    public String getGovDep() {
        return govDep;
    }

    public void setGovDep(String govDep) {
        this.govDep = govDep;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public String getIsCir() {
        return isCir;
    }

    public void setIsCir(String isCir) {
        this.isCir = isCir;
    }

    public String getIsCyRead() {
        return isCyRead;
    }

    public void setIsCyRead(String isCyRead) {
        this.isCyRead = isCyRead;
    }

    public String getIsForceBack() {
        return isForceBack;
    }

    public void setIsForceBack(String isForceBack) {
        this.isForceBack = isForceBack;
    }

    public String getIsInvalid() {
        return isInvalid;
    }

    public void setIsInvalid(String isInvalid) {
        this.isInvalid = isInvalid;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getJrdb() {
        return jrdb;
    }

    public void setJrdb(String jrdb) {
        this.jrdb = jrdb;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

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

    public String getNowProcessId() {
        return nowProcessId;
    }

    public void setNowProcessId(String nowProcessId) {
        this.nowProcessId = nowProcessId;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStayuserId() {
        return stayuserId;
    }

    public void setStayuserId(String stayuserId) {
        this.stayuserId = stayuserId;
    }

    public String getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(String stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(String workFlowId) {
        this.workFlowId = workFlowId;
    }
}
