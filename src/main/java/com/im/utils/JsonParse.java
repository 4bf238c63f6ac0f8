/*
 * Turns server JSON responses into the app's entity objects, with one static method per response
 * shape. login and getUserInfo fetch through HttpHelper themselves, map the body with Gson and
 * report the outcome to a Handler; every other method takes a response string the caller already
 * holds and walks it with org.json. Most responses share a wrapper where a result or list object
 * holds a list array of items. Failure handling differs per method: some return an empty or
 * partial list, some return null, the exam parsers set success false, and getStudyHistory,
 * FavoriteInfoJson and CourseTestInfoJson throw to the caller. getLibPaper and getExamPaper
 * flatten nested exam sections into a single sequence of Subject items, and getHomeworkList
 * interleaves per-day header rows with homework rows.
 */
package com.im.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.im.bean.CustomerDingzhifeilei;
import com.im.bean.Dingzhifenlei;
import com.im.bean.ExamPaper;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.entity.ExercisesName;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.im.bean.FirstLayerComment;
import com.im.bean.GroupHomework;
import com.im.bean.HomeworkContentItem;
import com.im.bean.HomeworkDetail;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.im.bean.StudentFinishCondition;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.im.bean.Xuelijilu;
import com.im.http.UrlHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; each call builds its own parser and result objects, so calls do not affect one
 * another through this class.
 */
public class JsonParse {
	/**
	 * Posts the credentials through HttpHelper and maps the body to LoginResult with Gson. The
	 * request is made on the calling thread, and the outcome is reported only through mHander,
	 * never returned. A non-null result arrives as msg.obj with LOGIN_SUCCESS. Gson yields null
	 * for a null or empty body, which sends LOGIN_FAIL. Body text that is not valid JSON makes
	 * Gson throw, and that exception reaches the caller with no message sent.
	 */
	public static void login(Context context, String userName, String psw,
			Handler mHander) {
		String jsonresult = HttpHelper.doLoginPost(context, UrlHelper.loginUrl, userName, psw);
		Gson gson = new Gson();
		LoginResult fromJson = gson.fromJson(jsonresult,LoginResult.class);
		if (fromJson != null) {
			Message message = new Message();
			message.obj = fromJson;	
			message.what = ConstantUtils.HandlerConstance.LOGIN_SUCCESS;
			mHander.sendMessage(message);
		} else {
			// The failure message carries no obj, so a handler must not read msg.obj for
			// LOGIN_FAIL.
			Message message = new Message();
			message.what = ConstantUtils.HandlerConstance.LOGIN_FAIL;
			mHander.sendMessage(message);
		}
	}

	/**
	 * Same flow as login, but it uses a cookie-bearing GET and maps the body to UserInfo. The
	 * result is reported as GET_USERINFO_SUCCESS with the object in msg.obj, or as
	 * GET_USERINFO_FAIL with no obj when Gson yields null.
	 */
	public static void getUserInfo(Context context,Handler mHander) {
		String jsonresult = HttpHelper.doCookieGet(context,
				UrlHelper.getUserInfoUrl);
		Gson gson = new Gson();
		UserInfo fromJson = gson.fromJson(jsonresult, UserInfo.class);
		if (fromJson != null) {
			Message message = new Message();
			message.obj = fromJson;
			message.what = ConstantUtils.HandlerConstance.GET_USERINFO_SUCCESS;
			mHander.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = ConstantUtils.HandlerConstance.GET_USERINFO_FAIL;
			mHander.sendMessage(message);
		}
	}

