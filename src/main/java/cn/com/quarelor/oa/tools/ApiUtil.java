/*
 * Holds the app's menu data parsed from server JSON and builds the request URLs for the back-end
 * endpoints. One shared instance, reached through getInstance, keeps four MenuItem lists and a map
 * from pid to link. init splits the "columns" array into main, begin and project lists and reads
 * "tags" into the sub-task list. initBeginColumn and initBeginColumn1 refill the begin list from
 * two other JSON layouts. Lists are cleared and refilled in place, so a caller holding a list from
 * a getter sees every later parse. The URL methods join a base address from Constant with a fixed
 * endpoint, and many leave %s slots that the caller must fill.
 */
package cn.com.quarelor.oa.tools;

import android.text.TextUtils;

import cn.com.quarelor.oa.models.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each URL method reads its base through Constant on every call. A change of server setting
 * therefore shows up in the next URL built, without creating a new instance.
 */
public class ApiUtil {

    public static final int RWZX_CONSTANT = 1;
    public static final int FILE_MENU = 45;//文档中心
    public static final int RWGL_MENU = 46;//任务管理
    public static final int DATA_STATICS = 202;
    public static final int BEGIN_CONSTANT = 0;
    public static final int TZGG_CONSTANT = 2;
    public static final int NBYJ_CONSTANT = 3;
    public static final int ZWDB_CONSTANT = 4;
    public static final int GZRZ_CONSTANT = 5;
    public static final int RCGL_CONSTANT = 6;
    public static final int TXL_CONSTANT = 7;
    public static final int YCC_CONSTANT = 8;
    public static final int HYGL_CONSTANT = 9;
    public static final int PSFK_CONSTANT = 10;//反馈
    public static final int GPSKQ_CONSTANT = 11;
    public static final int QUITAPP_CONSTANT = 12;
    public static final int WORKPLAN_CONSTANT = 13;
    public static final int QJSQ_CONSTANT = 14;
    public static final int ZDGZ_CONSTANT = 17;
    public static final int QJGL_CONSTANT = 21;
    public static final int ZCGL_CONSTANT = 24;
    public static final int BGYP_CONSTANT = 25;
    public static final int RWJB_CONSTANT = 26;
    public static final int JDGL_CONSTANT = 23;
    public static final int SXHB_CONSTANT = 28;
    public static final int DZJC_CONSTANT = 30;
    public static final int ZWYQ = 99;
    public static final int WLYP = 97;
    /**
     * 任务查询
     */
    public static final int TASK_LIST_RESULT = 101;
    public static final int BWDJ_CONSTANT = 18;
    public static final int BWSQ_CONSTANT = 19;
    public static final int DUTY = 107;
    public static final int ZWJB = 108;
    public static final int BGYP_CONSTANT_JSJ = 89;
    public static final int JB = 91;
    public static final int RYQX = 98;
    public static final int RWLR = 90;
    public static final int LDDJ_CONSTANT = 86;
    public static final int DATA = 95;
    public static final int GWJD_CONSTANT = 88;
    public static final int LDRC = 96;
    public static final int YGCC_CONSTANT = 87;
    public static final int YZRC = 92;
    public static final int DCDB = 93;
    public static final int DT = 94;
    public static final int WP = 82;
    /**
     * 全部公文
     */
    public static final int ALL_DOCUMENTS_CONSTANT = 58;
    /**
     * 我收藏
     */
    public static final int MY_FAV_CONSTANT = 59;

    public static final int GZRJ_OLD = 61;
    public static final int GZZD = 62;
    public static final int GSDT = 63;
    public static final int XXZX = 64;
    public static final int GLOBAL_SCHEDULE = 55;
    /**
     * TO_MEET shares the value 46 with RWGL_MENU. A Java switch cannot have case labels for both,
     * and a lookup by value alone matches either.
     */
    public static final int TO_MEET = 46;
    public static final int SEARCH_ALL = 100;
    public static final int MEETING_MENU = 44;
    public static final int RWZX_KQDK = 43;
    public static final int WCPH_MENU = 42;
    public static final int FXTJ_MENU = 41;
    public static final int SXFQ_CONSTANT = 40;
    public static final int INNER_MAIL = 48;

    public static final int FAV_DOCU = 106;

    /**
     * The single shared instance. It stays null until the first getInstance call creates it.
     */
    private static ApiUtil instance;
    /**
     * Maps each column's pid to its link and is filled only by parseMainColumn. It is never
     * cleared, so a pid missing from a later parse keeps its old link, and a repeated pid keeps
     * the last link written.
     */
    private Map<String, String> itemApi = new HashMap<String, String>();

