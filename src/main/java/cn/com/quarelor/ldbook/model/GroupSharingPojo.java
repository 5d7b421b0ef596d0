/*
 * Holds the details of one file shared in a group and can be serialized as a whole. praseJson
 * turns an array of file objects into a list. praseGroupSharing reads a single file from the
 * "message" object of a response whose "success" is true. Both read every field with getString, so
 * numeric values arrive as their string form.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.tools.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 群共享文件
 */
public class GroupSharingPojo implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6187842889701244871L;
	private String createtime;
	private String filepath;
	private String filesize;
	private String times;
	private String userid;
	private String filename;
	private String fileid;//文件id
	/**
	 * Read from the JSON key "GroupId", with a capital G, in both parsers.
	 */
	private String GroupId;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Each element is parsed on its own. An element that is not an object or lacks any of the
	 * eight keys is logged and skipped, so the list can be shorter than the array. Order is kept,
	 * and an empty array gives an empty list.
	 */
	public static List<GroupSharingPojo> praseJson(JSONArray jsonArray) {

		List<GroupSharingPojo> result = new ArrayList<>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			GroupSharingPojo groupSharingPojo=new GroupSharingPojo();
			try {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				groupSharingPojo.setCreatetime(jsonObject.getString("createtime"));
				groupSharingPojo.setFilepath(jsonObject.getString("filepath"));
				groupSharingPojo.setFilesize(jsonObject.getString("filesize"));
				groupSharingPojo.setTimes(jsonObject.getString("times"));
				groupSharingPojo.setUserid(jsonObject.getString("userid"));
				groupSharingPojo.setFilename(jsonObject.getString("filename"));
				groupSharingPojo.setFileid(jsonObject.getString("fileid"));
				groupSharingPojo.setGroupId(jsonObject.getString("GroupId"));
				result.add(groupSharingPojo);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}

		}
		return result;
	}
     public static GroupSharingPojo praseGroupSharing(JSONObject jsonObject){
		 GroupSharingPojo groupSharingPojo=null;

		 try {
			 // Returns null unless success reads as "true". getString turns a boolean true into
			 // "true" as well. A missing key in the response or its message is swallowed and also gives null.
			 if ("true".equals(jsonObject.getString("success"))) {
				 JSONObject  inJsonNode = jsonObject.getJSONObject("message");
				 // The object is created before its fields are read, so a key missing part way
				 // through would leave it half filled.
				 groupSharingPojo = new GroupSharingPojo();
				 groupSharingPojo.setCreatetime(inJsonNode.getString("createtime"));
				 groupSharingPojo.setFilepath(inJsonNode.getString("filepath"));
				 groupSharingPojo.setFilesize(inJsonNode.getString("filesize"));
				 groupSharingPojo.setTimes(inJsonNode.getString("times"));
				 groupSharingPojo.setUserid(inJsonNode.getString("userid"));
				 groupSharingPojo.setFilename(inJsonNode.getString("filename"));
				 groupSharingPojo.setFileid(inJsonNode.getString("fileid"));
				 groupSharingPojo.setGroupId(inJsonNode.getString("GroupId"));
			 }
		 }catch (JSONException e){
			 // Resetting to null means a response that fails part way returns nothing rather than
			 // a partly filled object.
			 groupSharingPojo = null;



		 }
		 return groupSharingPojo;
	}
}
