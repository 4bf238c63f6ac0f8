/*
 * Builds the HTTP endpoint URLs the app calls, choosing host names from an environment tag read
 * from external storage while the class loads. Static initialization calls getEnvironment once per
 * host constant, so those hosts are fixed once loading ends. The private header getters switch the
 * www, mobile, passport and exam bases to fixed LAN addresses when the stored tag is IP. The
 * public fields and methods concatenate a base with a path and query values and make no network
 * call.
 */
package com.im.http;

import android.os.Environment;

import com.im.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;

public class UrlHelper {
	private static final String ALPHA = "alpha.";// idc alpha环境
	private static final String BETA = "beta.";// idc beta环境
	private static final String GAMMA = "gamma.";// idc gamma环境
	private static final String OMEGA = "omega.";// idc omega环境
	private static final String WWW = "";// 默认环境

	/**
	 * Unlike the prefixes above, getEnvironment never returns this tag; it only makes the private
	 * header getters pick the LAN bases.
	 */
	private static final String IP = "IP";// idc内网环境
	private static final String HTTP_HEADER_IP = "http://192.168.3.108:8080/";
	private static final String MOBILE_HTTP_HEADER_IP = "http://192.168.3.108:8080/as-mobile/";
	private static final String PASSPORT_HTTP_HEADER_IP = "http://192.168.3.108:8080/as-passport/";
	private static final String EXAM_HTTP_HEADER_IP = "http://192.168.3.108:8080/as-examsystem/";

	/**
	 * Holds the raw file content after getEnvironment runs, or empty when reading fails; the
	 * header getters compare it with IP on every call, not just at load.
	 */
	private static String ENVIRONMENT = "";