    /**
     * Columns shown in the main menu. The next three lists hold the sub-task tags, the begin
     * entries and, for one app variant, the columns whose pid is above 1000.
     */
    private List<MenuItem> mainColumn = new ArrayList<MenuItem>();
    private List<MenuItem> subTaskColumn = new ArrayList<MenuItem>();
    private List<MenuItem> beginColumn = new ArrayList<MenuItem>();
    private List<MenuItem> projectColumn = new ArrayList<MenuItem>();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ApiUtil getInstance() {
        if (instance == null) {
            instance = new ApiUtil();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ApiUtil() {
    }

    /**
     * Returns the live list, not a copy. Edits by the caller change the shared state, and the next
     * parse clears and refills this same object.
     */
    public List<MenuItem> getMainColumn() {
        return mainColumn;
    }

    public List<MenuItem> getBeginColumn() {
        return beginColumn;
    }

    public List<MenuItem> getProjectColumn() {
        return projectColumn;
    }

    /**
     * Expects an object holding both a "columns" and a "tags" array. Columns are parsed first, so
     * a missing "columns" array or a bad column entry means tags are never read and subTaskColumn
     * keeps its old contents. Any exception, including a non-numeric pid, ends parsing silently,
     * and the caller gets no signal.
     */
    public void init(JSONObject o) {
        try {
            parseMainColumn(o.getJSONArray("columns"));
            parseSubTaskColumn(o.getJSONArray("tags"));
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the begin list with entries whose objects carry icon, link, sort, title and type,
     * and gives every entry the id "0". A missing key throws JSONException after the earlier
     * entries were already added, which leaves the list partly filled. A later init call clears
     * this list again.
     */
    public void initBeginColumn(JSONArray columns)
            throws JSONException {
        beginColumn.clear();
        for (int i = 0; i < columns.length(); i++) {
            MenuItem m = new MenuItem();
            JSONObject o = columns.getJSONObject(i);

            m.setIcon(o.getString("icon"));
            m.setId("0");
            m.setLinkUrl(o.getString("link"));
            m.setIndex(o.getInt("sort"));
            m.setTitle(o.getString("title"));
            m.setBeginType(o.getString("type"));

            beginColumn.add(m);
        }
    }

    /**
     * Works like initBeginColumn but reads the column layout instead: icon_yuan, actionurl, index,
     * columnname and pid. It keeps the server pid as the id and sets no begin type.
     */
    public void initBeginColumn1(JSONArray columns)
            throws JSONException {
        beginColumn.clear();
        for (int i = 0; i < columns.length(); i++) {
            MenuItem m = new MenuItem();
            JSONObject o = columns.getJSONObject(i);

            m.setIcon(o.getString("icon_yuan"));
            m.setLinkUrl(o.getString("actionurl"));
            m.setIndex(o.getInt("index"));
            m.setTitle(o.getString("columnname"));
            m.setId(o.getString("pid"));

            beginColumn.add(m);
        }
    }

    /**
     * Rebuilds mainColumn, beginColumn and projectColumn together from one array, so the results
     * of an earlier initBeginColumn call are lost. Each entry records its link in itemApi before
     * the visibility check, so hidden entries still get a map entry.
     */
    private void parseMainColumn(JSONArray columns) throws JSONException {
        mainColumn.clear();
        beginColumn.clear();
        projectColumn.clear();
        // Read once per parse. The app name selects the variant branches below.
        String app = Constant.APP();
        for (int i = 0; i < columns.length(); i++) {
            MenuItem m = new MenuItem();
            JSONObject o = columns.getJSONObject(i);
            String linkUrl = o.getString("actionurl");
            if(app.contains("中威")&&o.getString("pid").equals("1")){
                itemApi.put(o.getString("pid"),linkUrl.substring(0,linkUrl.indexOf("/functions/")+"/functions/".length()));
            }else {
                itemApi.put(o.getString("pid"),linkUrl);
            }


            // A missing or non-integer index falls back to 100 instead of stopping the parse. The
            // reads of pid and actionurl have no such fallback.
            try {
                m.setIndex(o.getInt("index"));
            } catch (Exception e) {
                m.setIndex(100);
            }
            String id = o.getString("pid");
            m.setId(id);
            // columnname and icon_yuan are optional. A missing or JSON-null value leaves the
            // MenuItem's title or icon unset.
            if (!o.isNull("columnname")) {
                m.setTitle(o.getString("columnname"));
            }

            if (!o.isNull("icon_yuan")) {
                m.setIcon(o.getString("icon_yuan"));
            }


            m.setLinkUrl(linkUrl);

            // isShow "0" moves the item to beginColumn and overwrites its id with "8888". isShow
            // "2" leaves it out of every list. Any other value, or no isShow key, falls through to
            // the main or project split.
            if(o.has("isShow")){
                if("0".equals(o.getString("isShow"))){
                    m.setId("8888");
                    beginColumn.add(m);
                    continue;
                }else if("2".equals(o.getString("isShow"))){
                    continue;
                }
            }


            // For the e路阳光 variant the pid must parse as an int. "1001" goes to projectColumn,
            // while "45" or "1000" goes to mainColumn. A non-numeric pid throws
            // NumberFormatException, which stops the loop.
            if(app.contains("e路阳光")){
                int pid = Integer.parseInt(id);
                if(pid>1000){
                    projectColumn.add(m);
                }else {
                    mainColumn.add(m);
                }
            }else {
                mainColumn.add(m);
            }

        }
        //使用文档中心 静态配置
        if(app.contains("中威")) {
            itemApi.put(String.valueOf(1),itemApi.get("1"));
        }else if(TextUtils.isEmpty(itemApi.get("1"))) {
            itemApi.put(String.valueOf(1),itemApi.get("2"));
        }
    }

    public List<MenuItem> getSubTaskColumn() {
        return subTaskColumn;
    }

    /**
     * Replaces subTaskColumn from tags that carry name, actionurl and index, and sets no ids. Any
     * missing key throws after the earlier tags were already added.
     */
    public void parseSubTaskColumn(JSONArray tags) throws JSONException {
        subTaskColumn.clear();
        for (int i = 0; i < tags.length(); i++) {
            JSONObject o = tags.getJSONObject(i);
            MenuItem m = new MenuItem();
            m.setTitle(o.getString("name"));
            m.setLinkUrl(o.getString("actionurl"));
            m.setIndex(o.getInt("index"));
            subTaskColumn.add(m);
        }
    }

    /**
     * Uses a fixed columnId, unlike the column links that come from parsed JSON.
     */
    public String TASK_CENTER_COLUMN_URL() {
        return Constant.FUNCTION_URL() + "settings_secondColumn.do?columnId=10000001";
    }

    /**
     * The two %s slots take type and then userId.
     */
    public String TASK_CENTER_COLUMN_NUM() {
        return Constant.WORKFLOW_URL()
                + "table_getItemsCountOfMoblie.do?type=%s&userId=%s";
    }

    /**
     * Gives the same URL as TO_FAV_URL. cancelFav likewise matches TO_UNFAV_URL.
     */
    public String toFav() {

        return Constant.WORKFLOW_URL()
                + "table_addFavouriteOfMobile.do";
    }

    public String cancelFav() {

        return Constant.WORKFLOW_URL()
                + "table_deletefavouriteOfMobile.do";
    }

    /**
     * The four %s slots take instanceId, stepIndex, userId and status, in that order.
     * ZFB_RECYCLE_TASK_URL adds processId as a fifth slot.
     */
    public String RECYCLE_TASK_URL() {
        return Constant.WORKFLOW_URL()
                + "table_recycleTask.do?instanceId=%s&stepIndex=%s&userId=%s&status=%s";
    }
    public String ZFB_RECYCLE_TASK_URL() {
        return Constant.WORKFLOW_URL()
                + "table_recycleTask.do?instanceId=%s&stepIndex=%s&userId=%s&status=%s&processId=%s";
    }

    /**
     * Has no %s slots, unlike RECYCLE_TASK_URL.
     */
    public String RECYCLE_TASK_URL_GC() {
        return Constant.WORKFLOW_URL()
                + "table_saveSendback.do";
    }

    /**
     * The %s slots take processId and then userId.
     */
    public String FORCE_BACK_URL() {
        return Constant.WORKFLOW_URL()
                + "tableExtend_doForceBack.do?processId=%s&userId=%s";
    }

    /**
     * The %s slots take boxId and then recId.
     */
    public String ATTACHINFO_OF_MOBILE_URL() {
        return Constant.WORKFLOW_URL()
                + "toRecDoc_getAttachInfoOfMobile.do?boxId=%s&recId=%s";
    }

    public String DOWNLOAD_DATA_URL() {

        return Constant.WORKFLOW_URL()
                + "table_getAllTrueJson.do";
    }

    /**
     * Gives the same URL as DOWNLOAD_DATA_URL_NEW, with one %s for receiveId.
     */
    public String DOWNLOAD_DATA_URL_GC() {
        return Constant.WORKFLOW_URL()
                + "table_getTrueJsonOfMobile.do?receiveId=%s";
    }

    /**
     * The %s slots take instanceId, userId and type.
     */
    public String TASK_FOLLOW_URL() {
        return Constant.WORKFLOW_URL()
                + "tableExtend_followShip.do?instanceId=%s&userId=%s&type=%s";
    }

    public String TASK_REISSUE_URL() {
        return Constant.WORKFLOW_URL()
                + "tableExtend_doReissue.do";
    }

    public String HAND_ROUND_URL() {
        return Constant.WORKFLOW_URL() + "business_addHandRoundShip.do";
    }

    public String DOWNLOAD_DATA_URL_NEW() {
        return Constant.WORKFLOW_URL()
                + "table_getTrueJsonOfMobile.do?receiveId=%s";
    }

    /**
     * Points at the same endpoint as SAVE_ELEMENT_URL.
     */
    public String DOWNLOAD_TRUE_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveElementAndSendNextForMobile.do";
    }

    public String TABLE_UPDATEOVERENDREASON() {
        return Constant.WORKFLOW_URL()
                + "table_updateOverEndReasonOfMoblie.do";
    }

    public String TABLE_INVALIDOFMOBLIE() {
        return Constant.WORKFLOW_URL() + "table_invalidOfMoblie.do";

    }

    public String ELIGIBLE_NODE_URL() {

        return Constant.WORKFLOW_URL() + "table_getEligibleNode.do.do";

    }

    /**
     * 附件服务器地址
     *
     * @return
     */
    public String ATTACHMENT_SERVER() {
        return Constant.WORKFLOW_URL()
                + "/table_getAttForMobile.do";
    }

    public String TO_FAV_URL() {

        return Constant.WORKFLOW_URL()
                + "table_addFavouriteOfMobile.do";
    }

    public String TO_UNFAV_URL() {

        return Constant.WORKFLOW_URL()
                + "table_deletefavouriteOfMobile.do";
    }

    public String PERSON_COMMENT_DATA_URL() {
        return Constant.WORKFLOW_URL()
                + "personComment_getPersonComment.do";
    }

    /**
     * The %s slots take nodeId, routType and userId. DEPARTMENT_ALL_URL fixes status=all and takes
     * only userId.
     */
    public String DEPARTMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_toAndroidDepartmentJsp.do?nodeId=%s&routType=%s&userId=%s";
    }

    public String DEPARTMENT_ALL_URL() {
        return Constant.WORKFLOW_URL()
                + "table_toAndroidDepartmentJsp.do?status=all&userId=%s";
    }

    public String ARRANGE_LIST_URL() {
        return Constant.FUNCTION_URL()
                + "manage/mobile_getNoticesList.do";
    }

    /**
     * Points at the same endpoint as TASK_RECV_URL_GC.
     */
    public String GETBACK_URL() {
        return Constant.WORKFLOW_URL()
                + "table_receiveLowerByMobile.do";
    }

    /**
     * getTaskCount puts type and userId into the query. getTaskCount1 points at the same endpoint
     * with no query.
     */
    public String getTaskCount() {
        return Constant.WORKFLOW_URL() + "table_getTodoCountOfMobile.do?type=%s&userId=%s";
    }

    public String getTaskCount1() {
        return Constant.WORKFLOW_URL() + "table_getTodoCountOfMobile.do";
    }

    public String getMainTodoList() {
        return Constant.WORKFLOW_URL()
                + "table_getTodoListOfMobile.do";
    }

    public String SAVE_FIRST_CHILD_ELEMENT_URL() {

        return Constant.WORKFLOW_URL()
                + "table_getChildFirstOfMoblie.do";
    }

    public String END_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_endForMobile.do";
    }

    /**
     * Ends in "pdfPath=" with no %s, so any pdf path goes after the returned string.
     */
    public String TODO_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfForMobile.do?pdfPath=";
    }

