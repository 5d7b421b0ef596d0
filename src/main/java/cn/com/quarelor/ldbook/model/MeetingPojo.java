/*
 * Stores net meetings in the ActiveAndroid table meeting and keeps them in line with the server
 * list through groupUpdateBatch. That method reuses or creates one row per meeting id and splits
 * members by a "#" prefix into two comma-joined strings. It mirrors each meeting's running state
 * into OnlineCache and its title into the nickname cache, then deletes the current account's rows
 * the list no longer names. The ownerId field is stored in column mId and reached through getmId
 * and setmId.
 */
package cn.com.quarelor.ldbook.model;

import android.content.SharedPreferences;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.web.Method.MeetingInfo;
import cn.com.quarelor.ldbook.web.Method.MeetingInfoList;
import cn.com.quarelor.ldbook.web.Method.MeetingState;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A net meeting (table meeting) of the account mId. Member lists are comma-joined with a
 * trailing comma: employeeIDs (org users), contactsIDs (ids starting with "#"), localIDs.
 * status 1 = in progress.
 */
@Table(name = "meeting")
public class MeetingPojo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field is meetId but the column is meetingId, which is the name the where clause in
     * groupUpdateBatch uses.
     */
    @Column(name = "meetingId")
    private String meetId;

    /**
     * The field ownerId is stored in column mId; queries such as the pruning select use the column
     * name.
     */
    @Column(name = "mId")
    private String ownerId;

    @Column(name = "meeting_name")
    private String meetingName;

    @Column(name = "creater_id")
    private String createrId;

    @Column(name = "start_time")
    private long startTime;

    @Column(name = "status")
    private int status;

    @Column(name = "employee_ids")
    private String employeeIDs;

    @Column(name = "contacts_ids")
    private String contactsIDs;

    @Column(name = "local_ids")
    private String localIDs;

    @Column(name = "comment")
    private String comment;

    public MeetingPojo() {
        super();
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getmId() {
        return ownerId;
    }

    public void setmId(String mId) {
        this.ownerId = mId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmployeeIDs() {
        return employeeIDs;
    }

    public void setEmployeeIDs(String employeeIDs) {
        this.employeeIDs = employeeIDs;
    }

    public String getContactsIDs() {
        return contactsIDs;
    }

    public void setContactsIDs(String contactsIDs) {
        this.contactsIDs = contactsIDs;
    }

    public String getLocalIDs() {
        return localIDs;
    }

    public void setLocalIDs(String localIDs) {
        this.localIDs = localIDs;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Replaces the account's meetings with the server's list (MeetingDataList reply).
     */
    public static void groupUpdateBatch(MeetingInfoList list) {
        // A null list returns before anything is touched. An empty list is different: ids stays
        // empty, so every meeting owned by this account is deleted below.
        if (list == null) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        // Titles go into the nickname cache keyed by meeting id and are committed once, after the
        // loop.
        SharedPreferences.Editor names = IMCache.getInstance().getNickNameCache().edit();
        Set<String> ids = new HashSet<String>();
        for (MeetingInfo info : list) {
            // The lookup is not limited to this account, so an existing row with the same meeting
            // id is reused and its owner is set to me further down.
            MeetingPojo pojo = new Select().from(MeetingPojo.class).where("meetingId=?", info.szMeetingID)
                    .executeSingle();
            if (pojo == null) {
                pojo = new MeetingPojo();
                pojo.setMeetId(info.szMeetingID);
            }
            // Each id starting with "#" goes to contacts and every other id goes to employees,
            // each followed by a comma. For example, ["u1","#c2","u3"] gives employees "u1,u3,"
            // and contacts "#c2,". A null member list gives "" for both, and localIDs is never
            // written here.
            StringBuilder employees = new StringBuilder();
            StringBuilder contacts = new StringBuilder();
            if (info.szMemberList != null) {
                for (int i = 0; i < info.szMemberList.size(); i++) {
                    String id = info.szMemberList.get(i);
                    if (id.startsWith("#")) {
                        contacts.append(id).append(",");
                    } else {
                        employees.append(id).append(",");
                    }
                }
            }
            pojo.setEmployeeIDs(employees.toString());
            pojo.setContactsIDs(contacts.toString());
            pojo.setMeetingName(info.szMeetingTitle);
            pojo.setCreaterId(info.szCreaterID);
            pojo.setStartTime(info.ulStartTime);
            // Meeting_Doing maps to status 1 and is added to OnlineCache, while any other state
            // maps to 0 and is removed, so the cache follows the latest list.
            if (info.eState == MeetingState.Meeting_Doing) {
                pojo.setStatus(1);
                OnlineCache.getInstance().putMeeting(info.szMeetingID);
            } else {
                pojo.setStatus(0);
                OnlineCache.getInstance().removeMeeting(info.szMeetingID);
            }
            pojo.setmId(me);
            // Each meeting is saved on its own, with no surrounding transaction, so an exception
            // partway leaves the earlier meetings already saved.
            pojo.save();
            ids.add(info.szMeetingID);
            names.putString(info.szMeetingID, info.szMeetingTitle);
        }
        names.commit();
        // Only this account's rows are checked, and a row is deleted only if its meeting id was
        // not in the list just processed.
        List<MeetingPojo> old = new Select().from(MeetingPojo.class).where("mId=?", me).execute();
        for (MeetingPojo pojo : old) {
            if (!ids.contains(pojo.getMeetId())) {
                pojo.delete();
            }
        }
    }

    @Override
    public String toString() {
        // Only the id, name and status are printed; member lists are left out.
        return "MeetingPojo{meetId='" + meetId + "', meetingName='" + meetingName + "', status=" + status + "}";
    }
}