	/**
	 * Builds the school list from result.list. Each item needs id, logoUrl and companyName, all
	 * read with get*. Any exception, including the NullPointerException from a missing result or
	 * list, is caught, and the schools parsed so far are returned. For example, if the third item
	 * lacks logoUrl, two schools come back. The method never returns null.
	 */
	public static List<MyNetSchoolInfo> getNetSchoolList(String result) {
		List<MyNetSchoolInfo> list = new ArrayList<MyNetSchoolInfo>();
		try {
			JSONObject json = new JSONObject(result);
			// optBoolean gives false when the flag is absent, so only an explicit true skips
			// parsing and returns an empty list.
			boolean isRecommend = json.optBoolean("isRecommend");
			if (!isRecommend) {
				JSONObject json2 = new JSONObject(result);
				JSONObject json3 = json2.optJSONObject("result");
				JSONArray jsonArray = json3.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject optJSONObject = jsonArray.getJSONObject(i);
					MyNetSchoolInfo info = new MyNetSchoolInfo();
					info.setId(optJSONObject.getInt("id"));
					info.setLogoUrl(optJSONObject.getString("logoUrl"));
					info.setCompanyName(optJSONObject.getString("companyName"));
					list.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Flattens a question-bank paper into two views: the sections (BigQuestions), and one flat
	 * Subject sequence of answerable items in display order. How a section's questions become
	 * Subjects depends on the section type. Types 1 to 5 give one Subject per question. Type 6
	 * gives one per answer slot. Type 7 gives one per child question. Any other type gives none.
	 */
	public static ExamPaper getLibPaper(String libPaper){
    	ExamPaper examPaper = new ExamPaper();
		
		try {
			JSONObject root = new JSONObject(libPaper);
			// A missing success flag reads as false and takes the message path at the end.
			boolean isSuccess = root.optBoolean("success");
			examPaper.setSuccess(isSuccess);
			if(isSuccess){

				
				
				// getJSONObject and getJSONArray throw when questions or its list is absent, which
				// lands in the JSONException catch with success false. An empty list instead
				// returns null. Callers therefore see three outcomes: null, a paper with success
				// false, or a filled paper.
				JSONObject jsonQuestions = root.getJSONObject("questions");
				JSONArray questions = jsonQuestions.getJSONArray("list");
				if(jsonQuestions == null || questions.length()==0){
					examPaper = null;
					return examPaper;
				}
				
				// Both lists are filled in one pass over the sections, so subjectList order
				// follows section order, then question order within each section.
				List<BigQuestions> bigQuestions = new ArrayList<BigQuestions>();//多个大题
				List<Subject> subjectList = new ArrayList<Subject>();//所有小题
				

				for(int i = 0 ;i<questions.length();i++){
					
					BigQuestions bigQuestion = new BigQuestions();//每个大题
					
					JSONObject qu = questions.getJSONObject(i);//大题
					
					// optString returns the text "null" when id holds JSON null, so that case uses
					// the section type as its id. An absent id gives "" and is kept as it is.
					String s = qu.optString("id");
					if ("null".equals(s)) {
						bigQuestion.setId(qu.optString("type"));
					}else {
						bigQuestion.setId(s);
					}
					double totalScore = qu.optDouble("totalScore");
					bigQuestion.setTotalScore(StringUtils.cleanDecimalZero(totalScore));
					bigQuestion.setRank(qu.optInt("rank"));
					bigQuestion.setQuesitonCount(qu.optInt("quesitonCount"));
					double lessChooseScore =  qu.optDouble("lessChooseScore");
					bigQuestion.setLessChooseScore(StringUtils.cleanDecimalZero(lessChooseScore));
					bigQuestion.setDescription(qu.optString("description"));
					bigQuestion.setName(qu.optString("name"));
					bigQuestion.setType(qu.optString("type"));
					// A section with an empty questionList hits continue, which also skips
					// bigQuestions.add at the end of the loop body, so that section is left out of
					// the paper entirely. A missing questionList throws and fails the whole paper.
					JSONObject jsonQuestionList = qu.getJSONObject("questionList");
					JSONArray questionList = jsonQuestionList.getJSONArray("list");
					if(jsonQuestionList == null || questionList.length()==0){
						continue;
					}
					
					String bigQuestionType = qu.optString("type");
					
					AppLog.d("------------------试卷大题型", ""+bigQuestionType);
					
					
					// In this branch each question maps to exactly one Subject, and all of its
					// answer slots are kept as a list on that Subject.
					if(bigQuestionType.equals("1")||bigQuestionType.equals("2")||
							bigQuestionType.equals("3")||bigQuestionType.equals("4")||
							bigQuestionType.equals("5")){//type==1~5 大题最外层只有questionList数据，每题带answerSlotList
					
						for(int j=0;j<questionList.length();j++){//从大题的questionList中获取每题的数据
						Subject subject = new Subject();
						JSONObject bigQuestionSubject = questionList.getJSONObject(j);
						
						subject.setId(bigQuestionSubject.optInt("id"));
						subject.setContent(bigQuestionSubject.optString("content"));
						subject.setAudioUrl(bigQuestionSubject.optString("audioUrl"));
						subject.setRank(bigQuestionSubject.optInt("rank"));
						// optInt gives 0 when examTopicId is absent or not numeric. In that case
						// the question's own type string is parsed instead, so type "3" gives
						// examTopicId 3. Integer.parseInt throws NumberFormatException for a
						// non-numeric type such as "". The catch below handles only JSONException,
						// so that exception reaches the caller.
						if (bigQuestionSubject.optInt("examTopicId")==0) {
							subject.setExamTopicId(Integer.parseInt(bigQuestionSubject.optString("type")));
						}else {
							subject.setExamTopicId(bigQuestionSubject.optInt("examTopicId"));
						}
						subject.setCollected(bigQuestionSubject.optBoolean("collected"));
						subject.setScore(StringUtils.cleanDecimalZero(bigQuestionSubject.optDouble("score")));
						subject.setType(bigQuestionSubject.optString("type"));
						subject.setExamTopicQuestionId(bigQuestionSubject.optInt("examTopicQuestionId"));
						subject.setRight(bigQuestionSubject.optBoolean("isRight"));
						subject.setAnalysis(bigQuestionSubject.optString("analysis"));
						subject.setVideoUrl(bigQuestionSubject.optString("videoUrl"));
						
						// answerSlotList and its list are required, because getJSONObject throws
						// otherwise. When the list is empty, setAnswerSlotList is never called and
						// the Subject keeps its default.
						JSONArray objAnswerSoltList = bigQuestionSubject.getJSONObject("answerSlotList").getJSONArray("list");
						if (objAnswerSoltList.length()>0) {
							List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();//每道大题的小题
							for(int t = 0;t<objAnswerSoltList.length();t++){
								AnswerSlot answerSlot = new AnswerSlot();
								JSONObject bigQuestionanswerSol = objAnswerSoltList.getJSONObject(t);
								answerSlot.setId(bigQuestionanswerSol.optString("id"));
								answerSlot.setRank(bigQuestionanswerSol.optInt("rank"));
								answerSlot.setObjectiveAnswer(bigQuestionanswerSol.optString("objectiveAnswer"));
								answerSlot.setStuObjectiveAnswer(bigQuestionanswerSol.optString("stuObjectiveAnswer"));
								answerSlot.setRight(bigQuestionanswerSol.optBoolean("isRight"));
								answerSlot.setQuestionId(bigQuestionanswerSol.optInt("questionId"));
								answerSlot.setSubjectiveAnswer(bigQuestionanswerSol.optString("subjectiveAnswer"));
								answerSlot.setStuSubjectiveAnswer(bigQuestionanswerSol.optString("stuSubjectiveAnswer"));
								answerSlot.setQuestionType(bigQuestionanswerSol.optInt("questionType"));
								JSONArray objOptionList = bigQuestionanswerSol.getJSONObject("optionList").getJSONArray("list");
								List<Option> optionlist = new ArrayList<Option>();//选项数据
								if (objOptionList.length()!=0) {
									for (int a=0;a<objOptionList.length();a++) {
										Option option = new Option();
										JSONObject conJsonObject = objOptionList.getJSONObject(a);
										option.setId(conJsonObject.optString("id"));
										option.setContent(conJsonObject.optString("content"));
										option.setRank(conJsonObject.optInt("rank"));
										option.setAnswerSoltId(conJsonObject.optInt("answerSoltId"));
										optionlist.add(option);	
									}
								}else {
									// An empty option array is stored as null, not as an empty
									// list, so consumers of this branch must null-check the option
									// list.
									optionlist = null;
								}
							
								answerSlot.setOptionList(optionlist);
								answerSlotList.add(answerSlot);
							}
							subject.setAnswerSlotList(answerSlotList);
						}
						subjectList.add(subject);
						}
					}else if(bigQuestionType.equals("6")){//type==6 | 每个answerSlot拆成一道小题
						// Each answer slot of a question becomes its own Subject. The Subject
						// copies the parent question's fields and holds that single slot through
						// setAnswerSlot. For example, a question with 3 slots yields 3 Subjects
						// with the same id and content but different slots.
						for (int j=0;j<questionList.length();j++) {
							JSONObject bigQuestionSubject = questionList.getJSONObject(j);
							JSONObject bigQuestionAnswerSlotList = bigQuestionSubject.getJSONObject("answerSlotList");
							JSONArray answerSlots = bigQuestionAnswerSlotList.getJSONArray("list");
							if(answerSlots.length()>0){
								// This is called for every question that has slots, so after the
								// loop it holds the slot count of the last such question in the
								// section.
								bigQuestion.setChildQuesitonCount(answerSlots.length());
								for (int k = 0 ;k<answerSlots.length();k++) {
									Subject subject = new Subject();
									subject.setId(bigQuestionSubject.optInt("id"));
									subject.setContent(bigQuestionSubject.optString("content"));
									subject.setAudioUrl(bigQuestionSubject.optString("audioUrl"));
									subject.setRank(bigQuestionSubject.optInt("rank"));
									// Here examTopicId is taken as it is, without the type
									// fallback used for types 1 to 5.
									subject.setExamTopicId(bigQuestionSubject.optInt("examTopicId"));
									subject.setCollected(bigQuestionSubject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(bigQuestionSubject.optDouble("score")));
									subject.setType(bigQuestionSubject.optString("type"));
									subject.setExamTopicQuestionId(bigQuestionSubject.optInt("examTopicQuestionId"));
									subject.setRight(bigQuestionSubject.optBoolean("isRight"));
									subject.setAnalysis(bigQuestionSubject.optString("analysis"));
									subject.setVideoUrl(bigQuestionSubject.optString("videoUrl"));
									
									AnswerSlot answerSlot = new AnswerSlot();
									
									JSONObject qujh = answerSlots.getJSONObject(k);
									answerSlot.setId(qujh.optString("id"));
									answerSlot.setRank(qujh.optInt("rank"));
									answerSlot.setObjectiveAnswer(qujh.optString("objectiveAnswer"));
									answerSlot.setStuObjectiveAnswer(qujh.optString("stuObjectiveAnswer"));
									answerSlot.setQuestionId(qujh.optInt("questionId"));
									answerSlot.setRight(qujh.optBoolean("isRight"));
									answerSlot.setSubjectiveAnswer(qujh.optString("subjectiveAnswer"));
									answerSlot.setStuSubjectiveAnswer(qujh.optString("stuSubjectiveAnswer"));
									answerSlot.setQuestionType(qujh.optInt("questionType"));
									answerSlot.setAnalysis(qujh.optString("analysis"));

									JSONObject qudd = qujh.getJSONObject("optionList");//多个选项数据
									JSONArray optionArray = qudd.getJSONArray("list");
									// Unlike the other branches, an empty option array stays an
									// empty list here rather than null.
									List<Option> optionlist = new ArrayList<Option>();
									
									for (int o =0; o<optionArray.length();o++) {
										Option option = new Option();
										JSONObject optionObj = optionArray.getJSONObject(o);
										option.setId(optionObj.optString("id"));
										option.setContent(optionObj.optString("content"));
										option.setRank(optionObj.optInt("rank"));
										option.setAnswerSoltId(optionObj.optInt("answerSoltId"));
										optionlist.add(option);
									}
									answerSlot.setOptionList(optionlist);
									subject.setAnswerSlot(answerSlot);
									
									// With 3 slots, k=0 gets first, k=1 gets neither flag, and k=2
									// gets last. With a single slot, only first is set, because
									// k==0 is tested before the last-index test.
									if (k==0) {//标记同一大题下的第一题和最后一题
										subject.setFrist(true);
										subject.setLast(false);
									}else if(k==answerSlots.length()-1){
										subject.setLast(true);
										subject.setFrist(false);
									}else {
										subject.setLast(false);
										subject.setFrist(false);
									}
										subjectList.add(subject);
								}
							}
						}
					}else if(bigQuestionType.equals("7")){ //type==7 | 每道题带childQuestionList
				// Each child question becomes a Subject that carries the parent question's fields
				// plus one ChildQuestion. The child's own answer slots go into that ChildQuestion,
				// not onto the Subject. A parent with 2 children yields 2 Subjects that share the
				// parent id.
				for (int j = 0; j< questionList.length();j++) {
							JSONObject questionList2 = questionList.getJSONObject(j);
							JSONObject jsonChildList = questionList2.getJSONObject("childQuestionList");
							JSONArray childQuestionList = jsonChildList.getJSONArray("list");
							if (childQuestionList.length()>0) {
								// As in type 6, the count is overwritten per question, so it ends
								// as the child count of the last question that had children.
								bigQuestion.setChildQuesitonCount(childQuestionList.length());
								for (int j1=0;j1<childQuestionList.length();j1++) {
									Subject subject = new Subject();
									subject.setId(questionList2.optInt("id"));
									subject.setContent(questionList2.optString("content"));
									subject.setAudioUrl(questionList2.optString("audioUrl"));
									subject.setRank(questionList2.optInt("rank"));
									subject.setExamTopicId(questionList2.optInt("examTopicId"));
									subject.setCollected(questionList2.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionList2.optDouble("score")));
									subject.setType(questionList2.optString("type"));
									subject.setExamTopicQuestionId(questionList2.optInt("examTopicQuestionId"));
									subject.setRight(questionList2.optBoolean("isRight"));
									subject.setAnalysis(questionList2.optString("analysis"));
									subject.setVideoUrl(questionList2.optString("videoUrl"));
									
									ChildQuestion childQuestion = new ChildQuestion();
									JSONObject qujh = childQuestionList.getJSONObject(j1);
									
									childQuestion.setParentQuestionId(qujh.optInt("parentQuestionId"));
									childQuestion.setCollected(qujh.optBoolean("collected"));
									childQuestion.setScore(StringUtils.cleanDecimalZero(qujh.optDouble("score")));
									childQuestion.setAnalysis(qujh.optString("analysis"));
									childQuestion.setVideoUrl(qujh.optString("videoUrl"));
									childQuestion.setType(qujh.optString("type"));
									childQuestion.setContent(qujh.optString("content"));
									childQuestion.setId(qujh.optInt("id"));
									childQuestion.setAudioUrl(qujh.optString("audioUrl"));
									childQuestion.setExamTopicId(qujh.optInt("examTopicId"));
									childQuestion.setRank(qujh.optInt("rank"));
									childQuestion.setExamTopicQuestionId(qujh.optInt("examTopicQuestionId"));
									childQuestion.setRight(qujh.optBoolean("isRight"));
									
									JSONObject answerSlotObj = qujh.getJSONObject("answerSlotList");
									JSONArray answerSlots = answerSlotObj.getJSONArray("list");
									// A child with no answer slots still yields a Subject and
									// first/last flags, but no ChildQuestion is attached, so
									// consumers must null-check it.
									if(answerSlots.length()>0){
										List<AnswerSlot> answerSlotList= new ArrayList<AnswerSlot>();
										for (int o = 0; o < answerSlots.length(); o++) {//每个小题的答案
											AnswerSlot answerSlot = new AnswerSlot();
											JSONObject objAnswerSoltObj = answerSlots.getJSONObject(o);
											answerSlot.setId(objAnswerSoltObj.optString("id"));
											answerSlot.setRank(objAnswerSoltObj.optInt("rank"));
											answerSlot.setObjectiveAnswer(objAnswerSoltObj.optString("objectiveAnswer"));
											answerSlot.setStuObjectiveAnswer(objAnswerSoltObj.optString("stuObjectiveAnswer"));
											answerSlot.setQuestionId(objAnswerSoltObj.optInt("questionId"));
											answerSlot.setRight(objAnswerSoltObj.optBoolean("isRight"));
											answerSlot.setSubjectiveAnswer(objAnswerSoltObj.optString("subjectiveAnswer"));
											answerSlot.setStuSubjectiveAnswer(objAnswerSoltObj.optString("stuSubjectiveAnswer"));
											answerSlot.setQuestionType(objAnswerSoltObj.optInt("questionType"));

											JSONObject qudd = objAnswerSoltObj.getJSONObject("optionList");
											JSONArray optionArray = qudd.getJSONArray("list");
											List<Option> optionlist = new ArrayList<Option>();
										
											if (optionArray.length()!=0) {
											
											for (int o2 =0; o2<optionArray.length();o2++) {
												Option option = new Option();
												JSONObject optionObj = optionArray.getJSONObject(o2);
												option.setId(optionObj.optString("id"));
												option.setContent(optionObj.optString("content"));
												option.setRank(optionObj.optInt("rank"));
												option.setAnswerSoltId(optionObj.optInt("answerSoltId"));
												optionlist.add(option);
											}
										}else {
											// An empty option array becomes null here, matching
											// types 1 to 5.
											optionlist = null;
										}
											answerSlot.setOptionList(optionlist);
											answerSlotList.add(answerSlot);
									
										}
										childQuestion.setAnswerList(answerSlotList);
										subject.setChildQuestion(childQuestion);
								
									}
									if (j1==0) {
										subject.setFrist(true);
										subject.setLast(false);
									}else if (j1==childQuestionList.length()-1) {
										subject.setLast(true);
										subject.setFrist(false);
									}else {
										subject.setLast(false);
										subject.setFrist(false);
									}
									subjectList.add(subject);
								
							}
							
						}
					}
				}
					bigQuestions.add(bigQuestion);
				}
				
				examPaper.setBigQuestionList(bigQuestions);//把题目数据附加到试卷的对象中
			
				
				
				// The subject count and list are set only when at least one Subject was produced.
				// Otherwise they keep ExamPaper's defaults even though success is true, for
				// example when every section has an unhandled type.
				int sNum2 = subjectList.size();
				if(sNum2>0){
					examPaper.setAllQuestionCount(sNum2);
					examPaper.setSubjectList(subjectList);
				}
				
				
			}else {
				// On success false only the server's message is kept; optString gives "" when it
				// is absent.
				String message = root.optString("message");
				examPaper.setMessage(message);
			}

		} catch (JSONException e) {
			// Only JSONException is handled. The paper keeps whatever was filled in before the
			// failure and reports success false.
			e.printStackTrace();
			examPaper.setSuccess(false);
		}
		


		return examPaper;
	
	}
	/**
	 * Parses the whole response into a JSONObject for the caller to read. It returns null when the
	 * text is not a JSON object, so callers must check before use.
	 */
	public static JSONObject getRegisterResult(String result){
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike the tolerant list parsers, a missing result, list or item field (all read with get*)
	 * discards everything and returns null rather than a partial list. The cast on opt(i) throws
	 * ClassCastException for an element that is not an object. That exception is not a
	 * JSONException, so it reaches the caller.
	 */
	public static List<CustomerCourseInfo> getCustomerCourseInfos(String json2){
		List<CustomerCourseInfo> courseInfos = new ArrayList<CustomerCourseInfo>();
		try {
			JSONObject json = new JSONObject(json2);
			JSONObject json3 = json.getJSONObject("result");
			JSONArray jsonArray = json3.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject opt = (JSONObject) jsonArray.opt(i);
				CustomerCourseInfo customerCourseInfo = new CustomerCourseInfo();
				customerCourseInfo.courseTitle = opt.getString("courseTitle");
				customerCourseInfo.studyProgress = opt.getInt("studyProgress");
				customerCourseInfo.courseType = opt.getString("courseType");
				customerCourseInfo.courseId = opt.getInt("courseId");
				customerCourseInfo.coursePhoto = opt.getString("coursePhoto");
				courseInfos.add(customerCourseInfo);
			}
			return courseInfos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses the categories from result.list and puts a synthetic entry with categoryId 0 and
	 * hasChildren false in front of them. Any exception, even a missing field on one item, returns
	 * null instead of a partial list.
	 */
	public static List<Dingzhifenlei> getFenlei2(String json2) {
		List<Dingzhifenlei> customerDingzhifeileis = new ArrayList<Dingzhifenlei>();
		try {
			JSONObject json = new JSONObject(json2);
			JSONObject json3 = json.getJSONObject("result");
			JSONArray jsonArray = json3.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject opt = (JSONObject) jsonArray.opt(i);
				Dingzhifenlei customerDingzhifeilei = new Dingzhifenlei();
				customerDingzhifeilei.categoryId = opt.getInt("categoryId");
				customerDingzhifeilei.categoryName = opt.getString("categoryName");
				customerDingzhifeilei.hasChildren = opt.getBoolean("hasChildren");
				
				customerDingzhifeileis.add(customerDingzhifeilei);
				
			}
			Dingzhifenlei customerDingzhifeilei = new Dingzhifenlei();
			customerDingzhifeilei.setCategoryId(0);
			customerDingzhifeilei.setCategoryName("全部");
			customerDingzhifeilei.setHasChildren(false);
			
			// add(0, ...) shifts the server items right by one. A response with 4 categories
			// yields 5 entries, and server item i ends up at index i+1.
			customerDingzhifeileis.add(0, customerDingzhifeilei);
		} catch (Exception e) {
			e.printStackTrace();
			customerDingzhifeileis = null;
		}

		return customerDingzhifeileis;
	}
	
	/**
	 * Same as getFenlei2, but builds CustomerDingzhifeilei entries. Each entry, including the
	 * synthetic head with categoryId 0, starts with an empty dingzhifenleis list that nothing in
	 * this method fills.
	 */
	public static List<CustomerDingzhifeilei> getFenlei(String json2) {
		List<CustomerDingzhifeilei> customerDingzhifeileis = new ArrayList<CustomerDingzhifeilei>();
		try {
			JSONObject json = new JSONObject(json2);
			JSONObject json3 = json.getJSONObject("result");
			JSONArray jsonArray = json3.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject opt = (JSONObject) jsonArray.opt(i);
				CustomerDingzhifeilei customerDingzhifeilei = new CustomerDingzhifeilei();
				customerDingzhifeilei.categoryId = opt.getInt("categoryId");
				customerDingzhifeilei.categoryName = opt.getString("categoryName");
				customerDingzhifeilei.hasChildren = opt.getBoolean("hasChildren");
				customerDingzhifeilei.dingzhifenleis = new ArrayList<Dingzhifenlei>();
				
				customerDingzhifeileis.add(customerDingzhifeilei);
				
			}
			CustomerDingzhifeilei customerDingzhifeilei = new CustomerDingzhifeilei();
			customerDingzhifeilei.setCategoryId(0);
			customerDingzhifeilei.setCategoryName("全部");
			customerDingzhifeilei.setHasChildren(false);
			customerDingzhifeilei.setDingzhifenleis(null);
			customerDingzhifeilei.setDingzhifenleis(new ArrayList<Dingzhifenlei>());
			
			customerDingzhifeileis.add(0, customerDingzhifeilei);
		} catch (Exception e) {
			e.printStackTrace();
			customerDingzhifeileis = null;
		}

		return customerDingzhifeileis;
	}
	
	/**
	 * All five fields are required. A missing one throws JSONException, which the catch rethrows
	 * unchanged, so the caller sees every failure and never a partial list. All values, including
	 * studyTimeLength, are kept as strings.
	 */
	public static List<Xuelijilu> getStudyHistory(String str) throws Exception{
		try {
			List<Xuelijilu> list=new ArrayList<Xuelijilu>();
				JSONObject json = new JSONObject(str);
				JSONObject json3 = json.getJSONObject("result");
				JSONArray jsonArray = json3.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject opt = (JSONObject) jsonArray.opt(i);
					Xuelijilu xuelijilu=new Xuelijilu();
					xuelijilu.title = opt.getString("title");
					xuelijilu.coursetype = opt.getString("courseType");
					xuelijilu.itemid = opt.getString("itemId");
					xuelijilu.endtime = opt.getString("endTime");
					xuelijilu.studylength = opt.getString("studyTimeLength");
					list.add(xuelijilu);
				}
			return list;
		} catch (JSONException e) {
			throw e;
		}
	}
	
	/**
	 * Propagates every parse failure to the caller. The string fields and the two ids are
	 * required. coursePrice and courseContentCount use opt*, so a missing price becomes NaN and a
	 * missing count becomes 0 instead of failing the item.
	 */
	public static ArrayList<FavoriteInfo> FavoriteInfoJson(String info)
			throws Exception {
		JSONObject json = new JSONObject(info);
		JSONObject json2 = json.getJSONObject("result");
		JSONArray jsonArray = json2.getJSONArray("list");
		ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject opt = (JSONObject) jsonArray.opt(i);
			FavoriteInfo favoriteInfo = new FavoriteInfo();
			favoriteInfo.organizationName = opt
					.getString("organizationName");
			favoriteInfo.courseName = opt.getString("courseName");
			favoriteInfo.providerName = opt.getString("providerName");
			favoriteInfo.courseDescription = opt
					.getString("courseDescription");
			favoriteInfo.coursePhoto = opt.getString("coursePhoto");
			favoriteInfo.courseId = opt.getInt("courseId");
			favoriteInfo.courseType = opt.getString("courseType");
			System.out.println("courseType" + favoriteInfo.courseType);
			favoriteInfo.id = opt.getInt("id");
			favoriteInfo.coursePrice = opt.optDouble("coursePrice");
			favoriteInfo.courseContentCount = opt.optInt("courseContentCount");
			list.add(favoriteInfo);
		}
	
		return list;
	}
	
