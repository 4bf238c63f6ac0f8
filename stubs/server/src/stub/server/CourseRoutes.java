// Stand-in for the app's servers: the endpoints of course detail, questions and answers, ratings and my learning (see StubServer).
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import stub.server.StubServer.Request;
import stub.server.StubServer.Response;

/**
 * The course catalogue is seed-courses.json (courses, papers, enrolments, boughtPapers; a course, paper or category of a
 * school other than the app's names it by orgId); what this area keeps beside it
 * is seed-course-detail.json: favourites (username -> [{itemType, itemId, time}]; itemType 1 course, 5 live course,
 * 4 paper), questions (the Q&A threads of courses and papers, each with its replies), evaluations (course id -> the
 * ratings), evaluationItems (what a rating scores), studyRecords (username -> [{courseId, lessonId, time, seconds}]; a
 * played lesson's study time comes from PlayRoutes), schoolOpenCourses (the courses a school opens to its students) and
 * schoolDomains. A course's test lesson and the papers of my courses are ExamRoutes' exam records and question banks.
 * A lesson's kind maps to the lessonType the app reads: video 1, pdf 2, text 5, link 6, test 8.
 */
class CourseRoutes {

	/** The school of this white-label app (UrlHelper.netSchoolId); the catalogue is its, but for what names another orgId. */
	static final long SCHOOL = 33414;
	static final String WWW = "http://www.learnhub.example/";

