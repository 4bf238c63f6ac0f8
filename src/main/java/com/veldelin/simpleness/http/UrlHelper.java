/*
 * Builds every server URL the app requests, from a few host prefixes chosen per environment.
 * During class loading, getEnvironment reads an optional environment file from external storage
 * and returns a host infix that is spliced into each hostname-based prefix. It also keeps the raw
 * file text in ENVIRONMENT, which the get...HttpHeader methods test at call time to switch to
 * address-based prefixes. Most endpoint fields are concatenated once in the static initializer, so
 * they keep whichever prefix was chosen then, while the builder methods append caller values on
 * each call. Only strings are produced; no request is sent here.
 */
package com.veldelin.simpleness.http;

import android.os.Environment;

import com.veldelin.simpleness.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * Holds only static members. The string constants written as literals are compile-time constants,
 * which Java inlines at their use sites, so reading them does not load the class. Touching any
 * other member runs the static initializer, and that initializer reads the environment file.
 */
public class UrlHelper {
	/**
	 * Raw text of the environment file, or the empty string when reading failed. It is public and
	 * mutable and is compared with "IP" on every get...HttpHeader call. A later assignment
	 * therefore changes what those methods return, but not the fields that were already built
	 * during class initialization.
	 */
	public static String ENVIRONMENT = "";// alpha/beta

	static final boolean supportLive = true;

	/**
	 * Address-based prefixes that replace the hostname prefixes when ENVIRONMENT equals "IP". The
	 * wap variant is private, so it is reachable only through getWapHttpHeader.
	 */
	public static final String MOBILE_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-mobile/";
	private static final String WAP_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-wap/";
	public static final String HTTP_HEADER_IP = "http://192.168.3.85:8080/";
	public static final String EXAM_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-examsystem/";
	public static final String PASSPORT_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-passport/";
	/**
	 * These addresses are complete literals and do not follow the environment infix or IP mode.
	 */
	public static final String REGISTERREF = "http://campus.learnhub.example/";
	public static final String REF = "http://www.learnhub.example/login.do";
	public static final String updateUrl = "http://stat.learnhub.example/client/android/customApps/campus/update.xml";
	public static final String updateFolderUrl = "http://stat.learnhub.example/client/android/customApps/campus/";
	public static final String formulaConversionPicture = "http://latex.learnhub.example/latex/math?";
	/**
	 * Public and non-final, so other code can overwrite this default value at runtime.
	 */
	public static int netSchoolId = 33414;