	/**
	 * Every item field is optional: missing ints become 0, strings become "", and coursePrice
	 * becomes NaN. A JSONException returns the items parsed so far. If result is absent,
	 * optJSONObject gives null and the getJSONArray call throws NullPointerException, which this
	 * catch does not cover. studyProgress is kept as a string.
	 */
	public static List<Myclass> MyclassInfo(String myclassInfo){
		List<Myclass> myclasslist=new ArrayList<Myclass>();
		try {
			JSONObject json=new JSONObject(myclassInfo);
			JSONObject json2 = json.optJSONObject("result");
			JSONArray json3 = json2.getJSONArray("list");
			for (int i = 0; i <json3.length(); i++) {
				JSONObject opt=(JSONObject) json3.opt(i);
				Myclass myclass=new Myclass();
				myclass.courseId = opt.optInt("courseId");
				myclass.courseTitle = opt.optString("courseTitle");
				myclass.coursePhotoUrl = opt.optString("coursePhotoUrl");
				myclass.courseContentCount = opt.optInt("courseContentCount");
				myclass.watchCourseContentCount = opt.optInt("watchCourseContentCount");
				myclass.coursePrice = opt.optDouble("coursePrice");
				myclass.courseSnapshotInfoId = opt.optInt("courseSnapshotInfoId");
				myclass.studyProgress = opt.optString("studyProgress");
				myclasslist.add(myclass);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myclasslist;
	}
	
	
	/**
	 * Builds top-level comments, each with its replies in server order. It returns null when
	 * success is explicitly false or on any exception, and otherwise a list that may be empty.
	 * success defaults to true when absent, so responses without the flag are still parsed.
	 */
	public  static ArrayList<FirstLayerComment> parserComment(String info) {
		
		ArrayList<FirstLayerComment> firstLayerComment=new ArrayList<FirstLayerComment>();
	    try {
	    	JSONObject json = new JSONObject(info);
			boolean isSuccess = json.optBoolean("success",true);
			if(isSuccess){
				JSONObject result = json.optJSONObject("result");
				JSONArray list = result.optJSONArray("list");
				for(int i = 0;i < list.length(); i++){
					JSONObject jsonFirstLayer = (JSONObject) list.opt(i);
					FirstLayerComment mFirstLayerComment = new FirstLayerComment();
					mFirstLayerComment.setOnlineQAUserName(jsonFirstLayer.optString("onlineQAUserName"));
					mFirstLayerComment.setOnlineQAUserScreenName(jsonFirstLayer.optString("onlineQAUserScreenName"));
					mFirstLayerComment.setItemType(jsonFirstLayer.optString("itemType"));
					mFirstLayerComment.setContent(jsonFirstLayer.optString("content"));
					mFirstLayerComment.setSource(jsonFirstLayer.optString("source"));
					mFirstLayerComment.setCourseTitle(jsonFirstLayer.optString("courseTitle"));
					mFirstLayerComment.setPhotoUrl(jsonFirstLayer.optString("photoUrl"));
					mFirstLayerComment.setCourseType(jsonFirstLayer.optString("courseType"));
					mFirstLayerComment.setPostTime(jsonFirstLayer.optString("postTime"));
					mFirstLayerComment.setCanDelete(jsonFirstLayer.optBoolean("canDelete"));
					mFirstLayerComment.setCanResponse(jsonFirstLayer.optBoolean("canResponse"));
					mFirstLayerComment.setCourseId(jsonFirstLayer.optInt("courseId"));
					mFirstLayerComment.setItemId(jsonFirstLayer.optInt("itemId"));
					mFirstLayerComment.setId(jsonFirstLayer.optInt("id"));
					mFirstLayerComment.setOnlineQAUserId(jsonFirstLayer.optInt("onlineQAUserId"));
					
					//获得二层评论
					JSONObject responseDTOList = jsonFirstLayer.optJSONObject("responseDTOList");
					// responseDTOList is read with optJSONObject, so a comment without it leaves a
					// null here, and this call throws. The catch then returns null for the whole
					// response, not just for this comment.
					JSONArray jsonSecondLayerList = responseDTOList.optJSONArray("list");
					LinkedList<SecondLayerComment> linkedList = new LinkedList<SecondLayerComment>();
					for(int j = 0; j < jsonSecondLayerList.length(); j++){
						JSONObject jsonSecondLayer = (JSONObject) jsonSecondLayerList.opt(j);
						SecondLayerComment mSecondLayerComment = new SecondLayerComment();
						mSecondLayerComment.setContent(jsonSecondLayer.optString("content"));
						mSecondLayerComment.setScreenName(jsonSecondLayer.optString("screenName"));
						mSecondLayerComment.setUserName(jsonSecondLayer.optString("userName"));
						mSecondLayerComment.setPhotoUrl(jsonSecondLayer.optString("photoUrl"));
						mSecondLayerComment.setPostTime(jsonSecondLayer.optString("postTime"));
						mSecondLayerComment.setId(jsonSecondLayer.optInt("id"));
						mSecondLayerComment.setRespondentId(jsonSecondLayer.optInt("respondentId"));
						mSecondLayerComment.setCanDelete(jsonSecondLayer.optBoolean("canDelete"));
						linkedList.add(mSecondLayerComment);
					}
					mFirstLayerComment.setSecondLayerComments(linkedList);
					 
					firstLayerComment.add(mFirstLayerComment);
				}
				return firstLayerComment;
			}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	/**
	 * A JSONException here returns null rather than the partial list. A missing result, for which
	 * optJSONObject gives null, throws NullPointerException past the catch. examRecordId is the
	 * only numeric field; isNew and examStatus stay as raw strings.
	 */
	public static ArrayList<ExercisesName> getExerciseList(String info){
		ArrayList<ExercisesName> list=new ArrayList<ExercisesName>();
		try {
			JSONObject json=new JSONObject(info);
			JSONObject json2 = json.optJSONObject("result");
			JSONArray json3 = json2.getJSONArray("list");
			for (int i = 0; i <json3.length(); i++) {
				JSONObject opt1=(JSONObject) json3.opt(i);
				ExercisesName exercisesnames=new ExercisesName();
				exercisesnames.examPaperId = opt1.optString("examPaperId");
				exercisesnames.examPaperName = opt1.optString("examPaperName");
				exercisesnames.isNew = opt1.optString("isNew");
				exercisesnames.examRecordId = opt1.optInt("examRecordId");
				exercisesnames.submitTime = opt1.optString("submitTime");
				exercisesnames.openTime = opt1.optString("openTime");
				exercisesnames.examStatus = opt1.optString("examStatus");
				exercisesnames.orgName = opt1.optString("orgName");
				exercisesnames.distTime = opt1.optString("distTime");
				exercisesnames.fromType = opt1.optString("fromType");
				exercisesnames.pictureUrl = opt1.optString("pictureUrl");
				list.add(exercisesnames);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	

	/**
	 * Same flattening as getLibPaper, with three differences visible here. Sections come from
	 * result.list instead of questions.list. A section's id is used as it is, with no fallback to
	 * type. examTopicId is never derived from type. It also copies the session fields and the
	 * marquee and play-logo settings from the root before reading any section.
	 */
	public static ExamPaper getExamPaper(String examPaper){
    	ExamPaper examPaper2 = new ExamPaper();
		
		try {
			JSONObject root = new JSONObject(examPaper);
			boolean isSuccess = root.optBoolean("success");
			examPaper2.setSuccess(isSuccess);
			if(isSuccess){
				// The VideoMarqueeAnalysis is attached before the section list is checked. If that
				// list is empty, the whole paper is still replaced by null.
				VideoMarqueeAnalysis videoAnalysis = new VideoMarqueeAnalysis();
				examPaper2.setStartTime(root.optString("startTime"));
				examPaper2.setId(root.optString("id"));
				examPaper2.setAutoSubmit(root.optBoolean("autoSubmit"));
				examPaper2.setExamPaperNamId(root.optString("examPaperNamId"));
				examPaper2.setAccountId(root.optString("accountId"));
				examPaper2.setExamLength(root.optInt("examLength"));
				examPaper2.setExamPaperName(root.optString("examPaperName"));
				videoAnalysis.setMarqueeColor(root.optString("marqueeColor"));
				videoAnalysis.setPlayLogoLocation(root.optInt("playLogoLocation"));
				videoAnalysis.setMarqueeFontSize(root.optInt("marqueeFontSize"));
				videoAnalysis.setShowPlayLogo(root.optBoolean("showPlayLogo"));
				videoAnalysis.setPlayLogoPath(root.optString("playLogoPath"));
				videoAnalysis.setShowMarquee(root.optBoolean("showMarquee"));
				examPaper2.setVieoAnalysis(videoAnalysis);
				
				// A missing result or list throws and gives success false, while an empty list
				// returns null. These are the same three outcomes as getLibPaper.
				JSONObject jsonResult = root.getJSONObject("result");
				JSONArray list = jsonResult.getJSONArray("list");
				
				
				if(jsonResult == null || list.length()==0){
					examPaper2 = null;
					return examPaper2;
				}
				
				AppLog.d("------------------试卷大题数", list.length()+"个");
				
				List<BigQuestions> bigQuestions = new ArrayList<BigQuestions>();//多个大题
				List<Subject> subjectList = new ArrayList<Subject>();//所有小题
				

				for(int i = 0 ;i<list.length();i++){
					
					BigQuestions bigQuestion = new BigQuestions();//每个大题
					
					JSONObject qu = list.getJSONObject(i);//大题
					
					
					
					
					// The id is kept verbatim, including the text "null" that optString yields for
					// a JSON null.
					bigQuestion.setId(qu.optString("id"));
					double totalScore = qu.optDouble("totalScore");
					bigQuestion.setTotalScore(StringUtils.cleanDecimalZero(totalScore));
					bigQuestion.setRank(qu.optInt("rank"));
					bigQuestion.setQuesitonCount(qu.optInt("quesitonCount"));
					double lessChooseScore =  qu.optDouble("lessChooseScore");
					bigQuestion.setLessChooseScore(StringUtils.cleanDecimalZero(lessChooseScore));
					bigQuestion.setDescription(qu.optString("description"));
					bigQuestion.setName(qu.optString("name"));
					bigQuestion.setType(qu.optString("type"));
					JSONObject jsonQuestionList = qu.getJSONObject("questionList");
					JSONArray questionList = jsonQuestionList.getJSONArray("list");
					if(jsonQuestionList == null || questionList.length()==0){
						continue;
					}
					
					String bigQuestionType = qu.optString("type");
					
					AppLog.d("------------------试卷大题型", ""+bigQuestionType);
					
					
					// The three branches below match getLibPaper's: one Subject per question, per
					// answer slot, or per child question.
					if(bigQuestionType.equals("1")||bigQuestionType.equals("2")||
							bigQuestionType.equals("3")||bigQuestionType.equals("4")||
							bigQuestionType.equals("5")){//type==1~5 大题最外层只有questionList数据，每题带answerSlotList
					
						for(int j=0;j<questionList.length();j++){//从大题的questionList中获取每题的数据
						Subject subject = new Subject();
						JSONObject bigQuestionSubject = questionList.getJSONObject(j);
						
						subject.setId(bigQuestionSubject.optInt("id"));
						subject.setContent(bigQuestionSubject.optString("content"));
						subject.setAudioUrl(bigQuestionSubject.optString("audioUrl"));
						subject.setRank(bigQuestionSubject.optInt("rank"));
						// examTopicId stays 0 when absent; there is no fallback to the question
						// type here.
						subject.setExamTopicId(bigQuestionSubject.optInt("examTopicId"));
						subject.setCollected(bigQuestionSubject.optBoolean("collected"));
						subject.setScore(StringUtils.cleanDecimalZero(bigQuestionSubject.optDouble("score")));
						subject.setType(bigQuestionSubject.optString("type"));
						subject.setExamTopicQuestionId(bigQuestionSubject.optInt("examTopicQuestionId"));
						subject.setRight(bigQuestionSubject.optBoolean("isRight"));
						subject.setAnalysis(bigQuestionSubject.optString("analysis"));
						subject.setVideoUrl(bigQuestionSubject.optString("videoUrl"));
						
						JSONArray objAnswerSoltList = bigQuestionSubject.getJSONObject("answerSlotList").getJSONArray("list");
						if (objAnswerSoltList.length()>0) {
							List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();//每道大题的小题
							for(int t = 0;t<objAnswerSoltList.length();t++){
								AnswerSlot answerSlot = new AnswerSlot();
								JSONObject bigQuestionanswerSol = objAnswerSoltList.getJSONObject(t);
								answerSlot.setId(bigQuestionanswerSol.optString("id"));
								answerSlot.setRank(bigQuestionanswerSol.optInt("rank"));
								answerSlot.setObjectiveAnswer(bigQuestionanswerSol.optString("objectiveAnswer"));
								answerSlot.setStuObjectiveAnswer(bigQuestionanswerSol.optString("stuObjectiveAnswer"));
								answerSlot.setRight(bigQuestionanswerSol.optBoolean("isRight"));
								answerSlot.setQuestionId(bigQuestionanswerSol.optInt("questionId"));
								answerSlot.setSubjectiveAnswer(bigQuestionanswerSol.optString("subjectiveAnswer"));
								answerSlot.setStuSubjectiveAnswer(bigQuestionanswerSol.optString("stuSubjectiveAnswer"));
								answerSlot.setQuestionType(bigQuestionanswerSol.optInt("questionType"));
								JSONArray objOptionList = bigQuestionanswerSol.getJSONObject("optionList").getJSONArray("list");
								List<Option> optionlist = new ArrayList<Option>();//选项数据
								if (objOptionList.length()!=0) {
									for (int a=0;a<objOptionList.length();a++) {
										Option option = new Option();
										JSONObject conJsonObject = objOptionList.getJSONObject(a);
										option.setId(conJsonObject.optString("id"));
										option.setContent(conJsonObject.optString("content"));
										option.setRank(conJsonObject.optInt("rank"));
										option.setAnswerSoltId(conJsonObject.optInt("answerSoltId"));
										optionlist.add(option);	
									}
								}else {
									// An empty option array is stored as null in this branch.
									optionlist = null;
								}
							
								answerSlot.setOptionList(optionlist);
								answerSlotList.add(answerSlot);
							}
							subject.setAnswerSlotList(answerSlotList);
						}
						subjectList.add(subject);
						}
					}else if(bigQuestionType.equals("6")){//type==6 | 每个answerSlot拆成一道小题
						for (int j=0;j<questionList.length();j++) {
							JSONObject bigQuestionSubject = questionList.getJSONObject(j);
							JSONObject bigQuestionAnswerSlotList = bigQuestionSubject.getJSONObject("answerSlotList");
							JSONArray answerSlots = bigQuestionAnswerSlotList.getJSONArray("list");
							if(answerSlots.length()>0){
								// Overwritten per question, so it ends as the slot count of the
								// last question with slots.
								bigQuestion.setChildQuesitonCount(answerSlots.length());
								for (int k = 0 ;k<answerSlots.length();k++) {
									Subject subject = new Subject();
									subject.setId(bigQuestionSubject.optInt("id"));
									subject.setContent(bigQuestionSubject.optString("content"));
									subject.setAudioUrl(bigQuestionSubject.optString("audioUrl"));
									subject.setRank(bigQuestionSubject.optInt("rank"));
									subject.setExamTopicId(bigQuestionSubject.optInt("examTopicId"));
									subject.setCollected(bigQuestionSubject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(bigQuestionSubject.optDouble("score")));
									subject.setType(bigQuestionSubject.optString("type"));
									subject.setExamTopicQuestionId(bigQuestionSubject.optInt("examTopicQuestionId"));
									subject.setRight(bigQuestionSubject.optBoolean("isRight"));
									subject.setAnalysis(bigQuestionSubject.optString("analysis"));
									subject.setVideoUrl(bigQuestionSubject.optString("videoUrl"));
									
									AnswerSlot answerSlot = new AnswerSlot();
									
									JSONObject qujh = answerSlots.getJSONObject(k);
									answerSlot.setId(qujh.optString("id"));
									answerSlot.setRank(qujh.optInt("rank"));
									answerSlot.setObjectiveAnswer(qujh.optString("objectiveAnswer"));
									answerSlot.setStuObjectiveAnswer(qujh.optString("stuObjectiveAnswer"));
									answerSlot.setQuestionId(qujh.optInt("questionId"));
									answerSlot.setRight(qujh.optBoolean("isRight"));
									answerSlot.setSubjectiveAnswer(qujh.optString("subjectiveAnswer"));
									answerSlot.setStuSubjectiveAnswer(qujh.optString("stuSubjectiveAnswer"));
									answerSlot.setQuestionType(qujh.optInt("questionType"));
									answerSlot.setAnalysis(qujh.optString("analysis"));

									JSONObject qudd = qujh.getJSONObject("optionList");//多个选项数据
									JSONArray optionArray = qudd.getJSONArray("list");
									List<Option> optionlist = new ArrayList<Option>();
									
									for (int o =0; o<optionArray.length();o++) {
										Option option = new Option();
										JSONObject optionObj = optionArray.getJSONObject(o);
										option.setId(optionObj.optString("id"));
										option.setContent(optionObj.optString("content"));
										option.setRank(optionObj.optInt("rank"));
										option.setAnswerSoltId(optionObj.optInt("answerSoltId"));
										optionlist.add(option);
									}
									answerSlot.setOptionList(optionlist);
									subject.setAnswerSlot(answerSlot);
									
									// With 3 slots the flags run first, neither, last; a lone slot
									// is marked first only.
									if (k==0) {//标记同一大题下的第一题和最后一题
										subject.setFrist(true);
										subject.setLast(false);
									}else if(k==answerSlots.length()-1){
										subject.setLast(true);
										subject.setFrist(false);
									}else {
										subject.setLast(false);
										subject.setFrist(false);
									}
										subjectList.add(subject);
								}
							}
						}
					}else if(bigQuestionType.equals("7")){ //type==7 | 每道题带childQuestionList
				for (int j = 0; j< questionList.length();j++) {
							JSONObject questionList2 = questionList.getJSONObject(j);
							JSONObject jsonChildList = questionList2.getJSONObject("childQuestionList");
							JSONArray childQuestionList = jsonChildList.getJSONArray("list");
							if (childQuestionList.length()>0) {
								bigQuestion.setChildQuesitonCount(childQuestionList.length());
								for (int j1=0;j1<childQuestionList.length();j1++) {
									Subject subject = new Subject();
									subject.setId(questionList2.optInt("id"));
									subject.setContent(questionList2.optString("content"));
									subject.setAudioUrl(questionList2.optString("audioUrl"));
									subject.setRank(questionList2.optInt("rank"));
									subject.setExamTopicId(questionList2.optInt("examTopicId"));
									subject.setCollected(questionList2.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionList2.optDouble("score")));
									subject.setType(questionList2.optString("type"));
									subject.setExamTopicQuestionId(questionList2.optInt("examTopicQuestionId"));
									subject.setRight(questionList2.optBoolean("isRight"));
									subject.setAnalysis(questionList2.optString("analysis"));
									subject.setVideoUrl(questionList2.optString("videoUrl"));
									
									ChildQuestion childQuestion = new ChildQuestion();
									JSONObject qujh = childQuestionList.getJSONObject(j1);
									
									childQuestion.setParentQuestionId(qujh.optInt("parentQuestionId"));
									childQuestion.setCollected(qujh.optBoolean("collected"));
									childQuestion.setScore(StringUtils.cleanDecimalZero(qujh.optDouble("score")));
									childQuestion.setAnalysis(qujh.optString("analysis"));
									childQuestion.setVideoUrl(qujh.optString("videoUrl"));
									childQuestion.setType(qujh.optString("type"));
									childQuestion.setContent(qujh.optString("content"));
									childQuestion.setId(qujh.optInt("id"));
									childQuestion.setAudioUrl(qujh.optString("audioUrl"));
									childQuestion.setExamTopicId(qujh.optInt("examTopicId"));
									childQuestion.setRank(qujh.optInt("rank"));
									childQuestion.setExamTopicQuestionId(qujh.optInt("examTopicQuestionId"));
									childQuestion.setRight(qujh.optBoolean("isRight"));
									
									JSONObject answerSlotObj = qujh.getJSONObject("answerSlotList");
									JSONArray answerSlots = answerSlotObj.getJSONArray("list");
									// A child with no answer slots still yields a Subject, but no
									// ChildQuestion is attached.
									if(answerSlots.length()>0){
										List<AnswerSlot> answerSlotList= new ArrayList<AnswerSlot>();
										for (int o = 0; o < answerSlots.length(); o++) {//每个小题的答案
											AnswerSlot answerSlot = new AnswerSlot();
											JSONObject objAnswerSoltObj = answerSlots.getJSONObject(o);
											answerSlot.setId(objAnswerSoltObj.optString("id"));
											answerSlot.setRank(objAnswerSoltObj.optInt("rank"));
											answerSlot.setObjectiveAnswer(objAnswerSoltObj.optString("objectiveAnswer"));
											answerSlot.setStuObjectiveAnswer(objAnswerSoltObj.optString("stuObjectiveAnswer"));
											answerSlot.setQuestionId(objAnswerSoltObj.optInt("questionId"));
											answerSlot.setRight(objAnswerSoltObj.optBoolean("isRight"));
											answerSlot.setSubjectiveAnswer(objAnswerSoltObj.optString("subjectiveAnswer"));
											answerSlot.setStuSubjectiveAnswer(objAnswerSoltObj.optString("stuSubjectiveAnswer"));
											answerSlot.setQuestionType(objAnswerSoltObj.optInt("questionType"));

											JSONObject qudd = objAnswerSoltObj.getJSONObject("optionList");
											JSONArray optionArray = qudd.getJSONArray("list");
											List<Option> optionlist = new ArrayList<Option>();
										
											if (optionArray.length()!=0) {
											
											for (int o2 =0; o2<optionArray.length();o2++) {
												Option option = new Option();
												JSONObject optionObj = optionArray.getJSONObject(o2);
												option.setId(optionObj.optString("id"));
												option.setContent(optionObj.optString("content"));
												option.setRank(optionObj.optInt("rank"));
												option.setAnswerSoltId(optionObj.optInt("answerSoltId"));
												optionlist.add(option);
											}
										}else {
											optionlist = null;
										}
											answerSlot.setOptionList(optionlist);
											answerSlotList.add(answerSlot);
									
										}
										childQuestion.setAnswerList(answerSlotList);
										subject.setChildQuestion(childQuestion);
								
									}
									if (j1==0) {
										subject.setFrist(true);
										subject.setLast(false);
									}else if (j1==childQuestionList.length()-1) {
										subject.setLast(true);
										subject.setFrist(false);
									}else {
										subject.setLast(false);
										subject.setFrist(false);
									}
									subjectList.add(subject);
								
							}
							
						}
					}
				}
					bigQuestions.add(bigQuestion);
				}
				
				examPaper2.setBigQuestionList(bigQuestions);//把题目数据附加到试卷的对象中
			
				
				
				// Subject count and list are set only when something was produced.
				int sNum2 = subjectList.size();
				if(sNum2>0){
					examPaper2.setAllQuestionCount(sNum2);
					examPaper2.setSubjectList(subjectList);
				}
				
				
			}else {
				String message = root.optString("message");
				examPaper2.setMessage(message);
			}

		} catch (JSONException e) {
			// Only JSONException is handled. Other runtime exceptions reach the caller, and
			// partial data stays with success false.
			e.printStackTrace();
			examPaper2.setSuccess(false);
		}
		
		

		return examPaper2;
	}

	

	
	/**
	 * Builds a TestPaper from only the single-choice (type 1), multiple-choice (2) and judgment
	 * (3) sections; other types are read for their type and then ignored. A question is kept only
	 * when it is plain text throughout: no audio, every content, analysis and option part of type
	 * text, and at least one answer slot and option. A missing required field throws to the
	 * caller. The exception is a missing analysis object, which only drops that question.
	 */
	public static TestPaper CourseTestInfoJson(String result) throws Exception{
		JSONObject json = new JSONObject(result);
		JSONObject result_json = json.getJSONObject("result");//获得result
		if(result_json == null)return null;
		String resultId = result_json.getString("id");//获得当前试卷的resultId
		JSONObject topicQuestions = result_json.getJSONObject("topicQuestions");
		JSONArray list = topicQuestions.getJSONArray("list");//获得topicQuestions里的type和name
		TestPaper mTestPaper = new TestPaper();
		mTestPaper.setResultId(resultId);
		SingleExercisesContent mSingleExercisesContent = new SingleExercisesContent();
		MultipleExercisesContent mMultipleExercisesContent = new MultipleExercisesContent();
		JudgeExercisesContent mJudgeExercisesContent = new JudgeExercisesContent();
		
		// All sections of the same type append to one shared list. Two single-choice sections
		// therefore end up as one list, named after the later section.
		LinkedList<ExercisesContent> listSingle = new LinkedList<ExercisesContent>();
		LinkedList<ExercisesContent> listMuliple = new LinkedList<ExercisesContent>();
		LinkedList<ExercisesContent> listJudge = new LinkedList<ExercisesContent>();
		
		/** 每道题 */
		ExercisesContent mExercisesContent;
		/** 每道题 判断是否有非文本类型*/
		Boolean isText = true;

		
		// These are declared outside the loops and reassigned per question only once the question
		// reaches its first answer slot. They are read only when isText is still true.
		String answer = null;//答案 ABCD
		LinkedHashMap<String, String> option = null;//每道题的选项
		
		/** 大题名称 */
		String name;
		
		for (int i = 0; i < list.length(); i++) 
		{
			System.out.println("-------------------->"+i);
			JSONObject jsonObject = list.getJSONObject(i);
			String type = jsonObject.getString("type");
			System.out.println("asdasdasdasd======"+type);
			/**单选，多选，判断*/
			if(type.equals("1")||type.equals("2")||type.equals("3"))
			{
				name = jsonObject.getString("name");
				JSONObject questionList = jsonObject.getJSONObject("questionList");
				JSONArray listchild = questionList.getJSONArray("list");
				
				for (int j = 0; j < listchild.length(); j++) 
				{
					// isText restarts as true for each question, and any non-text finding below
					// clears it. It is checked once, after all parts are read.
					isText = true;
					StringBuffer stringBuffer = new StringBuffer();
					StringBuffer analysisBuffer = new StringBuffer();
					mExercisesContent = new ExercisesContent();
					
					JSONObject jsonObject2 = listchild.getJSONObject(j);
					//下面可判断试题是否有声音
					String score = jsonObject2.getString("score");
					System.out.println("------------"+jsonObject2.getString("audioName"));
					// getString throws when audioName is absent, which aborts the whole parse. Any
					// value other than the text "null" (what getString gives for JSON null) marks
					// the question as non-text.
					if (jsonObject2.getString("audioName")!=null&&!jsonObject2.getString("audioName").equals("null")) {
						isText = false;
						System.out.println("asdasdasdasdasd");
					}
					//获得试题的文本内容
					JSONObject content = jsonObject2.getJSONObject("content");
					JSONArray listChid = content.getJSONArray("list");
					
					// Text parts are joined with a newline between them and none after the last,
					// so parts A, B, C become "A\nB\nC". Non-text parts are left out of the text
					// and clear isText.
					for (int k = 0; k < listChid.length(); k++) 
					{
						JSONObject jsonObject3 = listChid.getJSONObject(k);
						if (jsonObject3.getString("type").equals("text")) 
						{
							String content2 = jsonObject3.getString("content");
							if(listChid.length()-1 == k)
							{
								stringBuffer.append(content2);
							}
							else if(listChid.length()==1)
							{
								stringBuffer.append(content2);
								stringBuffer.append(content2+"\n");
							}
							else
							{
								stringBuffer.append(content2+"\n");
							}
						}
						else
						{
							isText = false;
						}
						
					}
					// getJSONObject throws rather than returning null. A missing analysis
					// therefore takes the catch, and continue skips the question before it is
					// added to any list.
					JSONObject analysis;
					try {
						analysis = jsonObject2.getJSONObject("analysis");
					} catch (Exception e) {
						isText = false;
						continue;
					}
					JSONArray list5 = null;
					if(analysis == null){
						isText = false;
						continue;
					}else {
					
					 list5 = analysis.getJSONArray("list");
					}
					// An empty analysis list is stored as a single space instead of "".
					if (list5==null||list5.length()==0) {
						analysisBuffer.append(" ");
					}else {
						
					// Same join rule as the question text: newline-separated, no newline at the
					// end.
					for (int k = 0; k < list5.length(); k++) 
					{
						JSONObject jsonObject3 = list5.getJSONObject(k);
						if (jsonObject3.getString("type").equals("text")) 
						{
							String content2 = jsonObject3.getString("content");
							if(list5.length()-1 == k)
							{
								analysisBuffer.append(content2);
							}
							else if(list5.length()==1)
							{
								analysisBuffer.append(content2);
								analysisBuffer.append(content2+"\n");
							}
							else
							{
								analysisBuffer.append(content2+"\n");
							}
						}
						else
						{
							isText = false;
						}
						
					}
				}
					JSONObject answerSlotList = jsonObject2.getJSONObject("answerSlotList");
					JSONArray slotList = answerSlotList.getJSONArray("list");
					if (slotList==null||slotList.length()==0) {
						isText = false;
					}else {
					
					System.out.println("_________~~~~"+stringBuffer);
					System.out.println("_________~~~~"+slotList);
					// Only the first answer slot is read. Its objectiveAnswer becomes the
					// question's answer, and its options become the choices.
					JSONObject firstSlot = slotList.getJSONObject(0);
					answer = firstSlot.getString("objectiveAnswer");
					JSONObject optionList = firstSlot.getJSONObject("optionList");
					JSONArray optionSlot = optionList.getJSONArray("list");
					// A LinkedHashMap keyed by each option's rank string keeps the options in
					// server order.
					option = new LinkedHashMap<String, String>();
					if (optionSlot==null||optionSlot.length()==0) {
						isText = false;
					}else{
					
					int optionCount = optionSlot.length();
					for (int m = 0; m < optionCount; m++) {//选项文本数据
						JSONObject jsonObject3 = optionSlot.getJSONObject(m);
						JSONObject content2 = jsonObject3.getJSONObject("content");
						String rank = jsonObject3.getString("rank");
						JSONArray list2 = content2.getJSONArray("list");
						
						StringBuffer optionBuffer =new StringBuffer();
						// The map entry is rewritten after every text part with the text joined so
						// far, so the last put holds the full option text. For example, rank 1
						// with parts x and y is put as "x\n" and then replaced by "x\ny". An
						// option whose parts are all non-text gets no entry and clears isText.
						for (int j2 = 0; j2 < list2.length(); j2++) {
							JSONObject jsonObject4 = list2.getJSONObject(j2);
							if (jsonObject4.getString("type").equals("text")) {
								String content3 = jsonObject4.getString("content");
								if(list2.length()-1 == j2)
								{
									optionBuffer.append(content3);
								}
								else if(list2.length()==1)
								{
									optionBuffer.append(content3);
									optionBuffer.append(content3+"\n");
								}
								else
								{
									optionBuffer.append(content3+"\n");
								}
								
								optionBuffer.toString();
								option.put(rank, optionBuffer.toString());
								System.out.println("_______________________"+optionBuffer.toString());
							}
							else
							{
								isText = false;
							}
							
						}
					}
					}
				}
					// The three branches differ only in which list the finished question joins.
					if(isText==true)
					{
					if (type.equals("1")) 
					{
						mExercisesContent.setScore(score);
						mExercisesContent.setQuestionContent(stringBuffer.toString());
						mExercisesContent.setAnalysis(analysisBuffer.toString());
						mExercisesContent.setOptionContent(option);
						mExercisesContent.setAnswer(answer);
						listSingle.add(mExercisesContent);
						
					}
					else if (type.equals("2")) {
						mExercisesContent.setScore(score);
						mExercisesContent.setQuestionContent(stringBuffer.toString());
						mExercisesContent.setAnalysis(analysisBuffer.toString());
						mExercisesContent.setOptionContent(option);
						mExercisesContent.setAnswer(answer);
						listMuliple.add(mExercisesContent);
						
					}
					else if(type.equals("3"))
					{
						mExercisesContent.setScore(score);
						mExercisesContent.setQuestionContent(stringBuffer.toString());
						mExercisesContent.setAnalysis(analysisBuffer.toString());
						mExercisesContent.setOptionContent(option);
						mExercisesContent.setAnswer(answer);
						listJudge.add(mExercisesContent);
					}
				}
			}
			
			// Runs once per section, after its questions. The TestPaper entry for that type is
			// therefore set even when none of its questions survived the text checks.
			if(type.equals("1"))//单选
			{
				mSingleExercisesContent.setExercisesContentList(listSingle);
				mSingleExercisesContent.setName(name);
				mTestPaper.setSingleList(mSingleExercisesContent);
			}
			else if(type.equals("2"))//多选
			{
				mMultipleExercisesContent.setExercisesContentList(listMuliple);
				mMultipleExercisesContent.setName(name);
				mTestPaper.setMultipleList(mMultipleExercisesContent);
			}
			
			else if(type.equals("3"))//判断
			{
				mJudgeExercisesContent.setExercisesContentList(listJudge);
				mJudgeExercisesContent.setName(name);
				mTestPaper.setJudgeList(mJudgeExercisesContent);
			}
			}
		}
		return mTestPaper;
	}
	
	
	
	/**
	 * Never returns null. On any failure it returns the AnswerResult with whatever was set before
	 * the exception. The totals are set first, so a missing questionTypeStatistics still leaves
	 * totalScore, scored, isMarked and recordId filled. The per-type sums stay raw doubles, NaN
	 * when absent, while the two totals go through cleanDecimalZero.
	 */
	public static AnswerResult answerResult(String result){
		AnswerResult message = new AnswerResult();
		try {
			JSONObject json = new JSONObject(result);
			message.totalScore = StringUtils.cleanDecimalZero(json.optDouble("totalScore"));
			message.scored = StringUtils.cleanDecimalZero(json.optDouble("scored"));
			message.isMarked = json.optBoolean("isMarked");
			message.recordId = json.optInt("recordId");
			JSONObject jsonQuestionTypeStatistics = json.getJSONObject("questionTypeStatistics");
			JSONArray jsonArray = jsonQuestionTypeStatistics.getJSONArray("list");
			List<QuestionTypeStatistics> questionTypeStatisticses = new ArrayList<QuestionTypeStatistics>();
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonQuestionTypeStatistic = jsonArray.getJSONObject(i);
				QuestionTypeStatistics temp = new QuestionTypeStatistics();
				temp.questionTypeName = jsonQuestionTypeStatistic.optString("questionTypeName");
				temp.totalQuestionNum = jsonQuestionTypeStatistic.optInt("totalQuestionNum");
				temp.questionTypeId = jsonQuestionTypeStatistic.optInt("questionTypeId");
				temp.sumCorrectScore = jsonQuestionTypeStatistic.optDouble("sumCorrectScore");
				temp.sumScore = jsonQuestionTypeStatistic.optDouble("sumScore");
				temp.correctQuestionNum = jsonQuestionTypeStatistic.optInt("correctQuestionNum");
				questionTypeStatisticses.add(temp);
			}
			message.questionTypeStatisticses = questionTypeStatisticses;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	//group-----------------------------------------------------------------------
	//获取布置作业列表，按天分组
	public static List<GroupHomework> getHomeworkList(String json, long lastBasis){
		// Produces one flat list for a sectioned view. Each day starts with a header row (type 0),
		// followed by one member row (type 1) per homework created that day, including the one
		// that opened the group. With creation days 5, 5, 6 the list is: header(5), member,
		// member, header(6), member. Only consecutive items are grouped, so days 5, 6, 5 give
		// three headers. Any exception returns the rows built so far.
		List<GroupHomework> groupHomeworks = new ArrayList<GroupHomework>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject list = jsonObject.optJSONObject("list");
			JSONArray jsonArray = list.getJSONArray("list");
			if(jsonArray.length()>0){
				int i = 0;
				while (jsonArray.length() != i) {
					GroupHomework groupHomework = new GroupHomework();
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					JSONObject createTime = jsonObject2.optJSONObject("createTime");
					if (createTime != null) {
						long time = createTime.getLong("time");
						// Integer division by 86400000 (milliseconds per day) gives a day index
						// counted from the epoch in UTC. For example, 172800000 gives 2 and
						// 86399999 gives 0.
						long mBasis = time / 86400000L;
						groupHomework.setTotalCount(jsonObject.optInt("totalCount"));
						groupHomework.setType(0);//分组头的标志符
						groupHomework.setTime(time);
						groupHomework.setGroupBasis(mBasis);//groupBasis为按天计算的时间基准
						groupHomework.setSuccess(jsonObject.optBoolean("success"));
						// A header whose day equals lastBasis is left out, and its member rows
						// follow with no new header. lastBasis then becomes -1, so at most one
						// header is dropped per call.
						if(lastBasis!=(groupHomework.getGroupBasis())){
							groupHomeworks.add(groupHomework);
						}else {
							lastBasis=-1;
						}
						//添加同一天的其他成员，遇到不同天时停下由外层循环开新组
						for (; i < jsonArray.length(); i++) {
							JSONObject jsonOtherMember = (JSONObject) jsonArray.opt(i);
							JSONObject member = jsonOtherMember.optJSONObject("createTime");
							if (member != null) {
								long mOtherBasis = member.getLong("time") / 86400000L;
								if(mBasis != mOtherBasis){
									break;
								}
								GroupHomework groupHomework2 = new GroupHomework();
								// totalCount and success come from the response root and are
								// copied into every row.
								groupHomework2.setTotalCount(jsonObject.optInt("totalCount"));
								groupHomework2.setType(1);//组内成员的标志符
								groupHomework2.setId(jsonOtherMember.optInt("id"));
								JSONObject createTime2 = jsonOtherMember.optJSONObject("createTime");
								if (createTime2 != null) {
									groupHomework2.setTime(createTime2.getLong("time"));
								}
								groupHomework2.setGroupBasis(mOtherBasis);
								groupHomework2.setGroupId(jsonOtherMember.optInt("groupId"));
								groupHomework2.setPublisherId(jsonOtherMember.optInt("publisherId"));
								groupHomework2.setAccountId(jsonOtherMember.optInt("accountId"));
								groupHomework2.setTitle(jsonOtherMember.optString("title"));
								JSONObject publishTime = jsonOtherMember.optJSONObject("publishTime");
								if (publishTime != null) {
									groupHomework2.setPublishTime(publishTime.getLong("time"));
								}
								groupHomework2.setPublisherName(jsonOtherMember.optString("publisherName"));
								groupHomework2.setStatus(jsonOtherMember.optInt("status"));
								groupHomework2.setWorkId(jsonOtherMember.optInt("workId"));
								groupHomework2.setSuccess(jsonObject.optBoolean("success"));
								groupHomeworks.add(groupHomework2);
							}
						}
						continue;
					}
					// Reached only for an item without createTime at the start of a group; that
					// item produces no rows.
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	return groupHomeworks;
	}
	
	//获取作业详情
	public static HomeworkDetail getHomeworkDetail(String json){
		// The record's id comes from the root, while workId comes from the result object's id, so
		// the two hold different server fields. A missing result makes the first homeworkInfoDTO
		// access throw, and the catch returns the object with only success and id set. createTime
		// uses optLong and falls back to 0. publishTime uses getLong, so a publishTime object
		// without time stops the remaining fields from being filled.
		HomeworkDetail mHomeworkDetail = new HomeworkDetail();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject homeworkInfoDTO = jsonObject.optJSONObject("result");
			
			mHomeworkDetail.setSuccess(jsonObject.optBoolean("success"));
			mHomeworkDetail.setId(jsonObject.optInt("id"));
			
			mHomeworkDetail.setAnswerContent(homeworkInfoDTO.optString("answerContent"));
			JSONObject createTime = homeworkInfoDTO.optJSONObject("createTime");
			if (createTime != null) {
				mHomeworkDetail.setTime(createTime.optLong("time"));
			}
			mHomeworkDetail.setPublisherId(homeworkInfoDTO.optInt("publisherId"));
			mHomeworkDetail.setAccountId(homeworkInfoDTO.optInt("accountId"));
			mHomeworkDetail.setAnswerIds(homeworkInfoDTO.optInt("answerIds"));
			JSONObject publishTime = homeworkInfoDTO.optJSONObject("publishTime");
			if (publishTime != null) {
				mHomeworkDetail.setPublishTime(publishTime.getLong("time"));
			}
			mHomeworkDetail.setStatus(homeworkInfoDTO.optInt("status"));
			mHomeworkDetail.setCategoryId(homeworkInfoDTO.optInt("categoryId"));
			
			mHomeworkDetail.setIconUrl(homeworkInfoDTO.optString("iconUrl"));
			
			mHomeworkDetail.setScore(homeworkInfoDTO.optString("score"));
			mHomeworkDetail.setContent(homeworkInfoDTO.optString("content"));
			mHomeworkDetail.setWorkId(homeworkInfoDTO.optInt("id"));
			mHomeworkDetail.setMass(homeworkInfoDTO.optBoolean("mass"));
			mHomeworkDetail.setGroupId(homeworkInfoDTO.optInt("groupId"));
			mHomeworkDetail.setCategoryName(homeworkInfoDTO.optString("categoryName"));
			mHomeworkDetail.setWorkAnswerStatus(homeworkInfoDTO.optInt("workAnswerStatus"));
			mHomeworkDetail.setTitle(homeworkInfoDTO.optString("title"));
			mHomeworkDetail.setWorkAnswerId(homeworkInfoDTO.optInt("workAnswerId"));
			mHomeworkDetail.setPublisherName(homeworkInfoDTO.optString("publisherName"));
			mHomeworkDetail.setComment(homeworkInfoDTO.optString("comment"));
			
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	return mHomeworkDetail;
	}
	
	//获取作业内容列表
	    public static List<HomeworkContentItem> getHomeworkContentList(String json){
        // Accepts two response shapes: an array under homeworkContentList, or otherwise one under
        // result. With neither, or with an empty array, an empty list is returned. An item's kind
        // is taken from inputType when present, otherwise from type. The shared content field is
        // read according to that kind.
        List<HomeworkContentItem> homeworkContentList = new ArrayList<HomeworkContentItem>();
        try {
          JSONObject homeworkResponseDTO = new JSONObject(json);
          JSONArray jObj=null;
          if(homeworkResponseDTO.has("homeworkContentList")){
            jObj = homeworkResponseDTO.getJSONArray("homeworkContentList");
          }else if(homeworkResponseDTO.has("result")){
            jObj = homeworkResponseDTO.getJSONArray("result");
          }
          if(jObj != null && jObj.length() > 0){
            for (int i = 0; i < jObj.length(); i++) {
              HomeworkContentItem content = new HomeworkContentItem();
              // An element that is not an object throws ClassCastException. The catch then returns
              // the items built so far.
              JSONObject contentJson = (JSONObject)jObj.opt(i);
              
                 
              if(contentJson.has("inputType")){
                  content.setInputType(contentJson.optInt("inputType"));
              }else if(contentJson.has("type")){
                  content.setInputType(contentJson.optInt("type"));
              }
          
              
              // For kind 3, optInt converts a numeric content string into the exam paper id, while
              // kind 4 keeps the course id as a string. Only kinds 1 and 2 set submitState to 2.
              // An unknown kind is still added to the list, with no content copied.
              switch (content.getInputType()) {
                case 0:  // 文本
                  content.setInputContent(contentJson.optString("content"));
                  break;
                case 1://  照片
                  content.setPicUrlForServer(contentJson.optString("content"));
                  content.setSubmitState(2);
                  break;
                case 2://  语音
                  content.setVoiceUrlForServer(contentJson.optString("content"));
                  content.setVoiceTime(contentJson.optInt("voiceTime"));
                  content.setSubmitState(2);
                  break;
                case 3://测验
                  content.setExamPagerId(contentJson.optInt("content"));
                  content.setExamPaperType(contentJson.optInt("examPaperType"));
                  content.setExamPaperName(contentJson.optString("examPaperName"));
                  break;
                case 4://课程
                  content.setCourseId(contentJson.optString("content"));
                  content.setCoursePhotoUrl(contentJson.optString("coursePhotoUrl"));
                  break;
                default:
                  break;
              }
              homeworkContentList.add(content);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return homeworkContentList;
      }
	
	//获取回复完成情况列表
	public static List<StudentFinishCondition> getFinishConditionList(String json){
		// Rows come from list.list, and totalCount and success from the root are copied into every
		// row. Any failure returns the rows parsed so far. A missing list object makes
		// optJSONObject return null, and the first access throws, which gives an empty list.
		List<StudentFinishCondition> lisFinishConditions = new ArrayList<StudentFinishCondition>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject object = jsonObject.optJSONObject("list");
			JSONArray jsonArray = object.getJSONArray("list");
			if (jsonArray.length()>0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject studentWorkStateDTO =(JSONObject) jsonArray.opt(i);
					StudentFinishCondition condition = new StudentFinishCondition();
					condition.setTotalCount(jsonObject.optInt("totalCount"));
					JSONObject createTime = studentWorkStateDTO.optJSONObject("createTime");
					if (createTime != null) {
						// getLong throws when createTime has no time value, and the catch then
						// drops this row and every later one. An absent createTime object just
						// leaves the time unset. remindTime below follows the same rule.
						condition.setTime(createTime.getLong("time"));
					}
					condition.setPublisherId(studentWorkStateDTO.optInt("publisherId"));
					condition.setAccountId(studentWorkStateDTO.optInt("accountId"));
					condition.setStatus(studentWorkStateDTO.optInt("status"));
					condition.setIconUrl(studentWorkStateDTO.optString("iconUrl"));
					condition.setRemind(studentWorkStateDTO.optBoolean("remind"));
					condition.setContent(studentWorkStateDTO.optString("content"));
					condition.setId(studentWorkStateDTO.optInt("id"));
					condition.setGroupId(studentWorkStateDTO.optInt("groupId"));
					condition.setTitle(studentWorkStateDTO.optString("title"));
					condition.setAnswerName(studentWorkStateDTO.optString("answerName"));
					JSONObject remindTime = studentWorkStateDTO.optJSONObject("remindTime");
					if (remindTime != null) {
						condition.setRemindTime(remindTime.getLong("time"));
					}
					condition.setPublisherName(studentWorkStateDTO.optString("publisherName"));
					condition.setAnswerId(studentWorkStateDTO.optInt("answerId"));
					condition.setWorkId(studentWorkStateDTO.optInt("workId"));
					condition.setSuccess(jsonObject.optBoolean("success"));
					lisFinishConditions.add(condition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return lisFinishConditions;
	}
}