	static void register() {
		// 课程详情 (JsonParse.CourseInfoJson)
		route("mobile", "/course.do?action=getCourseDetail", r -> {
			JsonObject c = course(r.param("courseId"));
			if (c == null || type(c).equals("live"))
				return Response.json(json("success", false, "isEnable", false, "message", "该课程不存在或已下架"));
			return Response.json(detail(AccountRoutes.user(r), r.param("courseId"), c));
		});
		// 直播课详情 (JsonParse.liveCourseInfoJson)
		route("live", "/ajax/live/app/detail", r -> {
			JsonObject c = course(r.param("liveCourseId"));
			if (c == null || !type(c).equals("live"))
				return Response.json(json("success", false, "message", "直播课不存在"));
			return Response.json(liveDetail(AccountRoutes.user(r), r.param("liveCourseId"), c));
		});
		// 免费报名 (CourseDetailActivity.signUp): a JSONP answer, the app takes the JSON between the brackets
		route("www", "/ajax/course/study/enrollForFreeCourse", r -> {
			JsonObject u = AccountRoutes.user(r), c = course(r.param("id"));
			JsonObject answer;
			if (u == null)
				answer = json("success", false, "message", "请先登录");
			else if (c == null || type(c).equals("live") || price(c) > 0)
				answer = json("success", false, "message", "该课程不能免费报名");
			else {
				enrol(u, r.param("id"));
				answer = json("success", true, "message", "报名成功");
			}
			return Response.text(r.param("jsonp") + "(" + Routes.GSON.toJson(answer) + ")").type("application/javascript;charset=UTF-8");
		});
		// 直播课报名 (CourseDetailActivity.liveCourseSignUP), with the course's password where it has one
		route("www", "/liveCourse.do?action=signUpForLiveCourse", r -> {
			JsonObject u = AccountRoutes.user(r), c = course(r.param("id"));
			if (u == null)
				return Routes.notLogin();
			if (c == null || !type(c).equals("live"))
				return Response.json(json("success", false, "message", "直播课不存在"));
			if (price(c) > 0)
				return Response.json(json("success", false, "message", "该直播课需购买后学习"));
			if (c.has("password") && !c.get("password").getAsString().equals(r.param("password")))
				return Response.json(json("success", false, "pwError", true, "message", "课程密码错误"));
			enrol(u, r.param("id"));
			c.addProperty("students", c.get("students").getAsInt() + 1);
			return Response.json(json("success", true, "message", "报名成功"));
		});

		// 收藏 (CourseUtils.changeCollect, CollectActivity): courses by id, live courses and papers by itemId and itemType
		route("www", "/changeFavorite.do?action=addCourseToFavourite", r -> addFavourite(r, 1, r.param("id")));
		route("www", "/changeFavorite.do?action=saveMyFavorite", r -> addFavourite(r, Integer.parseInt(r.param("itemType")), r.param("itemId")));
		route("www", "/changeFavorite.do?action=deleteCourseFromFavourite", r -> deleteFavourite(r, 1, r.param("id")));
		route("www", "/changeFavorite.do?action=cancelMyFavorite", r -> deleteFavourite(r, Integer.parseInt(r.param("itemType")), r.param("itemId")));
		route("mobile", "/changeFavorite.do?action=deleteAllCourseFromFavourite", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			obj("favourites").add(name(u), new JsonArray());
			return Response.json(json("success", true, "message", "已清空"));
		});
		route("www", "/myFavorite.do?action=listFavoritesOfOrganization", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> items = new ArrayList<>();
			for (JsonElement e : favourites(u)) {
				JsonObject f = e.getAsJsonObject();
				String id = f.get("itemId").getAsString();
				int itemType = f.get("itemType").getAsInt();
				JsonObject item = itemType == 4 ? paper(id) : course(id);
				if (item == null)
					continue;
				JsonObject row = json("id", items.size() + 1, "itemId", f.get("itemId"), "itemType", itemType, "itemTitle", item.get("name"),
						"price", item.get("price"), "photo", "", "color", 0, "totalCount", 0,
						"courseContentsCount", itemType == 4 ? ExamRoutes.questionCount(Integer.parseInt(id)) : item.has("classTimes") ? item.getAsJsonArray("classTimes").size() : lessons(id).size());
				if (itemType == 5) {
					// the status as the screen shows it: 直播中 (colour 1), 未开始 (2) or 已结束 (grey)
					JsonObject first = item.getAsJsonArray("classTimes").get(0).getAsJsonObject();
					boolean over = after(first.get("end").getAsString()), onAir = !over && after(first.get("start").getAsString());
					row.addProperty("liveCourseStatus", over ? "已结束" : onAir ? "直播中" : "未开始");
					row.addProperty("color", over ? 0 : onAir ? 1 : 2);
					row.addProperty("liveCourseClassTime", first.get("start").getAsString());
					row.addProperty("liveType", 1);
				}
				items.add(0, row);
			}
			return Response.json(page(items, r));
		});

		// 问答 (AppContext.getCourseComment / getPaperComment, saveQuestion, saveReply; AllCommentActivity, CommentDetailActivity)
		route("www", "/onlineQA.do?action=getQuestionAndCourseCommentList", r ->
				Response.json(questions(r, q -> !q.get("source").getAsString().equals("exam") && q.get("sourceId").getAsString().equals(r.param("courseId")))));
		route("www", "/onlineQA.do?action=getQuestionList", r ->
				Response.json(questions(r, q -> q.get("source").getAsString().equals("exam") && q.get("sourceId").getAsString().equals(r.param("sourseId")))));
		route("www", "/onlineQA.do?action=saveOnlineQA", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String content = r.param("content"), source = String.valueOf(r.param("source")), sourceId = r.param("sourceId");
			if (content == null || content.trim().isEmpty())
				return Response.json(json("success", false, "message", "内容不能为空"));
			if (source.equals("exam") ? paper(sourceId) == null : course(sourceId) == null)
				return Response.json(json("success", false, "message", "提问的课程不存在"));
			int id = nextId();
			data.getAsJsonArray("questions").add(json("id", id, "source", source, "sourceId", sourceId, "username", name(u),
					"content", content, "time", now(), "replies", new JsonArray()));
			return Response.json(json("success", true, "itemId", id, "dto", json("questionerName", name(u),
					"questionerScreenName", u.get("screenName"), "content", content, "questionerPhoroUrl", u.get("photoUrl"),
					"issueTime", now(), "myQuestion", true, "canResponse", true)));
		});
		route("www", "/onlineQA.do?action=reply", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject q = question(r.param("qaId"));
			String content = r.param("content");
			if (q == null)
				return Response.json(json("success", false, "message", "该提问已删除"));
			if (content == null || content.trim().isEmpty())
				return Response.json(json("success", false, "message", "内容不能为空"));
			q.getAsJsonArray("replies").add(json("id", nextId(), "username", name(u), "content", content, "time", now()));
			JsonArray answers = new JsonArray();
			for (JsonElement e : q.getAsJsonArray("replies")) {
				JsonObject a = e.getAsJsonObject();
				answers.add(json("id", a.get("id"), "answer", a.get("content"), "userName", a.get("username"),
						"screenName", screenName(a.get("username").getAsString()), "answerTime", a.get("time"),
						"canOperate", a.get("username").getAsString().equals(name(u))));
			}
			return Response.json(json("success", true, "dto", json("answerList", Routes.list(answers))));
		});
		route("www", "/onlineQA.do?action=deleteOnlineQA", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject q = question(r.param("qaId"));
			if (q == null || !q.get("username").getAsString().equals(name(u)))
				return Response.json(json("success", false, "message", "只能删除自己的提问"));
			data.getAsJsonArray("questions").remove(q);
			return Response.json(json("success", true));
		});
		route("www", "/onlineQA.do?action=deleteReply", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject q = question(r.param("questionId"));
			if (q != null)
				for (JsonElement e : q.getAsJsonArray("replies"))
					if (e.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
						if (!e.getAsJsonObject().get("username").getAsString().equals(name(u)))
							break;
						q.getAsJsonArray("replies").remove(e);
						return Response.json(json("success", true));
					}
			return Response.json(json("success", false, "message", "只能删除自己的回复"));
		});

		// 课程评价 (AppContext.getCourseEvaluate; ReleaseEvaluateActivity)
		route("www", "/ajax/evaluation/getCourseEvaluationList", r -> {
			JsonArray all = evaluations(r.param("courseId"));
			List<JsonObject> rows = new ArrayList<>();
			int good = 0;
			for (JsonElement e : all) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("score").getAsInt() >= 4)
					good++;
				JsonObject row = json("id", v.get("id"), "objId", r.param("courseId"), "courseName", course(r.param("courseId")).get("name"),
						"accountName", v.get("username"), "accountScreenName", screenName(v.get("username").getAsString()),
						"score", v.get("score"), "contentScore", v.get("score"), "content", v.get("content"), "tickingTime", v.get("time"),
						"isFirstEval", true, "enabled", true);
				if (v.has("second"))
					row.add("secondDTO", json("content", v.getAsJsonObject("second").get("content"), "tickingTime",
							v.getAsJsonObject("second").get("time"), "score", v.get("score"), "isFirstEval", false));
				rows.add(0, row);
			}
			JsonObject answer = page(rows, r);
			answer.addProperty("goodRate", all.size() == 0 ? "暂无" : good * 100 / all.size() + "%");
			answer.addProperty("allEvaluationCnt", all.size());
			answer.addProperty("goodEvaluationCnt", good);
			return Response.json(answer);
		});
		route("www", "/ajax/evaluation/itemList", r -> Response.json(json("success", true, "result", Routes.list(data.getAsJsonArray("evaluationItems")))));
		route("www", "/ajax/evaluation/saveEvaluation", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String courseId = r.param("courseId");
			String content = r.param("content") == null ? "" : URLDecoder.decode(r.param("content"), StandardCharsets.UTF_8).trim();
			if (content.isEmpty())
				return Response.json(json("success", false, "message", "评价内容不能为空"));
			int status = evaluationStatus(u, courseId);
			if (status == 0)
				return Response.json(json("success", false, "message", "学完课程后才能评价"));
			if (status == 3)
				return Response.json(json("success", false, "message", "您已评价过该课程"));
			if (status == 2) {
				evaluationOf(u, courseId).add("second", json("content", content, "time", now()));
				return Response.json(json("success", true));
			}
			int sum = 0, n = 0;
			JsonObject items = new JsonObject();
			if (r.param("itemJson") != null)
				for (JsonElement e : Routes.GSON.fromJson(r.param("itemJson"), JsonObject.class).getAsJsonArray("itemJson"))
					for (String item : e.getAsJsonObject().keySet()) {
						int stars = e.getAsJsonObject().get(item).getAsInt();
						items.addProperty(item, stars);
						sum += stars;
						n++;
					}
			evaluations(courseId).add(json("id", nextId(), "username", name(u), "score", n == 0 ? 5 : Math.round((float) sum / n),
					"items", items, "content", content, "time", now()));
			return Response.json(json("success", true));
		});
		// 全部评价 (WebActivity with UrlHelper.evaluationList): the ratings as a page
		route("www", "/wap/toEvalutionAll", r -> {
			StringBuilder html = new StringBuilder("<html><body><h3>全部评价</h3>");
			for (JsonElement e : evaluations(r.param("courseId")))
				html.append("<p>").append(screenName(e.getAsJsonObject().get("username").getAsString())).append("：")
						.append(e.getAsJsonObject().get("score")).append("星 ").append(e.getAsJsonObject().get("content").getAsString()).append("</p>");
			return Response.text(html.append("</body></html>").toString()).type("text/html;charset=UTF-8");
		});

		// 面授班报名 (CourseDetailActivity: WebActivity pageType 120): the class, and 确认报名 signs the user up while seats are
		// left; the course's address (/wap/course/detail/ID) that the page then links ends the page
		route("www", "/wap/faceClassApply", r -> {
			JsonObject u = AccountRoutes.user(r), c = course(r.param("classId"));
			String id = r.param("classId");
			StringBuilder html = new StringBuilder("<html><body><h3>面授班报名</h3>");
			if (c == null || !type(c).equals("face"))
				html.append("<p>班级不存在</p>");
			else if (u == null)
				html.append("<p>请先登录</p>");
			else {
				html.append("<p>").append(c.get("name").getAsString()).append("</p><p>开课时间：").append(c.get("start").getAsString())
						.append("</p><p>上课地点：").append(c.get("address").getAsString()).append("</p>");
				boolean full = c.get("students").getAsInt() >= 50;
				if ("true".equals(r.param("apply")) && !enrolled(u, id) && price(c) == 0 && !full) {
					enrol(u, id);
					c.addProperty("students", c.get("students").getAsInt() + 1);
				}
				html.append(enrolled(u, id) ? "<p>报名成功</p><p><a href='" + WWW + "wap/course/detail/" + id + "'>返回课程</a></p>"
						: price(c) > 0 ? "<p>该班级需购买后报名</p>" : full ? "<p>人数已满</p>"
						: "<p><a href='" + WWW + "wap/faceClassApply?classId=" + id + "&apply=true'>确认报名</a></p>");
			}
			return Response.text(html.append("</body></html>").toString()).type("text/html;charset=UTF-8");
		});

		// 学习文本、链接课件 (CourseDetailCourseContentListFragment.studyOtherTypesCourseware): counts as studied
		route("www", "/ajax/course/study/studyCourseContentOfTextOrLink", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String[] where = lesson(r.param("id"));
			if (where == null || !enrolled(u, where[0]))
				return Response.json(json("success", false, "message", "请先报名或购买课程"));
			study(u, where[0], r.param("id"), 60);
			return Response.json(json("success", true));
		});
		// 文本课件 (the url of a text lesson, shown by WebActivity)
		route("www", "/wap/courseContent/text", r -> {
			String[] where = lesson(r.param("id"));
			if (where == null)
				return StubServer.notFound();
			JsonObject l = lessonOf(where[0], r.param("id"));
			return Response.text("<html><body><h3>" + l.get("name").getAsString() + "</h3><p>" + l.get("content").getAsString() + "</p></body></html>")
					.type("text/html;charset=UTF-8");
		});
		// 课程测验 (CourseDetailCourseContentListFragment.gotoExamDetail): starts an exam record of the lesson's paper
		route("www", "/myExamAndTest.do?action=beginTest", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String[] where = lesson(r.param("coursecontentId"));
			if (where == null)
				return Response.json(json("success", false, "message", "测验不存在"));
			if (!enrolled(u, where[0]))
				return Response.json(json("success", false, "isNeedBuy", price(course(where[0])) > 0, "message", "请先报名或购买课程"));
			JsonObject l = lessonOf(where[0], r.param("coursecontentId"));
			// an exam record of the lesson's paper (ExamRoutes): the lesson's open one, or a new one
			JsonObject record = null;
			for (JsonObject rec : ExamRoutes.records(u))
				if (l.get("id").equals(rec.get("lessonId")) && !rec.has("submitTime"))
					record = rec;
			if (record == null) {
				record = ExamRoutes.newRecord(u, l.get("paperId").getAsInt(), false);
				record.addProperty("fromType", "课程测验");
				record.add("lessonId", l.get("id"));
			}
			return Response.json(json("success", true, "isExercise", false, "examId", record.get("id"), "courseTestRecordId", record.get("id")));
		});

		// 我的课程: 点播 (CourseDemandFragment), 直播 (CourseLiveFragment), 面授 (CourseFaceFragment), 试卷 (CoursePaperFragment)
		route("www", "/ajax/myCourse/getClickCourseList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			for (String id : mine(u, "video", "package")) {
				JsonObject c = course(id);
				if (!matches(r, u, id) || !param(r, "courseType", "all").equals("all") && !r.param("courseType").equals(courseType(c)))
					continue;
				rows.add(json("courseId", Integer.parseInt(id), "courseTitle", c.get("name"), "courseType", courseType(c), "coursePhotoURL", "",
						"courseSnapshotInfoId", 0, "from", from(c), "orgCompanyName", companyName(c), "orgAccountName", companyName(c), "orgId", school(c),
						"courseContentCnt", String.valueOf(lessons(id).size()), "courseLength", "", "courseTimeLimit", "永久有效",
						"stuProgress", "已学" + percent(u, id) + "%", "lastLearn", last(u, id), "studyTimeLength", "",
						"evaluationStatus", evaluationStatus(u, id)));
			}
			// the latest enrolment first, or the latest studied first
			Collections.reverse(rows);
			if (!"lastAuthority".equals(r.param("orderBy")))
				rows.sort((a, b) -> b.get("lastLearn").getAsString().compareTo(a.get("lastLearn").getAsString()));
			return Response.json(page(rows, r));
		});
		route("live", "/ajax/live/getLiveCourseList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			for (String id : mine(u, "live")) {
				JsonObject c = course(id), next = null;
				for (JsonElement t : c.getAsJsonArray("classTimes"))
					if (next == null && !after(t.getAsJsonObject().get("end").getAsString()))
						next = t.getAsJsonObject();
				String expired = next == null ? "expired" : "unExpired";
				if (!matches(r, u, id) || !param(r, "isExpired", "all").equals("all") && !r.param("isExpired").equals(expired))
					continue;
				boolean onAir = next != null && after(next.get("start").getAsString());
				JsonObject row = json("courseId", Integer.parseInt(id), "courseTitle", c.get("name"), "courseType", "live", "coursePhotoURL", "",
						"from", from(c), "orgCompanyName", companyName(c), "orgAccountName", companyName(c), "orgId", school(c),
						"status", next == null ? "已结束" : onAir ? "直播中" : "未开始", "colour", onAir ? 1 : 0, "canEnter", onAir);
				if (next != null) {
					row.addProperty("subTitle", next.get("name").getAsString());
					row.addProperty("startTime", next.get("start").getAsString().substring(11));
					row.addProperty("startDay", next.get("start").getAsString().substring(0, 10));
					row.add("startDate", json("time", time(next.get("start").getAsString())));
				}
				rows.add(row);
			}
			return Response.json(page(rows, r));
		});
		route("www", "/ajax/myCourse/getFaceTeachList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			for (String id : mine(u, "face")) {
				JsonObject c = course(id);
				String expired = after(c.get("start").getAsString()) ? "expired" : "unExpired";
				if (!matches(r, u, id) || !param(r, "isExpired", "all").equals("all") && !r.param("isExpired").equals(expired))
					continue;
				rows.add(json("courseId", Integer.parseInt(id), "courseTitle", c.get("name"), "courseType", "faceteach", "coursePhotoURL", "",
						"from", from(c), "orgCompanyName", companyName(c), "orgAccountName", companyName(c), "orgId", school(c),
						"classTime", c.get("start"), "classAddress", c.get("address")));
			}
			return Response.json(page(rows, r));
		});
		route("www", "/exam/studentCenter.do?action=getExamAndQuestionBankRecordList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			// ExamRoutes' exam records (a bought paper's too) and question banks, the latest first
			if (obj("boughtPapers").has(name(u)))
				for (JsonElement id : obj("boughtPapers").getAsJsonArray(name(u)))
					ExamRoutes.recordOf(u, id.getAsInt(), false);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject rec : ExamRoutes.records(u)) {
				JsonObject p = paper(rec.get("paperId").getAsString());
				boolean exercise = rec.get("exercise").getAsBoolean();
				rows.add(json("examPaperId", rec.get("paperId"), "title", p.get("name"), "recordType", exercise ? "practice" : "exam",
						"recordTypeZH", exercise ? "练习" : "考试", "examRecordId", rec.get("id"), "examStatus", rec.has("submitTime") ? "submit" : "unsubmit",
						"paperStatus", 1, "leftTimes", -1, "leftTimesStr", "不限", "totalTimes", -1, "timeLimit", p.get("minutes") + "分钟",
						"from", price(p) > 0 ? "购买" : "网校开通", "fromType", rec.get("fromType"), "overdue", false, "orgId", school(p),
						"orgCompanyName", companyName(p), "orgAccountName", companyName(p), "addTime", json("time", time(rec.get("distTime").getAsString()))));
			}
			for (String id : obj("questionBanks").keySet()) {
				JsonObject bank = obj("questionBanks").getAsJsonObject(id);
				if (!bank.get("username").getAsString().equals(name(u)))
					continue;
				JsonObject row = ExamRoutes.bankInfo(id);
				json("title", bank.get("bankName"), "recordType", "questionBank", "recordTypeZH", "题库", "bankDistributeId", Integer.parseInt(id),
						"from", "网校开通", "fromType", "questionBank", "orgId", SCHOOL, "orgCompanyName", companyName(bank), "orgAccountName", companyName(bank),
						"addTime", json("time", time(bank.get("openTime").getAsString() + " 00:00"))).entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
				rows.add(row);
			}
			rows.removeIf(row -> !paperMatches(r, row));
			rows.sort((a, b) -> Long.compare(b.getAsJsonObject("addTime").get("time").getAsLong(), a.getAsJsonObject("addTime").get("time").getAsLong()));
			return Response.json(page(rows, r));
		});

		// 学习记录 (StudyRecordActivity): one row a course, the latest first
		route("mobile", "/studyHistory.do?action=getStudyHistory", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			List<String> seen = new ArrayList<>();
			JsonArray records = records(u);
			for (int i = records.size() - 1; i >= 0; i--) {
				JsonObject s = records.get(i).getAsJsonObject();
				String id = s.get("courseId").getAsString();
				if (seen.contains(id) || course(id) == null)
					continue;
				seen.add(id);
				JsonObject c = course(id);
				rows.add(json("itemId", id, "title", c.get("name"), "courseType", courseType(c), "endTime", s.get("time"),
						"courseContentName", lessonOf(id, s.get("lessonId").getAsString()).get("name"), "studyTimeLength", minutes(u, id) + "分钟",
						"percent", percent(u, id), "hasPercent", true, "largeCoursePhoto", "", "courseContentCount", String.valueOf(lessons(id).size())));
			}
			return Response.json(json("success", true, "result", page(rows, r).getAsJsonObject("result")));
		});

		// 我的班级 (MyClassActivity) and 已购课程 (PurchaseCourseActivity): the user's courses as Myclass rows
		route("www", "/ajax/account/course/optionalClassList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String wanted = param(r, "courseType", "all").replace("presellPackage", "presell_package");
			List<JsonObject> rows = new ArrayList<>();
			for (String id : mine(u, "package", "face"))
				if (wanted.equals("all") || wanted.equals(courseType(course(id))))
					rows.add(myClass(u, id));
			return Response.json(page(rows, r));
		});
		route("www", "/ajax/account/course/optionalCourseList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			for (String id : mine(u, "video", "package"))
				if (completedMatches(r, u, id))
					rows.add(myClass(u, id));
			return Response.json(page(rows, r));
		});
		// 开通课程 (OpenCourseActivity, CustomizedCoursesActivity, CustomerSearchResultActivity): the courses the school opens
		route("mobile", "/studyCenter.do?action=showCustomCourse", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonArray rows = new JsonArray();
			for (String school : obj("schoolOpenCourses").keySet()) {
				List<String> ids = openCourses(school);
				int done = 0;
				for (String id : ids)
					done += percent(u, id) == 100 ? 1 : 0;
				rows.add(json("orgId", Long.parseLong(school), "customCourseName", obj("schoolOpenCourses").getAsJsonObject(school).get("name"),
						"studyProgress", done + "/" + ids.size(), "photoUrl", ""));
			}
			return Response.json(json("success", true, "result", Routes.list(rows)));
		});
		route("www", "/ajax/account/course/customCourseList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			String category = param(r, "categoryId", "");
			for (String id : openCourses(param(r, "orgId", String.valueOf(SCHOOL)))) {
				JsonObject c = course(id);
				if (!completedMatches(r, u, id) || r.param("searchWord") != null && !c.get("name").getAsString().contains(r.param("searchWord"))
						|| !inCategory(c, category))
					continue;
				rows.add(myClass(u, id));
			}
			return Response.json(page(rows, r));
		});
		route("mobile", "/studyCenter.do?action=getAllCustomCourseCategoryInfo", r -> {
			String parent = param(r, "categoryId", "0");
			JsonArray rows = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("categories")) {
				JsonObject cat = e.getAsJsonObject();
				if (!cat.get("parentId").getAsString().equals(parent))
					continue;
				boolean used = false, children = false;
				for (String id : openCourses(param(r, "orgId", String.valueOf(SCHOOL)))) {
					JsonObject c = course(id);
					used |= inCategory(c, cat.get("id").getAsString());
					children |= cat.get("id").getAsString().equals(parentCategory(c));
				}
				if (used)
					rows.add(json("categoryId", cat.get("id").getAsString(), "categoryName", cat.get("name"), "hasChildren", children));
			}
			return Response.json(json("success", true, "result", Routes.list(rows)));
		});
		// 已购试卷 (PurchasePaperActivity): seed-courses.json boughtPapers, each with its exam record (ExamRoutes)
		route("www", "/ajax/wap/exampaper/buyExamPaperList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> rows = new ArrayList<>();
			JsonObject bought = obj("boughtPapers");
			if (bought.has(name(u)))
				for (JsonElement id : bought.getAsJsonArray(name(u))) {
					JsonObject p = paper(id.getAsString());
					rows.add(json("id", id.getAsInt(), "name", p.get("name"), "shortName", p.get("name"), "price", p.get("price"),
							"totalTime", p.get("minutes"), "questionCount", ExamRoutes.questionCount(id.getAsInt()), "type", "exam", "isSold", true, "isOnline", true,
							"recordId", ExamRoutes.recordOf(u, id.getAsInt(), false).get("id"), "photoUrl", ""));
				}
			return Response.json(page(rows, r));
		});
	}

	// ---- the catalogue

	static JsonObject course(String id) {
		JsonObject courses = data.getAsJsonObject("courses");
		return id == null || !courses.has(id) ? null : courses.getAsJsonObject(id);
	}

	static JsonObject paper(String id) {
		JsonObject papers = data.getAsJsonObject("papers");
		return id == null || !papers.has(id) ? null : papers.getAsJsonObject(id);
	}

	/** The school that sells a course or paper: its orgId, else the app's school. */
	static long school(JsonObject c) {
		return c.has("orgId") ? c.get("orgId").getAsLong() : SCHOOL;
	}

	static String type(JsonObject c) {
		return c.get("type").getAsString();
	}

	static double price(JsonObject c) {
		return c.get("price").getAsDouble();
	}

	/** The app's course types: video -> course, package, face -> faceteach, live. */
	static String courseType(JsonObject c) {
		switch (type(c)) {
			case "video":
				return "course";
			case "face":
				return "faceteach";
			default:
				return type(c);
		}
	}

	static int lessonType(String kind) {
		switch (kind) {
			case "video":
				return 1;
			case "pdf":
				return 2;
			case "text":
				return 5;
			case "link":
				return 6;
			default:
				return 8;
		}
	}

	/** A course's lessons; a package's are those of its courses. */
	static List<JsonObject> lessons(String id) {
		List<JsonObject> all = new ArrayList<>();
		JsonObject c = course(id);
		if (c.has("lessons"))
			for (JsonElement l : c.getAsJsonArray("lessons"))
				all.add(l.getAsJsonObject());
		if (c.has("children"))
			for (JsonElement child : c.getAsJsonArray("children"))
				all.addAll(lessons(child.getAsString()));
		return all;
	}

	/** {course id, lesson id} of a lesson id, or null. */
	static String[] lesson(String lessonId) {
		for (String id : data.getAsJsonObject("courses").keySet())
			if (course(id).has("lessons") && lessonOf(id, lessonId) != null)
				return new String[] {id, lessonId};
		return null;
	}

	static JsonObject lessonOf(String courseId, String lessonId) {
		for (JsonElement l : course(courseId).getAsJsonArray("lessons"))
			if (l.getAsJsonObject().get("id").getAsString().equals(lessonId))
				return l.getAsJsonObject();
		return null;
	}

	/** Whether the course is in the category or in one under it; every course is in "". */
	static boolean inCategory(JsonObject c, String category) {
		return category.isEmpty() || category.equals(c.get("categoryId").getAsString()) || category.equals(parentCategory(c));
	}

	static String parentCategory(JsonObject c) {
		for (JsonElement e : data.getAsJsonArray("categories"))
			if (e.getAsJsonObject().get("id").getAsString().equals(c.get("categoryId").getAsString()))
				return e.getAsJsonObject().get("parentId").getAsString();
		return "0";
	}

	/** The name of the school that sells the course or paper. */
	static String companyName(JsonObject c) {
		return data.getAsJsonObject("schools").getAsJsonObject(String.valueOf(school(c))).get("companyName").getAsString();
	}

	static String domain(JsonObject c) {
		return obj("schoolDomains").get(String.valueOf(school(c))).getAsString();
	}

	/** Whether the course, paper or category is the school's (orgId; none asked: the app's school). */
	static boolean ofSchool(JsonObject c, String orgId) {
		return String.valueOf(school(c)).equals(orgId == null || orgId.isEmpty() ? String.valueOf(SCHOOL) : orgId);
	}

	static List<String> openCourses(String school) {
		List<String> ids = new ArrayList<>();
		if (obj("schoolOpenCourses").has(school))
			for (JsonElement id : obj("schoolOpenCourses").getAsJsonObject(school).getAsJsonArray("courses"))
				ids.add(id.getAsString());
		return ids;
	}

	// ---- the user's side

	static String name(JsonObject user) {
		return user == null ? null : user.get("username").getAsString();
	}

	static String screenName(String username) {
		JsonObject u = AccountRoutes.users().getAsJsonObject(username);
		return u == null ? username : u.get("screenName").getAsString();
	}

	/** The course ids the user may study (seed-courses.json: enrolments). */
	static JsonArray enrolments(JsonObject user) {
		JsonObject all = obj("enrolments");
		if (!all.has(name(user)))
			all.add(name(user), new JsonArray());
		return all.getAsJsonArray(name(user));
	}

	static void enrol(JsonObject user, String courseId) {
		if (!enrolledDirectly(user, courseId))
			enrolments(user).add(Integer.parseInt(courseId));
		SchoolRoutes.join(user, String.valueOf(school(course(courseId))));
	}

	static boolean enrolledDirectly(JsonObject user, String courseId) {
		for (JsonElement id : enrolments(user))
			if (id.getAsString().equals(courseId))
				return true;
		return false;
	}

	/** Enrolled in the course or in a package that holds it. */
	static boolean enrolled(JsonObject user, String courseId) {
		if (user == null)
			return false;
		for (JsonElement id : enrolments(user)) {
			JsonObject c = course(id.getAsString());
			if (id.getAsString().equals(courseId) || c != null && c.has("children") && c.getAsJsonArray("children").toString().matches(".*\\b" + courseId + "\\b.*"))
				return true;
		}
		return false;
	}

	/** The user's courses of the given catalogue types, in the order of enrolment. */
	static List<String> mine(JsonObject user, String... types) {
		List<String> ids = new ArrayList<>();
		for (JsonElement id : enrolments(user))
			if (course(id.getAsString()) != null && java.util.Arrays.asList(types).contains(type(course(id.getAsString()))))
				ids.add(id.getAsString());
		return ids;
	}

	/** The filters of my papers' menu: search word, free or not, bought or opened by the school, over or not, exam, exercise or bank. */
	static boolean paperMatches(Request r, JsonObject row) {
		boolean paid = row.get("from").getAsString().equals("购买");
		return (r.param("searchWord") == null || row.get("title").getAsString().contains(r.param("searchWord")))
				&& (param(r, "isFree", "all").equals("all") || r.param("isFree").equals(paid ? "unFree" : "free"))
				&& (param(r, "authorityType", "all").equals("all") || r.param("authorityType").equals(paid ? "buy" : "orgOpen"))
				&& (param(r, "isExpired", "all").equals("all") || r.param("isExpired").equals(row.get("overdue").getAsBoolean() ? "expired" : "unExpired"))
				&& (param(r, "courseType", "all").equals("all") || r.param("courseType").equals(row.get("recordType").getAsString()));
	}

	static String from(JsonObject c) {
		return price(c) > 0 ? "购买" : "免费报名";
	}

	/** The filters of my courses' menu: search word, free or not, completed or not, where the course came from. */
	static boolean matches(Request r, JsonObject user, String id) {
		JsonObject c = course(id);
		String free = price(c) > 0 ? "unFree" : "free";
		String authority = price(c) > 0 ? "buy" : "free";
		return (r.param("searchWord") == null || c.get("name").getAsString().contains(r.param("searchWord")))
				&& (param(r, "isFree", "all").equals("all") || r.param("isFree").equals(free))
				&& (param(r, "authorityType", "all").equals("all") || r.param("authorityType").equals(authority))
				&& completedMatches(r, user, id);
	}

	static boolean completedMatches(Request r, JsonObject user, String id) {
		String completed = percent(user, id) == 100 ? "completed" : "unCompleted";
		return param(r, "isCompleted", "all").isEmpty() || param(r, "isCompleted", "all").equals("all") || r.param("isCompleted").equals(completed);
	}

	static JsonObject myClass(JsonObject user, String id) {
		JsonObject c = course(id);
		int watched = 0;
		for (JsonObject l : lessons(id))
			watched += studied(user, l.get("id").getAsString()) ? 1 : 0;
		return json("courseId", Integer.parseInt(id), "courseTitle", c.get("name"), "coursePhotoUrl", "", "courseType", courseType(c),
				"courseContentCount", lessons(id).size(), "watchCourseContentCount", watched, "coursePrice", price(c),
				"courseSnapshotInfoId", 0, "studyProgress", percent(user, id), "dateLastStudy", last(user, id));
	}

	static JsonArray favourites(JsonObject user) {
		if (!obj("favourites").has(name(user)))
			obj("favourites").add(name(user), new JsonArray());
		return obj("favourites").getAsJsonArray(name(user));
	}

	static JsonObject favourite(JsonObject user, int itemType, String itemId) {
		if (user == null)
			return null;
		for (JsonElement f : favourites(user))
			if (f.getAsJsonObject().get("itemType").getAsInt() == itemType && f.getAsJsonObject().get("itemId").getAsString().equals(itemId))
				return f.getAsJsonObject();
		return null;
	}

	private static Response addFavourite(Request r, int itemType, String itemId) {
		JsonObject u = AccountRoutes.user(r);
		if (u == null)
			return Routes.notLogin();
		if (itemType == 4 ? paper(itemId) == null : course(itemId) == null)
			return Response.json(json("success", false, "message", "courseId is not number"));
		if (favourite(u, itemType, itemId) != null)
			return Response.json(json("success", false, "message", "您已经收藏了！"));
		favourites(u).add(json("itemType", itemType, "itemId", Integer.parseInt(itemId), "time", now()));
		return Response.json(json("success", true));
	}

	private static Response deleteFavourite(Request r, int itemType, String itemId) {
		JsonObject u = AccountRoutes.user(r);
		if (u == null)
			return Routes.notLogin();
		JsonObject f = favourite(u, itemType, itemId);
		if (f == null && itemType == 1)
			// a course's favourite is removed by its id, whatever kind of course it is
			for (int t : new int[] {5, 6, 7, 8, 9})
				f = f == null ? favourite(u, t, itemId) : f;
		if (f == null)
			return Response.json(json("success", false, "message", "您已经取消过了"));
		favourites(u).remove(f);
		return Response.json(json("success", true));
	}

	// ---- study records

	static JsonArray records(JsonObject user) {
		if (!obj("studyRecords").has(name(user)))
			obj("studyRecords").add(name(user), new JsonArray());
		return obj("studyRecords").getAsJsonArray(name(user));
	}

	static void study(JsonObject user, String courseId, String lessonId, int seconds) {
		records(user).add(json("courseId", Integer.parseInt(courseId), "lessonId", Integer.parseInt(lessonId), "time", now(), "seconds", seconds));
	}

	static boolean studied(JsonObject user, String lessonId) {
		if (user == null)
			return false;
		for (JsonElement s : records(user))
			if (s.getAsJsonObject().get("lessonId").getAsString().equals(lessonId))
				return true;
		return false;
	}

	/** The share of the course's lessons the user has studied, in percent. */
	static int percent(JsonObject user, String courseId) {
		List<JsonObject> all = lessons(courseId);
		if (all.isEmpty())
			return 0;
		int done = 0;
		for (JsonObject l : all)
			done += studied(user, l.get("id").getAsString()) ? 1 : 0;
		return done * 100 / all.size();
	}

	static int minutes(JsonObject user, String courseId) {
		int seconds = 0;
		for (JsonElement s : records(user))
			if (s.getAsJsonObject().get("courseId").getAsString().equals(courseId))
				seconds += s.getAsJsonObject().get("seconds").getAsInt();
		return seconds / 60;
	}

	static String last(JsonObject user, String courseId) {
		String last = "";
		for (JsonElement s : records(user))
			if (s.getAsJsonObject().get("courseId").getAsString().equals(courseId))
				last = s.getAsJsonObject().get("time").getAsString();
		return last;
	}

	// ---- ratings: 0 not finished yet, 1 to rate, 2 rated (a follow-up may come), 3 done

	static JsonArray evaluations(String courseId) {
		if (!obj("evaluations").has(courseId))
			obj("evaluations").add(courseId, new JsonArray());
		return obj("evaluations").getAsJsonArray(courseId);
	}

	static JsonObject evaluationOf(JsonObject user, String courseId) {
		for (JsonElement e : evaluations(courseId))
			if (e.getAsJsonObject().get("username").getAsString().equals(name(user)))
				return e.getAsJsonObject();
		return null;
	}

	static int evaluationStatus(JsonObject user, String courseId) {
		if (course(courseId) == null || !enrolled(user, courseId) || percent(user, courseId) < 100)
			return 0;
		JsonObject e = evaluationOf(user, courseId);
		return e == null ? 1 : e.has("second") ? 3 : 2;
	}

	// ---- questions and answers

	static JsonObject question(String id) {
		for (JsonElement q : data.getAsJsonArray("questions"))
			if (q.getAsJsonObject().get("id").getAsString().equals(id))
				return q.getAsJsonObject();
		return null;
	}

	/** The threads that pass, the latest first, a page of them (start, limit). */
	private static JsonObject questions(Request r, Predicate<JsonObject> which) {
		JsonObject u = AccountRoutes.user(r);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			if (!which.test(q))
				continue;
			JsonArray replies = new JsonArray();
			for (JsonElement a : q.getAsJsonArray("replies"))
				replies.add(json("id", a.getAsJsonObject().get("id"), "content", a.getAsJsonObject().get("content"),
						"userName", a.getAsJsonObject().get("username"), "screenName", screenName(a.getAsJsonObject().get("username").getAsString()),
						"postTime", a.getAsJsonObject().get("time"), "photoUrl", "", "respondentId", 0,
						"canDelete", a.getAsJsonObject().get("username").getAsString().equals(name(u))));
			rows.add(0, json("id", q.get("id"), "itemId", q.get("sourceId").getAsInt(), "courseId", q.get("sourceId").getAsInt(),
					"itemType", q.get("source"), "source", q.get("source"), "content", q.get("content"), "postTime", q.get("time"),
					"onlineQAUserName", q.get("username"), "onlineQAUserScreenName", screenName(q.get("username").getAsString()), "photoUrl", "",
					"canDelete", q.get("username").getAsString().equals(name(u)), "canResponse", u != null, "responseDTOList", Routes.list(replies)));
		}
		return page(rows, r);
	}

	static int nextId() {
		int max = 100;
		for (JsonElement q : data.getAsJsonArray("questions")) {
			max = Math.max(max, q.getAsJsonObject().get("id").getAsInt());
			for (JsonElement a : q.getAsJsonObject().getAsJsonArray("replies"))
				max = Math.max(max, a.getAsJsonObject().get("id").getAsInt());
		}
		for (String course : obj("evaluations").keySet())
			for (JsonElement e : obj("evaluations").getAsJsonArray(course))
				max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		return max + 1;
	}

	// ---- shapes and times

	/** {success, totalCount, result: {list}} with the rows from start, limit of them. */
	static JsonObject page(List<JsonObject> rows, Request r) {
		int start = Integer.parseInt(param(r, "start", "0")), limit = Integer.parseInt(param(r, "limit", "12"));
		JsonArray list = new JsonArray();
		for (int i = start; i < rows.size() && i < start + limit; i++)
			list.add(rows.get(i));
		return json("success", true, "totalCount", rows.size(), "result", json("list", list));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static long time(String when) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(when, e);
		}
	}

	/** Whether the time ("yyyy-MM-dd HH:mm") has passed. */
	static boolean after(String when) {
		return System.currentTimeMillis() > time(when);
	}

	private static JsonObject detail(JsonObject user, String id, JsonObject c) {
		JsonArray lessons = new JsonArray();
		// the length of all its lessons, a package's those of its courses
		int seconds = 0;
		for (JsonObject l : lessons(id))
			seconds += l.has("seconds") ? l.get("seconds").getAsInt() : 0;
		if (c.has("lessons"))
			for (JsonElement e : c.getAsJsonArray("lessons")) {
				JsonObject l = e.getAsJsonObject();
				String kind = l.get("kind").getAsString();
				lessons.add(json("id", l.get("id"), "contentTitle", l.get("name"), "lessonType", lessonType(kind), "parentId", 0,
						"url", kind.equals("link") ? l.get("url").getAsString() : kind.equals("text") ? WWW + "wap/courseContent/text?id=" + l.get("id") : "",
						"auditionCode", l.has("free") && l.get("free").getAsBoolean() ? 1 : 0, "timesLeft", -1,
						"studyProgress", studied(user, l.get("id").getAsString()) ? 100 : 0,
						"paperId", l.has("paperId") ? l.get("paperId").getAsString() : "", "contentType", kind.equals("pdf") ? "pdf" : ""));
			}
		JsonArray children = new JsonArray();
		if (c.has("children"))
			for (JsonElement child : c.getAsJsonArray("children")) {
				JsonObject cc = course(child.getAsString());
				children.add(json("id", child.getAsString(), "courseTitle", cc.get("name"), "description", cc.get("summary"), "photoUrl", "",
						"snapShotId", "", "courseContentCount", lessons(child.getAsString()).size()));
			}
		JsonObject overview = json("id", id, "onlineStatus", "online", "courseTitle", c.get("name"), "owner", companyName(c),
				"photoUrl", "", "coursePhotoUrl", "", "largeCoursePhoto", "", "createTime", 1767225600000L, "courseType", courseType(c),
				"totalLength", String.valueOf(seconds), "studyTimes", c.get("students").getAsString(), "commentCnt", "0", "canRead", enrolled(user, id),
				"price", price(c), "currentPrice", price(c), "isExternalLink", false, "isFree", price(c) == 0,
				"downloadEnabled", type(c).equals("video"));
		JsonObject d = json("success", true, "organizationId", school(c), "organizationName", companyName(c), "organizationLogo", "",
				"domain", domain(c), "isMemberCourse", false, "collected", favourite(user, 1, id) != null,
				"courseCount", c.has("children") ? children.size() : lessons.size(), "overviewInfo", overview,
				"descriptionInfo", json("description", c.get("summary")),
				"teacherList", Routes.list(array(json("name", c.get("teacher"), "description", "主讲教师", "teacherPhotoPath", ""))),
				"courseContentList", Routes.list(lessons));
		if (c.has("children"))
			d.add("childrenCourseList", Routes.list(children));
		if (type(c).equals("face"))
			// a class of one day, its number the course's
			d.add("faceClassInfo", json("classStartTime", c.get("start"), "classEndTime", c.get("start"), "classStartAddress", c.get("address"),
					"classNumber", Long.parseLong(id), "classPeopleNum", 50, "signUpNumber", c.get("students"), "hasSignUp", enrolled(user, id)));
		return d;
	}

	private static JsonObject liveDetail(JsonObject user, String id, JsonObject c) {
		boolean enrolled = enrolled(user, id);
		SimpleDateFormat out = new SimpleDateFormat("yyyyMMddHHmm");
		JsonArray times = new JsonArray();
		String state = enrolled ? "hide" : price(c) > 0 ? "buy" : "signUp";
		int current = 0;
		boolean allOver = true, onAir = false;
		for (JsonElement e : c.getAsJsonArray("classTimes")) {
			JsonObject t = e.getAsJsonObject();
			String start = t.get("start").getAsString(), end = t.get("end").getAsString();
			String timeState = after(end) ? "over" : after(start) && enrolled ? "intoClass" : enrolled ? "toBegin" : state;
			allOver &= timeState.equals("over");
			onAir |= timeState.equals("intoClass");
			if (current == 0 && !timeState.equals("over"))
				current = t.get("id").getAsInt();
			times.add(json("id", t.get("id"), "title", t.get("name"), "startTime", out.format(new Date(time(start))),
					"endTime", out.format(new Date(time(end))), "classTime", start, "state", timeState, "progress", 0));
		}
		if (enrolled)
			state = onAir ? "intoClass" : allOver ? "over" : state;
		JsonObject dto = json("id", id, "title", c.get("name"), "coursePhotoPath", "", "studentMaxNum", "100",
				"studyNumber", c.get("students").getAsString(), "showStudentCnt", true, "coursePrice", price(c), "originalCoursePrice", price(c),
				"isPassword", c.has("password"), "teacherName", c.get("teacher"), "teacherPhoto", "", "lectureDescription", "主讲教师",
				"courseDescription", c.get("summary"), "length", times.size(), "isFree", price(c) == 0, "liveType", 1,
				"canShare", true, "operationState", state, "canWatchCourse", enrolled);
		return json("success", true, "role", "student", "organizationId", school(c), "isMyFavorites", favourite(user, 5, id) != null,
				"organizationName", companyName(c), "organizationPhoto", "", "classTimeId", current, "domain", domain(c),
				"liveCourseShowDTO", dto, "classTimeDtos", Routes.list(times));
	}

	/** A parameter, or the default when the request has none. */
	static String param(Request r, String name, String otherwise) {
		return r.param(name) == null ? otherwise : r.param(name);
	}

	static JsonArray array(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}
}