	// 环境地址
	private static final String IP = "IP";
	private static final String WWW = "";
	private static final String ALPHA = "alpha.";
	private static final String BETA = "beta.";
	private static final String GAMMA = "gamma.";
	private static final String OMEGA = "omega.";
	public static String getEnvironment() {
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/veldelin/environment");
			if(f.exists()) {
				FileInputStream is = new FileInputStream(f);
				// The buffer is sized from available(), which for a local file is its remaining
				// length, and is filled by a single read call.
				byte []pathByte = new byte[is.available()];
				is.read(pathByte);
				// Decoded with the platform default charset. The text is stored even when it
				// matches no infix, which is how "IP" reaches the header getters.
				ENVIRONMENT = new String(pathByte);
				if(ENVIRONMENT.equals("www.")) {
					is.close();
					return WWW;
				}
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while locating or reading the file resets the stored text to empty, so
			// the switch below yields the production infix.
			ENVIRONMENT = WWW;
		}

		// ENVIRONMENT itself is left as read, so "IP" still selects the IP headers
		switch (ENVIRONMENT) {
		case ALPHA:
			return ALPHA;
		case BETA:
			return BETA;
		case GAMMA:
			return GAMMA;
		case OMEGA:
			return OMEGA;
		default:
			return WWW;
		}
	}
	/**
	 * These initializers run in textual order after ENVIRONMENT, and each calls getEnvironment
	 * again. By the time the endpoint fields further down test ENVIRONMENT, it already holds the
	 * file text. The AI and LIVE prefixes have no address-based counterpart, so IP mode never
	 * redirects them.
	 */
	private static final String AI_HTTP_HEADER = "http://ai." + getEnvironment() + "learnhub.example/";
	public static final String HTTP_HEADER = "http://www." + getEnvironment() + "learnhub.example/";
	public static final String MOBILE_HTTP_HEADER = "http://mobile." + getEnvironment() + "learnhub.example/";// 主要用于APP内部接口
	public static final String PASSPORT_HTTP_HEADER ="http://passport."+getEnvironment()+"learnhub.example/"; // passport
	public static final String EXAM_HTTP_HEADER ="http://www."+getEnvironment()+"learnhub.example/exam/"; // exam
	private static final String WAP_HTTP_HEADER ="http://wap."+getEnvironment()+"learnhub.example/"; // wap
	private static final String LIVE_HTTP_HEADER ="http://live."+getEnvironment()+"learnhub.example/"; // live
	/**
	 * Chooses at call time. With ENVIRONMENT equal to "IP" it returns the address-based root;
	 * otherwise it returns the www host built at class load. For example, file text "beta." yields
	 * the www host with the beta. infix inserted before the domain.
	 */
	public static String getHttpHeader() {
		if(ENVIRONMENT.equals(IP)) {
			return HTTP_HEADER_IP;
		} else {
			return HTTP_HEADER;
		}
	}
	/**
	 * Same test as getHttpHeader. In IP mode the mobile host is replaced by a separate mobile path
	 * on the address host.
	 */
	public static String getMobileHttpHeader() {
		if(ENVIRONMENT.equals(IP)) {
			return MOBILE_HTTP_HEADER_IP;
		} else {
			return MOBILE_HTTP_HEADER;
		}
	}
	/**
	 * In IP mode, passport requests go to their own path on the address host instead of the
	 * passport subdomain.
	 */
	public static String getPassportHttpHeader() {
		if(ENVIRONMENT.equals(IP)) {
			return PASSPORT_HTTP_HEADER_IP;
		} else {
			return PASSPORT_HTTP_HEADER;
		}
	}
	/**
	 * In IP mode the exam prefix is a dedicated path on the address host. Otherwise exam requests
	 * sit under an exam path on the www host, not on a separate subdomain.
	 */
	public static String getExamHttpHeader() {
		if(ENVIRONMENT.equals(IP)) {
			return EXAM_HTTP_HEADER_IP;
		} else {
			return EXAM_HTTP_HEADER;
		}
	}
	/**
	 * The only public way to reach the wap prefixes, since both wap constants are private.
	 */
	public static String getWapHttpHeader() {
		if(ENVIRONMENT.equals(IP)) {
			return WAP_HTTP_HEADER_IP;
		} else {
			return WAP_HTTP_HEADER;
		}
	}
	/**
	 * The organization id is appended unencoded. String concatenation turns a null argument into
	 * the text "null", as in the other builders below.
	 */
	public static String getHomeUrl(String organizationId) {
		return getMobileHttpHeader() + "orgWebSchool.do?action=getOrgHomePageInfo&orgId="+organizationId;
	}
	// 请求WAP主页面的接口
	public static String getHomeWAPUrl(String organizationId) {
		// Uses the web root rather than the mobile root, although the home data builder above uses
		// the mobile one.
		return getHttpHeader() + "wap/wangxiao/index?orgId="+organizationId;
	}
	public static String getPersonalListWAPUrl() {
		return getHttpHeader() + "wap/wangxiao/topersonal";
	}
	//获取搜索分类
	public static String getSearchCategoryUrl(String organizationId){
		return getMobileHttpHeader() + "orgWebSchool.do?action=guessLikeOfCourse&orgId="+organizationId;
	}
	public static String getFindclassUrl(String organizationId) {
		return getMobileHttpHeader()+"orgWebSchool.do?action=getPackageOfLike&orgId="+organizationId;
	}
	public static String getSearchHotKeyUrl(String organizationId) {
		// Both parameters are appended after the organization id. The app flag is a constant
		// value, not a caller argument.
		return getHttpHeader()+"org/app/course/getKeyWords?orgId="+organizationId+"&app=app";
	}
	public static String getSearchHotKeyForVip(){
		return getHttpHeader() + "ajax/hotword/list?start=0&limit=10&isApp=true";
	}		
	/**
	 * Builds the course-list search query. Only key is URL-encoded with UTF-8, so a space becomes
	 * '+'. If encoding throws, the raw key is used. The other arguments are appended as given, and
	 * StringBuilder prints a null as "null".
	 */
	public static String getSearchResultUrl(String key,String categoryId,String serviceType,String sort,String dir,String organizationId,int start,int limit) {
		try {
			key = URLEncoder.encode(key, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append(getHttpHeader());
		mStringBuilder.append("org/app/course/list?search=");
		mStringBuilder.append(key);
		mStringBuilder.append("&categoryId=");
		mStringBuilder.append(categoryId);
		mStringBuilder.append("&serviceType=");
		mStringBuilder.append(serviceType);
		mStringBuilder.append("&sort=");
		mStringBuilder.append(sort);
		mStringBuilder.append("&orgId=");
		mStringBuilder.append(organizationId);
		mStringBuilder.append("&start=");
		mStringBuilder.append(start);
		mStringBuilder.append("&limit=");
		mStringBuilder.append(limit);
		mStringBuilder.append("&pt=");
		// pt carries the current time in milliseconds, so two otherwise identical searches produce
		// different URLs.
		mStringBuilder.append(System.currentTimeMillis());
		// Sort "free" adds a constant chargeType filter and still uses the caller's dir. Sort
		// "time" overrides dir, so sort="time" with dir="asc" ends in "&dir=desc".
		if ("free".equals(sort)) {
			mStringBuilder.append("&chargeType=3");
		}
		if ("time".equals(sort)) {
			mStringBuilder.append("&dir=");
			mStringBuilder.append("desc");
		} else {
			mStringBuilder.append("&dir=");
			mStringBuilder.append(dir);
		}
		String urlString = mStringBuilder.toString();
		AppLog.d("搜索结果urlgetSearchResultUrl", urlString);
		return urlString;
	}
	/**
	 * Produces the same query as getSearchResultUrl plus a from parameter placed after pt. The
	 * parameter order and the sort rules are duplicated between the two methods, so an edit to one
	 * does not reach the other.
	 */
	public static String getSearchResultUrlForStatistic(String key,String categoryId,String serviceType,String sort,String dir,String organizationId,int start,int limit, String fromIndex) {
		try {
			key = URLEncoder.encode(key, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append(getHttpHeader());
		mStringBuilder.append("org/app/course/list?search=");
		mStringBuilder.append(key);
		mStringBuilder.append("&categoryId=");
		mStringBuilder.append(categoryId);
		mStringBuilder.append("&serviceType=");
		mStringBuilder.append(serviceType);
		mStringBuilder.append("&sort=");
		mStringBuilder.append(sort);
		mStringBuilder.append("&orgId=");
		mStringBuilder.append(organizationId);
		mStringBuilder.append("&start=");
		mStringBuilder.append(start);
		mStringBuilder.append("&limit=");
		mStringBuilder.append(limit);
		mStringBuilder.append("&pt=");
		mStringBuilder.append(System.currentTimeMillis());

		mStringBuilder.append("&from=");
		mStringBuilder.append(fromIndex);

		if ("free".equals(sort)) {
			mStringBuilder.append("&chargeType=3");
		}
		if ("time".equals(sort)) {
			mStringBuilder.append("&dir=");
			mStringBuilder.append("desc");
		} else {
			mStringBuilder.append("&dir=");
			mStringBuilder.append(dir);
		}
		
		String urlString = mStringBuilder.toString();
		
		// Logs under the same tag as getSearchResultUrl, so log output alone does not show which
		// builder produced a URL.
		AppLog.d("搜索结果urlgetSearchResultUrl", urlString);
		return urlString;
	}	
	public static String getNewSInforListUrl(String organizationId,int start,int limit){
		// start and limit are printed as decimal ints for paging through news items.
		return getMobileHttpHeader() + "orgWebSchool.do?action=searchForApp&orgId="+organizationId+"&start="+start+"&limit="+limit;
	}
	public static String getNewSInforDetailUrl(String postId){
		return getMobileHttpHeader() + "orgWebSchool.do?action=getDetailForApp&postId="+postId;
	}
	public static String getNewSInforDownloadUrl(String organizationId, String contentId){
		// Uses the web root and sends the id as organizationId, whereas the neighbouring news
		// builders use the mobile root and orgId.
		return getHttpHeader()+"organizationRedirect.do?action=downloadHelpCenterAttachment&organizationId="+organizationId+"&contentId="+contentId;
	}
	public static String getFirstFCategoryUrl(String organizationId){
		// Fetches top-level categories; getOtherFCategoryUrl takes a category id to list its
		// children.
		return getHttpHeader()+"org/app/course/getTopCategoryList?orgInnerCateType=service&showDefault=false&organizationId="+organizationId;
	}
	public static String getOtherFCategoryUrl(String categoryId){
		return getHttpHeader()+"org/app/course/getChildCategory?app=app&categoryId="+categoryId;
	}
	public static String getSearchTabUrl(String organizationId){
		return getMobileHttpHeader() + "orgWebSchool.do?action=getClassAndCourseControlInfo&orgId="+organizationId;
	}
	//我的收藏
	public static final String myCollectUrl=UrlHelper.HTTP_HEADER + "myFavorite.do?action=listFavoritesOfOrganization";
	//清空课程
	public static final String clearCollectUrl=UrlHelper.MOBILE_HTTP_HEADER+"changeFavorite.do?action=deleteAllCourseFromFavourite";
	//删除单个课程收藏
	public static String deleteCollectUrl(String id, int itemType) {
		// Two request shapes keyed by itemType. Types 1, 6, 7, 8 and 9 send the value as id; types
		// 4 and 5 send itemId plus itemType. Any other type yields the empty string, so callers
		// need to check for it. For example, ("12", 5) gives a cancelMyFavorite query with
		// itemId=12 and itemType=5. The URL is built on HTTP_HEADER directly, so IP mode does not
		// apply.
		switch (itemType) {
			case 1:
			case 6:
			case 7:
			case 8:
			case 9:
				return HTTP_HEADER + "changeFavorite.do?action=deleteCourseFromFavourite&id=" + id + "";
			case 4:
			case 5:
				return HTTP_HEADER + "changeFavorite.do?action=cancelMyFavorite&itemId=" + id + "&itemType=" + itemType;
		}
		return "";
	}
	//添加单个收藏
	public static String addCollectUrl(String id, int itemType) {
		// Accepts fewer types than deleteCollectUrl: 8 and 9 fall to the empty string here. For
		// example, addCollectUrl("12", 8) returns "" while deleteCollectUrl("12", 8) returns a
		// URL.
		switch (itemType) {
			case 1:
			case 6:
			case 7:
				return HTTP_HEADER + "changeFavorite.do?action=addCourseToFavourite&id=" + id + "&itemType=";
			case 4:
			case 5:
				return HTTP_HEADER + "changeFavorite.do?action=saveMyFavorite&itemId=" + id + "&itemType=" + itemType;
		}
		return "";
	}
	//我的班级
	public static final String myClassListUrl=getHttpHeader()+"ajax/account/course/optionalClassList?";
	
	//购买课程
	public static final String purchaseCourseUrl=getHttpHeader()+"ajax/account/course/optionalCourseList?";
	//获取网校列表
	public static final String netSchoolListUrl = getHttpHeader()+"mobile/listMyOrganization?";
	// 试用卡登陆url;需要传递两个参数cardNo=&cardPwd=
	public static final String loginTestCardUrl(String cardNo, String cardPwd) {
		// Card number and password are appended unencoded. The trailing _ value is the call time,
		// so repeated calls differ.
		return getHttpHeader()
				+ "useCard.do?action=checkAuditionCardForBinding&cardNo="
				+ cardNo + "&cardPwd=" + cardPwd + "&_="+System.currentTimeMillis();
	}

	// 验证用户名可用性
	public static final String checkUsernameUrl(String username) {
		// currentTimeMillis is read twice, so the jsonp suffix and the _ value can differ by a
		// millisecond.
		return getHttpHeader()+ "newAccountChecker.do?action=checkIfUserNameDuplicated&jsonp=veldelin_"+System.currentTimeMillis()+"&username="+username +"&_="+System.currentTimeMillis();
	}

	// 注册准备
	public static final String registerUrl = getHttpHeader() + "register.do?";
	
	// 我的课程接口
	public static final String customerCourseUrl = getHttpHeader() + "ajax/account/course/customCourseList";

	// 我的课程筛选接口
	public static final String customerCourseScreenUrl = getMobileHttpHeader() + "studyCenter.do?action=getAllCustomCourseCategoryInfo";

	// 投诉建议
	public static final String feedBack=getHttpHeader()+"seekFeedback.do?action=postFeedback&pageUrl=android";

	// 获取学习记录
	public static final String studyRecordUrl = getMobileHttpHeader() + "studyHistory.do?action=getStudyHistory";

	// 获取答疑列表
	public static final String getQuestionAndCourseCommentListUrl = getHttpHeader()+ "onlineQA.do?action=getQuestionAndCourseCommentList";

	/**
	 * Fields from here on are concatenated once at class load and keep the prefix selected then; a
	 * later change to ENVIRONMENT leaves them as they are. Values ending in '=', '?' or '_' expect
	 * the caller to append the rest.
	 */
	public final static String getBalanceUrl = getHttpHeader() + "mobilepay/balance?";

	// 查询订单状态
	public final static String getCheckOrderUrl = getHttpHeader() + "mobilepay/checkOrder?invoiceId=";

	// 我的考试/练习url
	public static final String exerciseUrl = getExamHttpHeader()+ "appExamPaper.do?action=getExamRecordList";
	
	// 获取由考试系统下发的练习题
	public static final String exerciseTestUrl = getExamHttpHeader()+ "examPaper.do?action=findPaperForApp";
	
	// 获取具体考试
	public static final String getExamPaperUrl = getExamHttpHeader()+ "appExamPaper.do?action=getExamPaper";
	
	// 获取由课程课后测试
	public static final String getTestDuringCourseUrl = getHttpHeader()+ "course.do?action=getTestDuringCourse";
	
	// 获取免登陆考试的考试paper和问题
	public static final String findQuestionsWithOutAuthUrl = getExamHttpHeader()+ "examPaper.do?action=findQuestionsWithOutAuth";
	
	// 支付的订单和验证的订单
	public static final String payUrl = getHttpHeader() + "mobilepay/pay?";
	
	// 获取第三方支付接口字符串
	public static final String thirdPayUrl = getHttpHeader() + "mobilepay/payInfo?";

	//课程详情
	public static final String getCourseDetailUrl=getMobileHttpHeader()+"course.do?action=getCourseDetail&refresh=true&showSection=true&freeEnroll=true";
	/**
	 * Ends partway through a path, so the caller appends the rest of the detail page name.
	 */
	public static final String getWEBCourseDetailUrl = getHttpHeader()+"kecheng/detail_";

	// 获取视频
	public static final String videoUrl = getHttpHeader()+ "course.do?action=videoUrlForAsApp";

	// 获取离线下载视频
	public static final String videoUrlForOfflineDownload = getHttpHeader()+ "course.do?action=getVideoUrlForOfflineDownload";

	// 统计
	public static final String statistic = getHttpHeader()+ "course.do?action=statistic";

	// 回复
	public static final String replyUrl = getHttpHeader() + "onlineQA.do?action=reply";
	// 提问
	public static final String saveQuestionUrl = getHttpHeader() + "onlineQA.do?action=saveOnlineQA";

	// 删除问题
	public static final String deleteQuestionUrl = getHttpHeader() + "onlineQA.do?action=deleteOnlineQA";
	// 删除回复
	public static final String deleteReplyUrl = getHttpHeader() + "onlineQA.do?action=deleteReply";

	/**
	 * These three use the mobile root, so in IP mode they point at the address-based mobile path.
	 */
	public static final String saveRegisterInfoUrl = getMobileHttpHeader()+"orgWebSchool.do?action=saveRegisterInfo";
	public static final String getDegreeUrl = getMobileHttpHeader()+"orgWebSchool.do?action=getDegree";
	public static final String getAgeUrl = getMobileHttpHeader()+"orgWebSchool.do?action=getAge";
	
	//课程列表
	public static final String showCustomCourseListUrl = getHttpHeader()+"studyCenter.do?action=showCustomCourseList";
	//判断有没有分享
	public static final String checkIfExistShareContentUrl = getHttpHeader()+"course.do?action=checkIfExistShareContent";
	public static final String uploadHeadUrl = getHttpHeader()+"account.do?action=uploadPhoto";
	//登录
	public static final String loginUrl = getPassportHttpHeader()+"login/"+System.currentTimeMillis();
	/**
	 * As with loginUrl above, the timestamp is taken once at class load, so every use within a
	 * process sends the same value. The ref value inside the query is a literal host and does not
	 * follow the environment.
	 */
	public static final String bindingInformationUrl = getHttpHeader()+"register.do?ref=www.beta.learnhub.example&jsonp=veldelin_"+System.currentTimeMillis();
	//验证登录
	public static final String checkLoginURL =getPassportHttpHeader()+"check.do?action=checkIfOut";

	/**
	 * Built on the mobile root like the registration helpers above, not on the web root used by
	 * the other course actions.
	 */
	public static final String batchDeductCourseAuthorityURL = getMobileHttpHeader()+"course.do?action=batchDeductCourseAuthority";

	//二维码登陆
	public static String getQrecodeLogin(String action, String tokenId) {
		// Uses PASSPORT_HTTP_HEADER directly rather than getPassportHttpHeader, so IP mode does
		// not redirect it. action and tokenId are appended unencoded.
		return PASSPORT_HTTP_HEADER + "qrcodeLogin.do?action=" + action + "&token=" + tokenId;
	}

	public static final String taskTriggerURL =getHttpHeader()+"taskTrigger.do";
	public static final String studyProgressForClientURL=getHttpHeader()+"studyProgressForClient.do";

	//验证码
	public static final String getverifyCodeUrl = getHttpHeader()+"account.do?action=getRegisterMobileVerificationCode";
	/**
	 * The check and get actions share the same account endpoint, so both follow the same web root.
	 */
	public static final String checkMobileVerificationCode = getHttpHeader()+"account.do?action=checkRegisterMobileVerificationCode";

	//提交课后测试答案analyseQuestion
	public static final String getSubmitQuestionURL = getExamHttpHeader()+"appExamPaper.do?action=analyseQuestion";
	//提交试卷
	public static final String getSubmitExampaperURL = getExamHttpHeader()+"appExamPaper.do?action=submitPaper";
	//参加考试
	public static final String getAppExamPaperURL = getExamHttpHeader()+"appExamPaper.do?action=updateInfoForAppTest";

	// 结果解析
	public static final String getResultAnalysisURL = getExamHttpHeader() + "appExamPaper.do?action=getResultAnalysis";

	// 试卷解析
	public static final String getPaperAnalysis = getExamHttpHeader() + "appExamPaper.do?action=getPaperAnalysis";

	//wap
	public static final String getProvinceUrl = getHttpHeader()+"wap/getProvince";
	
	//二维码跳转
	public static final String QRcodeNetSchool = getMobileHttpHeader()+"orgWebSchool.do?action=getOrganizationByTwodimensional&organizationId=";
	
	public static final String uploadAnswerPictureURL = getExamHttpHeader()+"communityapi.do?action=uploadAnswerPicture";
	
	/**
	 * The caller appends the record id after the trailing '='; preExamDetailsUrl below builds the
	 * same action with paper parameters instead.
	 */
	public static final String examDetailsUrl = getExamHttpHeader() + "appExamPaper.do?action=getExamPaperDetail&recordId=";

	public static final String recoverPassword = getHttpHeader()+"wap/wangxiao/altPass";

	public static final String uploadRegisterPic = getHttpHeader()+"wap/wangxiao/uploadRegisterPic";

	//直播
	public static final String getLiveCourseForApp=LIVE_HTTP_HEADER+"ajax/live/app/list";
	/**
	 * Live endpoints use LIVE_HTTP_HEADER, which has no IP-mode variant. They always target the
	 * live host for the selected infix.
	 */
	public static final String getMyCourseListForApp=LIVE_HTTP_HEADER+"ajax/live/app/myList?source=wangxiao";

	/**
	 * The query ends at classTimeId=, and the caller supplies the class time id.
	 */
	public static final String startLive = LIVE_HTTP_HEADER + "ajax/live/startLive?version=1&classTimeId=";

	public static String liveCourseDetailShareUrl = getHttpHeader()+"wap/liveCourseDetail?liveCourseId=";

	public static String signUpForLiveCourse = getHttpHeader()+"liveCourse.do?action=signUpForLiveCourse";

	//新评价入口
	public static final String getCourseEvaluateListUrl=getHttpHeader() + "ajax/evaluation/getCourseEvaluationList";

	/**
	 * Public and non-final, unlike most endpoints here, so other code can reassign it after class
	 * load.
	 */
	public static String checkOrgInviteCode = getHttpHeader() + "organization.do?action=checkOrgInviteCode";

	//试卷url
	//试卷列表url
	public static String examPaperList = getHttpHeader()+"ajax/wap/exampaper/list";
	//试卷类目列表
	public static String exampaperCategory = getHttpHeader()+"ajax/wap/exampaper/subjectList";
	//购买试卷列表
	public static final String purchasePaperUrl = getHttpHeader()+"ajax/wap/exampaper/buyExamPaperList";
	//试卷详情url
	public static final String getPaperDetailUrl = getHttpHeader()+"ajax/wap/exampaper/detail";
	//试卷问答
	public static final String getPaperQuestionListUrl = getHttpHeader()+"onlineQA.do?action=getQuestionList";
	/**
	 * Built on the passport prefix chosen at class load, like loginUrl and checkLoginURL.
	 */
	public static final String checkKeepURL =getPassportHttpHeader()+"keep.do?action=keepChatForApp";
	//创建考试记录
	public static final String createExamRecord = getHttpHeader()+"ajax/wap/exampaper/createExamRecord";

	public static String shareActivityStatistics=getHttpHeader() + "ajax/share/course/statistics";
	/**
	 * Like LIVE, AI_HTTP_HEADER has no address-based counterpart, so this field ignores IP mode.
	 */
	public static final String getRecommendUrl = AI_HTTP_HEADER + "ajax/recommend/list";

	public static final String getJPushTag = getHttpHeader()+"ajax/appPush/listUserTag";

	public static final String getIncreaseClickCnt = getHttpHeader()+"ajax/appPush/increaseClickCnt";

	//公开课url
	public static String openCourseUrl=UrlHelper.MOBILE_HTTP_HEADER+"studyCenter.do?action=showCustomCourse&itemType=orgOpen";

	//我的会员
	public static final String getMyMembers = getHttpHeader()+"wap/myMembers";
	//会员中心购买页
	public static final String getVipbuyPage = getHttpHeader()+"member/buyPage";
	//会员中心特权页
	public static final String getVipHome = getHttpHeader()+"wap/member";
	//会员课程页
	public static final String memberCourse = getHttpHeader()+"wap/searchlist?search=true&serviceType=mb";
	//会员热门课程
	public static final String hotCourse = getHttpHeader()+"wap/searchlist?search=true&serviceType=mb&sort=hot";
	//奖励列表
	public static final String getAwardList = getHttpHeader()+"wap/award";
	//活动详情
	public static final String activityDetail = getHttpHeader()+"wap/activity/detail?activityId=";
	//领取奖励
	public static final String receivedReward = getHttpHeader()+"wap/reward?activityId=";
	//活动规则
	public static final String activityRules = getHttpHeader()+"wap/activity/rule?activityId=";
	//消息推送
	public static final String getPushList = MOBILE_HTTP_HEADER+"appPush.do?action=listPush";
	//新消息提醒
	public static final String checkNewPush = MOBILE_HTTP_HEADER+"appPush.do?action=checkNewPush";
	//点赞课程
	public static final String getClickCourseList = getHttpHeader()+"ajax/myCourse/getClickCourseList";

	public static final String postDetail = getHttpHeader()+"wap/postDetail?postId=";

	//直播室
	//直播间礼物列表
	public static final String giftList = LIVE_HTTP_HEADER+"ajax/liveReward/giftList";
	//赠送礼物
	public static final String sendGiftsUrl = LIVE_HTTP_HEADER+"ajax/liveReward/presentGift";
	//打赏者认证
	public static final String getTeacherRewardAuthentication= LIVE_HTTP_HEADER+"ajax/liveReward/getTeacherRewardAuthentication";
	// 获取视频直播列表
	public static final String getLiveCourseList = LIVE_HTTP_HEADER + "ajax/live/getLiveCourseList";
	//考试记录
	public static final String getExamAndQuestionBankRecordList =getExamHttpHeader() +"studentCenter.do?action=getExamAndQuestionBankRecordList";
	//线下课程
	public static final String getFaceTeachList = getHttpHeader()+"ajax/myCourse/getFaceTeachList";
	//系统消息列表
	public static String getCommunicationList = HTTP_HEADER+"ajax/sns/notificationTips/getNTipsStatisticInfo";
	//删除系统消息
	public static String getDeleteSystemMessageUrl = HTTP_HEADER+"ajax/sns/notificationTips/batchDeleteNotificationTips?deleteIds=";
	//根据eventype获得数据列表
	public static String getCommunicationByType(String socialType,int offset,int limit){
		// Built on HTTP_HEADER, so these social-message URLs ignore IP mode. offset is sent as
		// start, and limit is sent unchanged.
		return HTTP_HEADER+"ajax/sns/notificationTips/getNotificationTipsByCondition?eventType="+socialType+"&start="+offset+"&limit="+limit;
	}
	//私信列表
	public static String getPrivateLetterUrl(String type,int offset,int limit){
		// type becomes a path segment, so it selects the endpoint under the mr path rather than
		// being a query value.
		return HTTP_HEADER+"ajax/account/mr/"+type+"?start="+offset+"&limit="+limit;
	}
	//私信详情
	public static String getLetterDetailUrl = HTTP_HEADER+"ajax/account/mr/view?messageid=";
	//发送/回复私信url
	public static String getSendNewLetterUrl(String type){
		// Shares the mr path with getPrivateLetterUrl; the same type segment picks the send or
		// reply action.
		return HTTP_HEADER+"ajax/account/mr/"+type;
	}
	//删除私信
	public static String getDeleteLetterUrl(long messageid,String action){
		// messageid is a long printed in decimal, and action is sent as the from parameter.
		return HTTP_HEADER+"ajax/account/mr/delete?messageid="+messageid+"&from="+action;
	}
	//收入申报
	public static String shareEarningUrl = getHttpHeader()+"wap/shareIncomeDeclare";
	//我的共享收益
	public static String myShareEarningUrl = getHttpHeader()+"wap/myShareIncomeDetail";
	//全部评价
	public static String evaluationList=getHttpHeader()+"wap/toEvalutionAll?courseId=";
	// 请求新的评价详情的url
	public static final String getEvaluationItemListUrl = getHttpHeader() + "ajax/evaluation/itemList";

	// 提交新的评价
	public static final String getSubmitEvaluateUrl = getHttpHeader() + "ajax/evaluation/saveEvaluation";
	// 领取免费课程
	public static String enrollForFreeCourse(String courseContentId){
		// The jsonp value carries the call time, so each call yields a distinct URL.
		return HTTP_HEADER+"ajax/course/study/enrollForFreeCourse?id="+courseContentId+"&jsonp=veldelin_"+System.currentTimeMillis();
	}
	//上传个人主题背景
	public static final String uploadThemeBgUrl = getWapHttpHeader() + "ajax/account/uploadThemeBg";
	public static final String accountshareUrl = getHttpHeader()+"accountshare/ajax/uploadPhoto";
	public static String getUserInfoUrl = getMobileHttpHeader()+"studyCenter.do?action=getStudyCenterTotalCount";
	public static String getKeyWordsForNengLi = getHttpHeader()+"org/app/course/getKeyWordsForNengLi";
	public static String getWebShareUrl(String organizationId) {
		return HTTP_HEADER+"wap/org/"+organizationId+"/info";
	}
	public static String getAllIdcParams() {
		return HTTP_HEADER+"idcParams.do?action=getAllIdcParams";
	}
	public static String checkSoVersion() {
		return HTTP_HEADER+"clientVersion.do?action=checkSoVersion";
	}
	public static String getManagerInfor(long timeMillis) {
		// The caller supplies pt here instead of the method reading the clock.
		return HTTP_HEADER+"getCurrentUser.do?pt="+timeMillis;
	}
	/**
	 * Same checker endpoint family as checkUsernameUrl, but built on HTTP_HEADER, so IP mode does
	 * not apply.
	 */
	public static String judgePhoneNumberUse(String phoneNumber) {
		return HTTP_HEADER
				+ "newAccountChecker.do?action=checkIfMobileDuplicated&mobile="
				+ phoneNumber + "&_=" + System.currentTimeMillis();
	}
	public static final String getStatisticsPVAndUVUrl(String page,String version){
		// Uses its own statistics host, independent of both the environment infix and IP mode.
		return "http://stat.learnhub.example/page.as?source=android_wangxiao&page="+page+"&version="+version;
	}
	//vip搜索
	public static final String vipSearch(String key,String from) {
		// key is appended as given. getSearchResultUrl and getCategory encode their key; this
		// method does not.
		return getHttpHeader()+"wap/searchlist?serviceType=mb&search=true&key="+key+"&from="+from;
	}
	public static final String useCard(String cardNo,String id) {
		return getHttpHeader()+"useCard.do?action=checkVoucher&cardNo="+cardNo+"&id="+id+"&type=course";
	}

	/**
	 * A method rather than a field, yet LIVE_HTTP_HEADER is final and set at class load, so the
	 * result is the same for every call in a process.
	 */
	public static final String getLiveServer(){
		return LIVE_HTTP_HEADER+"ajax/live/getLiveServer";
	}

	public static final String getDocServer(){
		return LIVE_HTTP_HEADER+"ajax/live/getDocServer";
	}

	public static final String mySelfWap(String version,String orgId) {
		return getHttpHeader()+"wap/wangxiao/topersonal?organizationId="+orgId+"&version="+version;
	}
	public static final String getBeginTestUrl(int itemId,String testType){
		// itemId is sent under the name coursecontentId, and testType under the name type.
		return getHttpHeader()+"myExamAndTest.do?action=beginTest&coursecontentId="+itemId+"&type="+testType;
	}
	public static final String preExamDetailsUrl(int paperType,String paperId, int accountId) {
		// The three values identify the paper directly, where examDetailsUrl expects a record id
		// to be appended.
		return getExamHttpHeader()+"appExamPaper.do?action=getExamPaperDetail&paperType="+paperType+"&paperId="+paperId+"&accountId="+accountId;
	}
	public static final String getStudyCourseContentOfTextOrLink(int courseContentId,String studyCode){

		return getHttpHeader()+"ajax/course/study/studyCourseContentOfTextOrLink?id="+courseContentId+"&type="+studyCode;
	}
	public static final String getPerfectInfo(String username,String organizationId) {
		return getMobileHttpHeader()+"orgWebSchool.do?action=toRegisterInfo&userId="+username+"&organizationId="+organizationId;
	}
	public static final String customTask(String courseContentId) {
		return getHttpHeader()+"wap/wangxiao/customTask?courseContentId="+courseContentId;
	}
	public static final String getCityUrl(String provinceId) {
		return getHttpHeader()+"wap/getCity?parentId="+provinceId;
	}
	public static final String getCategory(String key,String organizationId,String categoryId,boolean isCourse) {
		try {
			// key is encoded as in getSearchResultUrl. isCourse prints as true or false.
			key = URLEncoder.encode(key, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getHttpHeader()+"org/app/course/getCategory?search="+key+"&organizationId="+organizationId+"&categoryId="+categoryId+"&isCourse="+isCourse;
	}
	// 习题库列表
	public static String getQuestionBankListUrl(int start, int limit, int accountId){
		return getExamHttpHeader()+"appQuestionBank.do?action=getQuestionBankList&start="+start+"&limit="+limit+"&accountId="+accountId;
	}
	// 习题库详情
	public static String getQuestionBankDetails(int accountId,int distributeId ){
		return getExamHttpHeader()+"appQuestionBank.do?action=getQuestionBank&accountId="+accountId+"&distributeId="+distributeId;
	}
	public static String getBankQuestions(int accountId, int distributeId, String json) {
		// json is inserted as-is into topicJson, after the account and distribution ids.
		return getExamHttpHeader()+"appQuestionBank.do?action=getBankQuestions&accountId="+accountId+"&distributeId="+distributeId+"&topicJson="+json;
	}
	public static final String getAnalyseQuestionURL(int accountId, int distributeId) {
		// Parameters appear in the reverse order of the method arguments, distributeId first.
		return getExamHttpHeader()+"appQuestionBank.do?action=beginPractice&distributeId="+distributeId+"&accountId="+accountId;
	}
	// 请求Home 接口
	public static String getInformation(String organizationId) {
		return getHttpHeader()+"wap/wangxiao/information?orgId="+organizationId;
	}
	// 请求infolist 接口
	public static String getInfolist(String organizationId,String titleId) {
		// Pairs an organization id with a title id, the same pair that getHelpCenterTitleList
		// sends.
		return getHttpHeader()+"wap/wangxiao/infolist?orgId="+organizationId+"&titleId="+titleId;
	}
	public static String getInfoDetailUrl(String postId) {
		return getHttpHeader()+"wap/wangxiao/infoDetail?postId="+postId;
	}
	public static String alarmclocklist(String organizationId) {
		return getHttpHeader()+"wap/wangxiao/alarmclocklist?orgId="+organizationId;
	}
	//1V0直播间列表
	public static String myLiveCourse(String orgId){
		return getHttpHeader()+"wap/myLiveCourse?orgId="+orgId;
	}
	public static String buyWriteInfoUrl(String classId) {
		return getHttpHeader()+"wap/faceClassApply?classId="+classId;
	}

	public static String getCourse(String organizationId) {
		return getHttpHeader()+"wap/wangxiao/courseindex?orgId="+organizationId;
	}

	public static final String liveCourseList(String username,int start,int limit,String organizationId){
		// start and limit page through the list for the given username within one organization.
		return getHttpHeader()+"wap/myCourseList?username="+username+"&start="+start+"&limit="+limit+"&organizationId="+organizationId;
	}

	public static final String liveCourseInfo(String liveCourseId,String username){
		return LIVE_HTTP_HEADER+"ajax/live/app/detail?liveCourseId="+liveCourseId+"&username="+username;
	}

	public static final String getCDNInfo(Long classTimeId){
		// classTimeId is a boxed Long, so a null argument prints as "null". fromSource and type
		// are constant values.
		return LIVE_HTTP_HEADER+"ajax/live/getCDN?fromSource=2&type=1&classTimeId="+classTimeId;
	}

	public static String getHelpCenterTitleTop(String organizationId) {
		return getHttpHeader()+"orgpost/getHelpCenterTitleTop?orgId="+organizationId;
	}
	
	public static String getHelpCenterTitleList(String organizationId,String titleId) {
		// orgId and titleId are appended unencoded, on the web root chosen at call time.
		return getHttpHeader()+"orgpost/getHelpCenterTitleList?orgId="+organizationId+"&titleId="+titleId;
	}
		
}