	public static String getEnvironment() {

		try {
			File e = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/learnhub/environment");
			if (e.exists()) {
				FileInputStream fis = new FileInputStream(e);
				// The buffer is sized from available() and filled by one read call, and the bytes
				// become one string in the platform charset.
				byte[] bs = new byte[fis.available()];
				fis.read(bs);
				fis.close();
				ENVIRONMENT = new String(bs);
				if (ENVIRONMENT.equals("www.")) {
					return "";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failure clears the tag, so the default hosts are used instead of the LAN ones.
			ENVIRONMENT = "";
		}

		switch (ENVIRONMENT) {
		case ALPHA:
			return ALPHA;
		case BETA:
			return BETA;
		case GAMMA:
			return GAMMA;
		case OMEGA:
			return OMEGA;
		}
		return WWW;
	}

	public static final String REF = "http://www.learnhub.example/login.do";

	/**
	 * Static initializers run in text order, so ENVIRONMENT is already set to empty before these
	 * calls; each call reads the file again.
	 */
	private static final String HTTP_HEADER = "http://www." + getEnvironment()
			+ "learnhub.example/";
	private static final String MOBILE_HTTP_HEADER = "http://mobile."
			+ getEnvironment() + "learnhub.example/";
	private static final String PASSPORT_HTTP_HEADER = "http://passport."
			+ getEnvironment() + "learnhub.example/";
	private static final String EXAM_HTTP_HEADER = "http://www."
			+ getEnvironment() + "learnhub.example/exam/";
	private static final String IM_HTTP_HEADER = "http://im."
			+ getEnvironment() + "learnhub.example/";

	/**
	 * Built after MOBILE_HTTP_HEADER is set, so it takes the LAN base when the tag is IP.
	 */
	public static String getUserInfoUrl = getMobileHttpHeader()
			+ "studyCenter.do?action=getStudyCenterTotalCount";

	/**
	 * The timestamp is taken once at class load, so this login path stays the same for the whole
	 * process.
	 */
	public static final String loginUrl = getPassportHttpHeader()
        + "login/" + System.currentTimeMillis();
	public static final String ftpUrl = "http://stat.learnhub.example/client/android/partner/";

	/**
	 * These fields and the IM methods below use IM_HTTP_HEADER directly, so they have no LAN
	 * variant and follow only the prefix.
	 */
	public static String getOnlineConsultingListUrl = IM_HTTP_HEADER
			+ "cs/ajax/index";
	public static String getCustomServiceChatHistoryUrl = IM_HTTP_HEADER
			+ "ajax/message/list";
	public static String getCustomServiceUploadPictureUrl = IM_HTTP_HEADER
			+ "ajax/message/uploadPicture";
	public static String getUserInfoById = IM_HTTP_HEADER + "ajax/account/info";
	public static String getUpdateMsgReadStateUrl = IM_HTTP_HEADER
			+ "ajax/messageStatus/updates";

	/**
	 * Returns the LAN base when the stored tag is exactly IP, otherwise the prefix-built host; the
	 * other three getters follow the same rule.
	 */
	private static String getHttpHeader() {
		if (ENVIRONMENT.equals(IP)) {
			return HTTP_HEADER_IP;
		}
		return HTTP_HEADER;
	}

	private static String getMobileHttpHeader() {
		if (ENVIRONMENT.equals(IP)) {
			return MOBILE_HTTP_HEADER_IP;
		}
		return MOBILE_HTTP_HEADER;
	}

	private static String getPassportHttpHeader() {
		if (ENVIRONMENT.equals(IP)) {
			return PASSPORT_HTTP_HEADER_IP;
		}
		return PASSPORT_HTTP_HEADER;
	}

	private static String getExamHttpHeader() {
		if (ENVIRONMENT.equals(IP)) {
			return EXAM_HTTP_HEADER_IP;
		}
		return EXAM_HTTP_HEADER;
	}

	public static String getSearchResultUrl(String searchContent,
			String categoryId, String chargeType, String sort, String dir,
			String service, int page, int rows) {
		// Arguments are appended verbatim in this order, with page sent as start and rows as
		// limit; page 0 and rows 10 give &start=0&limit=10.
		String url = getHttpHeader()
				+ "org/app/course/list?search=" + searchContent
				+ "&categoryId=" + categoryId + "&serviceType="
				+ chargeType + "&sort=" + sort + "&orgId="
				+ service + "&start=" + page + "&limit="
				+ rows;

		// A free sort adds chargeType=3 on top of the serviceType value already taken from
		// chargeType.
		if ("free".equals(sort)) {
			url += "&chargeType=3";
		}

		// 按时间排序时固定用desc，其余按传入的dir
		if ("time".equals(sort)) {
			url += "&dir=desc";
		} else {
			url += "&dir=" + dir;
		}

		// The full URL, query values included, goes to the debug log.
		AppLog.d("搜索结果url" + "getSearchResultUrl", url);
		return url;
	}

	// 获取下拉选项中一级分类信息
	public static String getFirstFCategoryUrl() {
		return getHttpHeader()
				+ "org/app/course/getTopCategoryList?orgInnerCateType=service&showDefault=false";
	}

	// 获取下拉选项中其他分类信息
	public static String getOtherFCategoryUrl(String fcategoryId) {
		return getHttpHeader() + "org/app/course/getChildCategory?app=app&"
				+ "categoryId=" + fcategoryId;
	}

	// 关于群的url

	public static String getGroupListUrl() {
		// Always requests the first 1000 groups as one page.
		return IM_HTTP_HEADER + "group/listMyGroups?start=0&limit=1000";
	}

	public static String getGroupMemberUrl(String gId) {
		return IM_HTTP_HEADER + "gMember/list?gId=" + gId;
	}

	public static String getGroupNoticeListUrl(String gId, int start, int limit) {
		return IM_HTTP_HEADER + "gNotice/list?gId=" + gId + "&start=" + start
				+ "&limit=" + limit;
	}

	public static String getGroupNoticeDeleteUrl(String noticeId) {
		return IM_HTTP_HEADER + "gNotice/delete?noitceId=" + noticeId;
	}

	public static String getPushNoticeUrl(String gId, String title,
			String broadcastContent) {
		return IM_HTTP_HEADER + "gNotice/post?gId=" + gId + "&title=" + title
				+ "&content=" + broadcastContent;
	}

	/**
	 * Returns the bare post path, without the query that getPushNoticeUrl builds.
	 */
	public static String getPostPushNoticeUrl() {
		return IM_HTTP_HEADER + "gNotice/post";
	}

	public static String getDeleteManagerUrl(String gId, String accountId,
			String orgId) {

		return IM_HTTP_HEADER + "adminStudent/remove?groupId=" + gId
				+ "&accountId=" + accountId + "&orgId=" + orgId;
	}

	public static String getAddManagerUrl(String gId, String accountId,
			String orgId) {
		return IM_HTTP_HEADER + "adminStudent/create?groupId=" + gId
				+ "&accountId=" + accountId + "&orgId=" + orgId;
	}

	public static String getModifyGroupNameUrl() {
		return IM_HTTP_HEADER + "group/updateGroup";
	}

	public static String getCreateGroupUrl() {
		return IM_HTTP_HEADER + "group/create";
	}

	public static String getNotificationListUrl() {
		return IM_HTTP_HEADER + "msg/noticeMessage";
	}

	public static String getGroupPersonalInfoUrl(String accountId,
			String groupId) {
		return IM_HTTP_HEADER + "gAccount/detail?accountId=" + accountId;
	}

	public static String getSaveGroupPersonalInfoUrl(String accountId,
			String groupId, boolean isTop, boolean NotRemind) {
		// Booleans become true or false through string concatenation, e.g.
		// &top=true&notRemind=false.
		return IM_HTTP_HEADER + "gAccount/save?accountId=" + accountId
				+ "&groupId=" + groupId + "&top=" + isTop + "&notRemind="
				+ NotRemind;
	}

	public static String getGroupExerciseUrl() {
		// Uses HTTP_HEADER directly, like getClearNotifycationUrl and getExamPaperDetail, so these
		// keep the prefix-built www host even when the tag is IP.
		return HTTP_HEADER + "exam/appExamPaper.do?action=getExampaperByClass";
	}

	public static String getSetGroupMsgUrl(String gId, boolean isTop,
			boolean isRemind) {
		return IM_HTTP_HEADER + "gMember/setGroupMsg?gId=" + gId + "&top="
				+ isTop + "&notRemind=" + isRemind;
	}

	public static String getClearNotifycationUrl(String orgId,
			int groupMemberId) {
		return HTTP_HEADER + "gNotice/emptyAllNotice?groupId=" + orgId
				+ "&groupMemberId=" + groupMemberId;

	}

	public static String getRecentlyMsgUrl(String groupId) {
		return IM_HTTP_HEADER + "msg/messageCountAndInfo" + "?gId=" + groupId;
	}

	// 作业文档信息
	// 发布或保存作业
	public static String saveOrPostNoticeUrl() {
		return IM_HTTP_HEADER + "work/saveOrPostNotice";
	}

	// 保存或提交作业答案
	public static String saveOrPostAnswerUrl() {
		return IM_HTTP_HEADER + "workAnswer/saveOrPostAnswer";

	}

	// 获取作业列表
	public static String getListGroupWork() {
		return IM_HTTP_HEADER + "work/listGroupWork";

	}

	public static String getPullGroupWork() {
		return IM_HTTP_HEADER + "workAnswer/pullGroupWork";

	}

	// 获取某个作业的答案列表
	public static String getListWorkAnswer() {
		return IM_HTTP_HEADER + "workAnswer/listWorkAnswer";

	}

	// 获取作业详情
	public static String getWorkDetail() {
		return IM_HTTP_HEADER + "work/workDetail";

	}

	// 获取作业的批改详情
	public static String getWorkAnswerList() {
		return IM_HTTP_HEADER + "work/workAnswerList";

	}

	// 提醒接口
	public static String remindDoHomeworkUrl() {
		return IM_HTTP_HEADER + "workAnswer/remind";

	}

	// 作业批改
	public static String approvalWork() {
		return IM_HTTP_HEADER + "work/approvalWork";

	}

	// 鉴权接口
	public static String getIMServerIdc() {
		return IM_HTTP_HEADER + "group/getIMServerIdc";
	}

	public static String getExamPaperDetail(int paperId) {
		return HTTP_HEADER
				+ "exam/appExamPaper.do?action=getExamPaperDetail&paperId="
				+ paperId;
	}

	public static String getCourseDetail(int courseId) {
		return getMobileHttpHeader() + "course.do?action=getCourseDetail&courseId=" + courseId;
	}

	public static String getGroupSearchResultUrl() {
		// Ends with ?, leaving the query string to be appended.
		return getHttpHeader() + "org/app/course/group/list?";
	}

	public static String getGroupOfflineMessage(String gId, int start, int limit) {
		return IM_HTTP_HEADER + "msg/groupOfflineMessage?gId=" + gId + "&start="
				+ start + "&limit=" + limit;
	}

	public static String getModifyMyInGroupNameUrl(String groupId,
			String memberName) {
		return IM_HTTP_HEADER + "gMember/changeGroupMemeberName?groupId="
				+ groupId + "&memberName=" + memberName;
	}

	public static String getOfflineNumAndList() {
		return IM_HTTP_HEADER + "msg/offlineNumAndList";
	}

	public static String getOfflinePersonalMsg(String senderId) {
		return IM_HTTP_HEADER + "msg/offlineMessage?senderId=" + senderId;
	}

	public static String getCurrentUser(String organizationId, String accountId) {
		return getHttpHeader() + "mobile/getAccountInfo?organizationId="
				+ organizationId + "&accountId=" + accountId;
	}

}