    /**
     * The %s slots take isHtml, isSend, fprocessid and userid, in that order. device is fixed at
     * 1.
     */
    public String TODO_SEND_URL() {
        return Constant.WORKFLOW_URL()
                + "selectTree_showReceiveDepts.do?isHtml=%s&isSend=%s&fprocessid=%s&userid=%s&device=1";
    }

    public String TABLE_FILEDOCOFMOBILE() {
        return Constant.WORKFLOW_URL() + "table_doFileDocOfMoblie.do";
    }

    public String SAVE_ELEMENT_URL() {

        return Constant.WORKFLOW_URL()
                + "table_saveElementAndSendNextForMobile.do";
    }

    public String SEND_URL() {
        return Constant.WORKFLOW_URL() + "table_sendDocForMobile.do";
    }

    public String EXTEND_SAVE_ELEMENT_URL() {

        return Constant.WORKFLOW_URL() + "table_saveForChildMoblie.do";
    }

    public String EXTEND_END_ELEMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_endForChildMobile.do";
    }

    public String LAST_PERSON_URL() {
        // 是否是最后一个数据录入人
        return Constant.WORKFLOW_URL() + "table_isLastPassPerson.do";
    }

    /**
     * Each request* method fixes a different itemId. The first four also carry jsonType=new and a
     * %s for userId. requestHandler has no slot and sets needFj=0.
     */
    public String requestMeeting() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=2EA28CF8-5A03-4FF3-A471-040705452A6F&jsonType=new";
    }

    public String requestCar() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=10B9A101-B0F0-4D38-9515-FCA9FAC26C55&jsonType=new";
    }

    public String requestWork() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=E5D24935-2458-4E14-A09E-70B8B4D3B75C&jsonType=new";
    }

    public String requestHoliday() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s&itemId=A1F9962A-6CE1-4D5B-A4CF-D86157289121&jsonType=new";
    }

    public String requestHandler() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?itemId=BC67FAD1-8BB5-4187-8ADA-F012E62B5D1D&needFj=0";
    }

    public String SEND_FAKENODEFORMOBILE() {
        // 发给表格中的某个节点（虚拟节点）
        return Constant.WORKFLOW_URL() + "table_sendFakeNodeForMobile.do";
    }

    public String TABLE_BACKTONODEFORMOBILE() {
        return Constant.WORKFLOW_URL() + "table_backToNodeForMobile.do";
    }

    /**
     * 个人通讯录
     *
     * @return
     */
    public String SELF_CONTACT_URL() {
        // Built on FUNCTION_URL, not on the WORKFLOW_URL that the workflow endpoints above use.
        return Constant.FUNCTION_URL()
                + "employeeJson_searchForPersonal.do?userId=%s";
    }

    /**
     * 部门通讯录
     *
     * @return
     */
    public String DEPART_CONTACT_URL() {
        return Constant.FUNCTION_URL() + "employeeJson_searchForDepartment4New.do";
    }

    public final String FILES_NUM_URL() {

        return Constant.FUNCTION_URL()
                + "fileForJson_getShareFileNumber.do";
    }

    public String FILES_URL() {
        return Constant.FUNCTION_URL()
                + "fileForJson_getFileFolder.do";
    }

    public String FILES_LAST_URL() {
        return Constant.FUNCTION_URL()
                + "fileForJson_getNewFileNum.do";
    }

    public String FILE_DOWNLOAD_URL() {

        return Constant.FUNCTION_URL()
                + "fileForJson_downLoad.do";
    }

    public String FILE_SEARCH_URL() {

        return Constant.FUNCTION_URL()
                + "fileForJson_getFileList.do";
    }


    /**
     * Static, so it can be called without getInstance. PERSON_MAIL is static too.
     */
    public static String CLOUD_DISK_URL() {
        return Constant.FUNCTION_URL()
                + "cloudDisk_toCloudDiskByMobile.do?loginname=%s";
    }

    /**
     * When the NOTICE value read through Constant.getValue is 0, the empty branch falls through to
     * the mobile_getNoticeList endpoint. Any other value returns the ns_ endpoint.
     * NOTIFY_LIST_SEARCH_URL follows the same rule, so with a non-zero value, list and search
     * share one URL.
     */
    public String NOTIFY_LIST_URL() {
        if (Constant.getValue("NOTICE", 1) == 0) {

        } else {
            return Constant.FUNCTION_URL() + "manage/ns_getNoticeListForMobile.do";
        }
        return Constant.FUNCTION_URL()
                + "manage/mobile_getNoticeList.do";
    }

    /**
     * 咨询获取
     *
     * @return
     */
    public String URL_CONSULT_LIST() {
        return Constant.FUNCTION_URL()
                + "consult_getConsultListForMobile.do";
    }

    /**
     * 咨询详情
     *
     * @return
     */
    public String URL_CONSULT_DETAIL() {
        return Constant.FUNCTION_URL()
                + "consult_getConsultToRead.do";
    }

    public String NOTIFY_LIST_UN_READ_URL() {
        return Constant.FUNCTION_URL()
                + "manage/mobile_getNotReadNoticeList.do";
    }

    public String NOTIFY_LIST_SEARCH_URL() {
        if (Constant.getValue("NOTICE", 1) == 0) {

        } else {
            return Constant.FUNCTION_URL() + "manage/ns_getNoticeListForMobile.do";
        }
        return Constant.FUNCTION_URL()
                + "manage/mobile_queryNotice.do";
    }

    /**
     * Each diary*Url takes one %s. It is userId for diaryEditUrl and diaryOtherUrl, and id for the
     * detail and work-edit URLs.
     */
    public String diaryEditUrl() {
        return Constant.FUNCTION_URL() + "mobile_toAddWorkDiary4Mobile.do?userId=%s";
    }

    public String diaryDetailUrl() {
        return Constant.FUNCTION_URL() + "mobile_readWorkDiary.do?id=%s";
    }

    public String diaryWorkEditUrl() {
        return Constant.FUNCTION_URL() + "mobile_toEditWorkDiary4Mobile.do?id=%s";
    }

    public String diaryOtherUrl() {
        return Constant.FUNCTION_URL() + "mobile_getEmpByLeaderId.do?userId=%s";
    }

    /**
     * Uses the same NOTICE switch as NOTIFY_LIST_URL, with both branches returning. A value of 0
     * gives mobile_getOneNoticetoRead, and any other value gives ns_getOneNoticetoRead.
     */
    public String NOTIFY_DETAIL_URL() {
        if (Constant.getValue("NOTICE", 1) == 0) {
            return Constant.FUNCTION_URL()
                    + "manage/mobile_getOneNoticetoRead.do";
        } else {
            return Constant.FUNCTION_URL()
                    + "manage/ns_getOneNoticetoRead.do";
        }

    }

    /**
     * 日程接口
     *
     * @return
     */
    public String SCHEDULE_DATA_URL() {
        return Constant.FUNCTION_URL()
                + "remind_getJScheduleData.do";
    }

    /**
     * The single %s takes userid. SCHEDULE_PERSON_TREE_URL also takes userid.
     */
    public String SCHEDULE_USER_DATA_URL() {
        return Constant.FUNCTION_URL()
                + "day_getLeaderList.do?userid=%s";
    }

    public String SCHEDULE_STATE_URL() {
        return Constant.FUNCTION_URL()
                + "remind_updateScheduleState.do";
    }

    public String SCHEDULE_ADD_URL() {
        return Constant.FUNCTION_URL()
                + "remind_addJSchedule.do";
    }

    public String SCHEDULE_QUERY_URL() {
        return Constant.FUNCTION_URL()
                + "remind_querySchedule.do";
    }

    public String SCHEDULE_LIST_URL() {
        return Constant.FUNCTION_URL()
                + "remind_getScheduleList.do";
    }

    public String SCHEDULE_PERSON_TREE_URL() {
        return Constant.FUNCTION_URL() + "settings_makeTreejump.do?userid=%s";
    }

    /**
     * Built on MAIL_BASE_URL instead of FUNCTION_URL. Its query fixes schedule=1 and status=all
     * and takes userId.
     */
    public static final String PERSON_MAIL() {
        return Constant.MAIL_BASE_URL()
                + "departmentTree_showDepts4M.do?userId=%s&schedule=1&status=all";
    }

    public String SCHEDULE_DELETE_URL() {
        return Constant.FUNCTION_URL() + "remind_deleteSchedule.do";
    }


    public String SCHEDULE_DATA_MONTH() {
        return Constant.FUNCTION_URL() + "remind_getScheduleByMonth.do";
    }

    public String SCHEDULE_DATA_DAY() {
        return Constant.FUNCTION_URL() + "remind_getScheduleByDay.do";
    }

    /**
     * 我的列表
     *
     * @return
     */
    public String DIARY_LIST() {
        return Constant.FUNCTION_URL()
                + "mobile_getWorkLogByUserId.do";
    }

    /**
     * 他人列表
     *
     * @return
     */
    public String DIARY_OTHER_LIST() {
        return Constant.FUNCTION_URL()
                + "mobile_getOtherWorkDiary.do";
    }

    /**
     * 查询
     *
     * @return
     */
    public String DIARY_SEARCH() {
        return Constant.FUNCTION_URL()
                + "mobile_searchWorkLog.do";
    }

    /**
     * Points at the same endpoint as DIARY_LIST. DIARY_MY_SEARCH likewise matches DIARY_SEARCH.
     */
    public String DIARY_MY_LIST() {
        return Constant.FUNCTION_URL()
                + "mobile_getWorkLogByUserId.do";
    }

    /**
     * 查询
     *
     * @return
     */
    public String DIARY_MY_SEARCH() {
        return Constant.FUNCTION_URL()
                + "mobile_searchWorkLog.do";
    }

    public String DIARY_ADD() {
        return Constant.FUNCTION_URL() + "mobile_addWorkLogByUserId.do";
    }

    public String DIARY_DELETE() {
        return Constant.FUNCTION_URL() + "mobile_deleteWorkLogById.do";
    }

    public String DIARY_COMMENT() {
        return Constant.FUNCTION_URL() + "mobile_getCriticismForWorkLog.do";
    }

    public String DIARY_WORK_LIST() {
        return Constant.FUNCTION_URL() + "mobile_getWorkLog.do";
    }

    public String DIARY_COMMENT_WORK() {
        return Constant.FUNCTION_URL() + "mobile_addCriticismForWorkLog.do";
    }

    public String HANDLE_FORWARD_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForChatMobile.do";
    }

    public String HANDLE_MAIL_FORWARD_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForMailMobile.do";
    }

    public String READ_FILE_URL() {
        return Constant.WORKFLOW_URL() + "table_removeToReadDofile.do";
    }


    /**
     * The single %s takes userId.
     */
    public String getBQList() {
        return Constant.FUNCTION_URL()
                + "stickyNote_getStickyNoteList4Mobile.do?userId=%s";
    }

    /**
     * The single %s takes recId. WORK_DETAIL_URL takes instanceId instead.
     */
    public String RECV_DETAIL_URL() {
        return Constant.WORKFLOW_URL()
                + "toRecDoc_getAllTrueJson.do?recId=%s";
    }

    public String WORK_DETAIL_URL() {

        return Constant.WORKFLOW_URL() + "table_getZYQTrueJsonOfMobile.do?instanceId=%s";
    }

    /**
     * The %s becomes the file name before the .media extension, under the workflow base path
     * rather than a .do endpoint.
     */
    public String getMediaUrl() {
        return Constant.WORKFLOW_URL() + "form/html/workflow/mobile/commentAtt/%s.media";
    }

    public String UPLOAD_MEDIA() {
        return Constant.WORKFLOW_URL() + "attachment_uploadFile4M.do";
    }

    /**
     * Both this method and HAD_RECV_URL_GC take userId, but they hit different endpoints.
     */
    public String HAD_RECV_URL() {
        return Constant.WORKFLOW_URL() + "table_isToRecDoc.do?userId=%s";
    }

    public String HAD_RECV_URL_GC() {
        return Constant.WORKFLOW_URL() + "ztree_getUserFromCommGrpForMobile.do?userId=%s";
    }

    public String TASK_RECV_URL() {
        return Constant.WORKFLOW_URL()
                + "toRecDoc_updateToRecDocOfMobile.do";
    }

    public String TASK_RECV_URL_GC() {
        return Constant.WORKFLOW_URL()
                + "table_receiveLowerByMobile.do";
    }

    public String RECV_TO_DO_URL() {
        return Constant.WORKFLOW_URL() + "table_innerPendingOfMobile.do";
    }

    public String RECV_AND_TO_DO_URL() {
        return Constant.WORKFLOW_URL() + "table_receiveAndInnerPending.do";
    }

    public String RECV_TO_DO_HANDLE_URL() {
        return Constant.WORKFLOW_URL() + "table_innerPendingOfMobile2.do";
    }

    public String RECV_TO_DO_URL_GC() {
        return Constant.WORKFLOW_URL()
                + "table_innerPendingLowRecOfMobile.do";
    }

    /**
     * The single %s takes userId, on the FUNCTION_URL base.
     */
    public String REQUEST_PERMISSION() {

        return Constant.FUNCTION_URL() + "login_getEntrustFlag.do?userId=%s";
    }

    /**
     * 传阅某个人的列表
     *
     * @return
     */
    public String UPLOAD_READ_LIST_URL() {

        return Constant.WORKFLOW_URL()
                + "business_getHandRoundShips4Mobile.do";
    }

    /**
     * The single %s takes the id.
     */
    public String BACK_HAND_ROUND_URL() {

        return Constant.WORKFLOW_URL() + "business_getBackHandRound.do?id=%s";
    }

    /**
     * 评论保存
     *
     * @return
     */
    public String SAVE_COMMENT_URL() {

        return Constant.WORKFLOW_URL()
                + "business_saveComment.do";
    }

    /**
     * 指定接收人
     *
     * @return
     */
    public String TURN_NEED_URL() {

        return Constant.WORKFLOW_URL()
                + "turnNeed_saveTurnNeed.do";

    }

    public String getServerUrl() {

        return Constant.WORKFLOW_URL() + "socket_isThisStepOver.do";
    }

    /**
     * The only URL here that ignores Constant. It is a fixed absolute address asking for today's
     * weather as JSON, so server settings never change it.
     */
    public String WEATHER_URL() {
        return "http://api.k780.com/?app=weather.today&weaid=402&appkey=YOUR_APP_KEY&sign=YOUR_SIGN&format=json";
    }

    /**
     * PC端快捷发起流程
     */
    public String AUTO_OPERATE_URL() {
        return Constant.WORKFLOW_URL() + "tableExtend_getAutoJson.do";
    }

    /**
     * PC端快捷处理
     */
    public String AUTO_OPERATE_URL2() {
        return Constant.WORKFLOW_URL() + "table_onlySave4List.do";
    }

    /**
     * 申请注册用户地址
     *
     * @return
     */
    public String REGISTER_URL() {
        // Reads its base through Constant.getValue("ERSUNSHINE") rather than ERSUNSHINE_URL, then
        // adds a static HTML page path.
        return Constant.getValue("ERSUNSHINE") + "mobileAPP/register.html";
    }

    public String LD_PERSON() {
        return Constant.WORKFLOW_URL() + "tableExtend_getLeaderIds.do?userId=%s";
    }

    public String OPERATE_READ() {

        return Constant.WORKFLOW_URL()
                + "table_setCirStatusForMobile.do";
    }

    /**
     * 生成评论件
     */
    public String COMMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_createFirstFormByComment.do";
    }

    /**
     * 联络函转发评论
     */
    public String UPDATE_COMMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_updatePersonalCommentByMobile.do";
    }

    public String DELETE_COMMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_deletePersonalCommentByMobile.do";
    }

    /**
     * 获得公告数
     *
     * @return
     */
    public String GET_NOTICE_COUNT_URL() {
        // The %s slots take userId, status and column. GET_OA_INFO_URL uses the same three slots
        // on the WORKFLOWHTML base.
        return Constant.ERSUNSHINE_URL() + "mobile_getNoticeCountJson.do?userId=%s&status=%s&column=%s";
    }

    public String GET_OA_INFO_URL() {
        return Constant.getValue("WORKFLOWHTML") + "table_searchByStatus.do?userId=%s&status=%s&column=%s";
    }
    /**
     * The single %s takes userId, on the WORKFLOWHTML base read through Constant.getValue.
     */
    public String OA_INFO_DETAIL_URL() {
        return Constant.getValue("WORKFLOWHTML") + "table_getTodoListForMobile.do?userId=%s";
    }
    /**
     * 获得公告列表
     *
     * @return
     */
    public String GET_NOTICE_DETAIL_URL() {
        return Constant.ERSUNSHINE_URL() + "mobileAPP/notice_list.html?userId=%s";
    }

    /**
     * The %s slots take recId, type and isSend.
     */
    public String COMMENT_CHANGE_TYPE_URL() {
        return Constant.WORKFLOW_URL() + "toRecDoc_changeType.do?recId=%s&type=%s&isSend=%s";
    }

    /**
     * 获取合并时可以选取的列表
     */
    public String TABLE_GETUNRELATEDLIST_URL() {
        return Constant.WORKFLOW_URL() + "toRecDoc_getUnRelatedListOfMobile.do";
    }

    /**
     * 拟文查看文电  拟文件编号
     */
    public String NUMBER_GETNUMOFMOBILE_URL() {
        return Constant.WORKFLOW_URL() + "docNumber_getNumOfMobile.do";
    }

    /**
     * 判断有没权限发送手机信息
     *
     * @return
     */
    public String CAN_SEND_SMS_FOR_MOBILE() {
        return Constant.WORKFLOW_URL() + "table_judgeCanSendMsgForMobile.do";
    }

    public String FOLLOW_RELATION_DATA_URL() {
        return Constant.WORKFLOW_URL() + "table_getFollowRelationShipOfMobile.do?userId=%s";//获取结果跟踪
    }

    /**
     * The single %s takes dpSuperviseId.
     */
    public String DO_FINISH_URL() {
        return Constant.WORKFLOW_URL() + "tableExtend_doFinish.do?dpSuperviseId=%s";//结束结果跟踪
    }
}
