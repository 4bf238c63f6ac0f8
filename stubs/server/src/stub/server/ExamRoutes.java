// Stand-in for the app's servers: the endpoints of exams, exercises and question banks (see StubServer).
// Papers come from seed-courses.json (papers) with their questions in seed-exams.json (examPapers); an exam
// record (examRecords) keeps a user's answers by answer slot and is scored against the paper's answers when it
// is submitted. A question bank (questionBanks, keyed by distribute id) hands out its questions and keeps
// which were answered right (bankAnswers). The LaTeX renderer behind HtmlTextView is not rebuilt: a formula
// is answered with a plain picture.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Request;
import stub.server.StubServer.Response;

class ExamRoutes {

	static final String[] TYPE_NAMES = {"", "单选题", "多选题", "判断题", "填空题", "问答题", "完形填空题", "综合题"};
	static final String[] COUNT_KEYS = {"", "choice", "multichoice", "truefalse", "blank", "questionanswer", "cloze", "complex"};

	static void register() {
		// 考试大厅 (TestPaperListActivity): the school's papers filtered by subject, category and name, and its category tree
		route("www", "/ajax/wap/exampaper/list", r -> {
			String query = r.param("queryName") == null ? "" : r.param("queryName").trim();
			JsonArray papers = new JsonArray();
			for (Map.Entry<String, JsonElement> e : papers().entrySet()) {
				JsonObject p = e.getValue().getAsJsonObject();
				int category = p.get("categoryId").getAsInt();
				if (!CourseRoutes.ofSchool(p, r.param("orgId")) || !under(category, r.param("subjectId")) || !under(category, r.param("categoryId"))
						|| !p.get("name").getAsString().toLowerCase().contains(query.toLowerCase()))
					continue;
				papers.add(json("id", Integer.parseInt(e.getKey()), "name", p.get("name"), "photoUrl", "",
						"price", p.get("price"), "questionCount", questionCount(Integer.parseInt(e.getKey()))));
			}
			return Response.json(json("success", true, "paperDTOs", page(papers, r), "categoryList", json("list", categories(0, r.param("orgId")))));
		});
		// 试卷详情 (AppContext.getPaperInfo): viewType 1 buy, 2 answer, 3 the submitted result
		route("www", "/ajax/wap/exampaper/detail", r -> {
			int paperId = Integer.parseInt(r.param("exampaperId"));
			JsonObject p = papers().getAsJsonObject(String.valueOf(paperId));
			if (p == null)
				return Response.json(json("success", false, "message", "试卷不存在"));
			JsonObject u = AccountRoutes.user(r);
			JsonObject open = u == null ? null : record(u, paperId, false, false), done = u == null ? null : record(u, paperId, false, true);
			// a bought paper comes with its exam record (the app creates one itself only for a free paper)
			if (u != null && p.get("price").getAsDouble() > 0 && bought(u, paperId) && open == null && done == null)
				open = newRecord(u, paperId, false);
			int viewType = !bought(u, paperId) ? 1 : done != null && open == null ? 3 : 2;
			JsonArray types = new JsonArray();
			for (JsonElement t : topics(paperId))
				if (!types.contains(t.getAsJsonObject().get("type")))
					types.add(t.getAsJsonObject().get("type"));
			JsonObject result = json("id", paperId, "name", p.get("name"), "price", p.get("price"), "totalScore", totalScore(paperId),
					"questionCount", questionCount(paperId), "totalQuesitonCount", questionCount(paperId), "totalTime", p.get("minutes"),
					"introduce", exam(paperId).get("introduce"), "topicTypes", json("list", types),
					"tag_list", json("list", exam(paperId).get("tags")), "orgId", CourseRoutes.school(p), "orgName", CourseRoutes.companyName(p),
					"logoUrl", "", "photoUrl", "", "isOnline", true, "subjectId", p.get("categoryId"));
			return Response.json(json("success", true, "id", paperId, "viewType", viewType,
					"isFavorites", CourseRoutes.favourite(u, 4, String.valueOf(paperId)) != null,
					"examRecordId", open == null ? 0 : open.get("id"), "submittedExamRecordId", done == null ? 0 : done.get("id"), "result", result));
		});
		// 开始考试 (PaperDetailActivity): the user's open exam record of the paper, or a new one
		route("www", "/ajax/wap/exampaper/createExamRecord", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			int paperId = Integer.parseInt(r.param("examPaperId"));
			if (!papers().has(String.valueOf(paperId)))
				return Response.json(json("success", false, "message", "试卷不存在"));
			if (!bought(u, paperId))
				return Response.json(json("success", false, "message", "请先购买该试卷"));
			JsonObject rec = record(u, paperId, false, false);
			return Response.json(json("success", true, "result", json("id", (rec != null ? rec : newRecord(u, paperId, false)).get("id"))));
		});

		// 考试练习 (ExamAndExerFragment, ExerciseActivity): the user's exercise (examPaperType true) or exam records
		route("www", "/exam/appExamPaper.do?action=getExamRecordList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			boolean exercise = "true".equals(r.param("examPaperType"));
			String status = r.param("examPaperStatus");
			JsonArray items = new JsonArray();
			for (JsonObject rec : records(u)) {
				boolean submitted = rec.has("submitTime");
				if (rec.get("exercise").getAsBoolean() != exercise || "unsubmit".equals(status) && submitted || "unscore".equals(status) && !submitted)
					continue;
				JsonObject p = papers().getAsJsonObject(rec.get("paperId").getAsString());
				items.add(json("examPaperId", rec.get("paperId").getAsString(), "examPaperName", p.get("name"), "examRecordId", rec.get("id"),
						"isNew", String.valueOf(!rec.has("startTime")), "paperStatus", 1, "examStatus", submitted ? "submit" : "unsubmit",
						"submitTime", submitted ? rec.get("submitTime") : "", "openTime", rec.get("distTime"), "distTime", rec.get("distTime"),
						"orgName", CourseRoutes.companyName(p), "fromType", rec.get("fromType"), "pictureUrl", ""));
			}
			return Response.json(json("success", true, "result", page(items, r)));
		});
		// 考试卷详情 (ExamDetailsActivity): by recordId, or by paperId (and type) for the user's own record
		route("www", "/exam/appExamPaper.do?action=getExamPaperDetail", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject rec;
			if (r.param("paperId") != null) {
				int paperId = Integer.parseInt(r.param("paperId"));
				boolean exercise = "3".equals(r.param("paperType"));
				if (!papers().has(String.valueOf(paperId)))
					return Response.json(json("success", false, "message", "试卷不存在"));
				rec = recordOf(u, paperId, exercise);
			} else
				rec = ownRecord(u, r.param("recordId"));
			if (rec == null)
				return Response.json(json("success", false, "message", "没有该试卷的答题记录"));
			int paperId = rec.get("paperId").getAsInt();
			JsonObject p = papers().getAsJsonObject(String.valueOf(paperId));
			JsonObject result = json("id", paperId, "name", p.get("name"), "description", exam(paperId).get("description"),
					"totalScore", totalScore(paperId), "examLength", p.get("minutes"), "price", p.get("price"),
					"questionCount", questionCount(paperId), "autoSubmit", autoSubmit(paperId));
			for (int type = 1; type < COUNT_KEYS.length; type++) {
				int count = 0;
				double score = 0;
				for (JsonElement t : topics(paperId))
					if (t.getAsJsonObject().get("type").getAsInt() == type)
						for (JsonElement q : t.getAsJsonObject().getAsJsonArray("questions")) {
							count++;
							score += q.getAsJsonObject().get("score").getAsDouble();
						}
				result.addProperty(COUNT_KEYS[type] + "Count", count == 0 ? -1 : count);
				result.addProperty(COUNT_KEYS[type] + "Score", score);
			}
			return Response.json(json("success", true, "id", paperId, "recordId", rec.get("id"),
					"status", rec.has("submitTime") ? "submit" : "norecord", "result", result));
		});
		// 开始练习 (ExamDetailsActivity): the record's start time
		route("www", "/exam/appExamPaper.do?action=updateInfoForAppTest", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject rec = u == null ? null : ownRecord(u, r.param("recordId"));
			if (rec == null)
				return u == null ? Routes.notLogin() : Response.json(json("success", false, "message", "没有该试卷的答题记录"));
			rec.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
			return Response.json(json("success", true));
		});
		// 试题 (AnswerActivity): the record's paper; an exam's answers stay hidden until it is submitted
		route("www", "/exam/appExamPaper.do?action=getExamPaper", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject rec = u == null ? null : ownRecord(u, r.param("recordId"));
			if (rec == null)
				return u == null ? Routes.notLogin() : Response.json(json("success", false, "message", "没有该试卷的答题记录"));
			boolean exercise = rec.get("exercise").getAsBoolean();
			if (!exercise && rec.has("submitTime"))
				return Response.json(json("success", false, "message", "该考试已提交"));
			if (!rec.has("startTime"))
				rec.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
			return Response.json(paperJson(rec, exercise, false));
		});
		// 提交一题 (AnswerActivity, AnswerCardActivity): studentAnswer {questionList: [{answerList: [{answerSlotId, answer}]}]}
		// into an open record (recordId) or a question bank (distributeId)
		route("www", "/exam/appExamPaper.do?action=analyseQuestion", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonArray questions = JsonParser.parseString(r.param("studentAnswer")).getAsJsonObject().getAsJsonArray("questionList");
			if (r.param("distributeId") != null) {
				JsonObject bank = ownBank(u, r.param("distributeId"));
				if (bank == null || !open(bank))
					return Response.json(json("success", false, "message", bank == null ? "没有该题库" : "题库不在开放时间内"));
				JsonObject answered = obj("bankAnswers").has(r.param("distributeId")) ? obj("bankAnswers").getAsJsonObject(r.param("distributeId")) : new JsonObject();
				obj("bankAnswers").add(r.param("distributeId"), answered);
				for (JsonElement q : questions)
					for (JsonElement bq : bank.getAsJsonArray("questions"))
						if (bq.getAsJsonObject().get("id").getAsInt() == q.getAsJsonObject().get("questionId").getAsInt()) {
							JsonObject a = q.getAsJsonObject().getAsJsonArray("answerList").get(0).getAsJsonObject();
							if (!a.get("answer").getAsString().trim().isEmpty())
								answered.addProperty(bq.getAsJsonObject().get("id").getAsString(),
										same(a.get("answer").getAsString(), bq.getAsJsonObject().get("answer").getAsString()));
						}
				return Response.json(json("success", true));
			}
			JsonObject rec = ownRecord(u, r.param("recordId"));
			if (rec == null || !rec.get("exercise").getAsBoolean() && rec.has("submitTime"))
				return Response.json(json("success", false, "message", rec == null ? "没有该试卷的答题记录" : "该考试已提交"));
			if (!rec.has("answers"))
				rec.add("answers", new JsonObject());
			for (JsonElement q : questions)
				for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answerList"))
					if (a.getAsJsonObject().has("answerSlotId"))
						rec.getAsJsonObject("answers").add(a.getAsJsonObject().get("answerSlotId").getAsString(), a.getAsJsonObject().get("answer"));
			return Response.json(json("success", true));
		});
		// 交卷 (AnswerCardActivity): a record is scored and closed; a question bank's practice is finished
		route("www", "/exam/appExamPaper.do?action=submitPaper", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			if (r.param("recordId") == null) {
				JsonObject bank = ownBank(u, r.param("distributeId"));
				return Response.json(bank == null ? json("success", false, "message", "没有该题库") : json("success", true));
			}
			JsonObject rec = ownRecord(u, r.param("recordId"));
			if (rec == null || !rec.get("exercise").getAsBoolean() && rec.has("submitTime"))
				return Response.json(json("success", false, "message", rec == null ? "没有该试卷的答题记录" : "该考试已提交"));
			rec.addProperty("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			return Response.json(json("success", true, "scored", score(rec, null)));
		});
		// 答题结果 (AnswerResultActivity): the score by big question
		route("www", "/exam/appExamPaper.do?action=getResultAnalysis", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject rec = u == null ? null : ownRecord(u, r.param("recordId"));
			if (rec == null || !rec.has("submitTime"))
				return u == null ? Routes.notLogin() : Response.json(json("success", false, "message", rec == null ? "没有该试卷的答题记录" : "试卷尚未提交"));
			JsonArray stats = new JsonArray();
			double scored = score(rec, stats);
			boolean marked = true;
			for (JsonElement t : topics(rec.get("paperId").getAsInt()))
				marked &= t.getAsJsonObject().get("type").getAsInt() != 5;
			return Response.json(json("success", true, "recordId", rec.get("id"), "totalScore", totalScore(rec.get("paperId").getAsInt()),
					"scored", scored, "isMarked", marked, "questionTypeStatistics", json("list", stats)));
		});
		// 答案解析 (AnswerCardActivity): the paper with the right answers, the user's answers and what was right
		route("www", "/exam/appExamPaper.do?action=getPaperAnalysis", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject rec = u == null ? null : ownRecord(u, r.param("recordId"));
			if (rec == null || !rec.has("submitTime"))
				return u == null ? Routes.notLogin() : Response.json(json("success", false, "message", rec == null ? "没有该试卷的答题记录" : "试卷尚未提交"));
			return Response.json(paperJson(rec, true, true));
		});
		// 答题图片 (BlankFragment, AnswerCardActivity): rasId = recordId_answerSlotId (or distributeId_answerSlotId)
		route("www", "/exam/communityapi.do?action=uploadAnswerPicture", r -> {
			if (AccountRoutes.user(r) == null)
				return Routes.notLogin();
			byte[] file = r.files.get("files");
			if (r.param("rasId") == null || file == null || file.length == 0)
				return Response.json(json("success", false, "message", "图片上传失败"));
			obj("answerPictures").addProperty(r.param("rasId"), Base64.getEncoder().encodeToString(file));
			return Response.json(json("success", true, "url", pictureUrl(r.param("rasId"))));
		});
		route("www", "/exam/answerPic/*", r -> {
			JsonElement pic = obj("answerPictures").get(r.path.substring(r.path.lastIndexOf('/') + 1).replace(".jpg", ""));
			return pic == null ? StubServer.notFound() : Response.bytes(Base64.getDecoder().decode(pic.getAsString()), "image/jpeg");
		});
		// 听力音频 (PlayerAuto): one second of silence
		route("www", "/exam/audio/*", r -> Response.bytes(wav(), "audio/wav"));
		// 公式图片 (HtmlTextView)
		route("latex", "/latex/math", r -> Response.bytes(Routes.png(60, 20, "#333333"), "image/png"));
		// 旧版练习试卷 (old_AnswersActivity, MultiplechoiceActivity_Playing): the paper's choice and judge questions in the older format
		route("www", "/exam/examPaper.do?action=findPaperForApp", r -> {
			int paperId = Integer.parseInt(r.param("epId"));
			if (!papers().has(String.valueOf(paperId)))
				return Response.json(json("success", false, "message", "试卷不存在"));
			JsonArray topics = new JsonArray();
			for (JsonElement t : topics(paperId)) {
				JsonObject topic = t.getAsJsonObject();
				JsonArray questions = new JsonArray();
				for (JsonElement e : topic.getAsJsonArray("questions")) {
					JsonObject q = e.getAsJsonObject();
					if (!q.has("options") || q.has("audioUrl"))
						continue;
					JsonArray options = new JsonArray();
					for (int i = 0; i < q.getAsJsonArray("options").size(); i++)
						options.add(json("rank", i, "content", text(q.getAsJsonArray("options").get(i).getAsString())));
					questions.add(json("id", q.get("id"), "score", q.get("score"), "audioName", null, "content", text(q.get("content").getAsString()),
							"analysis", text(q.get("analysis").getAsString()),
							"answerSlotList", json("list", array(json("objectiveAnswer", q.get("answer"), "optionList", json("list", options))))));
				}
				topics.add(json("type", topic.get("type").getAsString(), "name", topic.get("name"), "questionList", json("list", questions)));
			}
			// the single, multiple-choice and judge groups are always there, empty where the paper has none
			for (int type = 1; type <= 3; type++)
				if (!topics.toString().contains("\"type\":\"" + type + "\""))
					topics.add(json("type", String.valueOf(type), "name", TYPE_NAMES[type], "questionList", json("list", new JsonArray())));
			// audioName null: a question without audio
			return Response.json(new GsonBuilder().serializeNulls().create()
					.toJson(json("success", true, "result", json("id", String.valueOf(paperId), "topicQuestions", json("list", topics)))));
		});

		// 题库列表 (QuestionBankFragment)
		route("www", "/exam/appQuestionBank.do?action=getQuestionBankList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonArray banks = new JsonArray();
			for (Map.Entry<String, JsonElement> e : obj("questionBanks").entrySet())
				if (e.getValue().getAsJsonObject().get("username").getAsString().equals(u.get("username").getAsString()))
					banks.add(bankInfo(e.getKey()));
			return Response.json(json("success", true, "result", page(banks, r)));
		});
		// 题库详情 (BankDetailActivity): the bank and its question types
		route("www", "/exam/appQuestionBank.do?action=getQuestionBank", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject bank = ownBank(u, r.param("distributeId"));
			if (bank == null)
				return Response.json(json("success", false, "message", "没有该题库"));
			JsonArray types = new JsonArray();
			for (int type = 1; type < TYPE_NAMES.length; type++) {
				int count = bankQuestions(bank, type).size();
				if (count > 0)
					types.add(json("type", type, "name", TYPE_NAMES[type], "totalCount", count));
			}
			return Response.json(json("success", true, "bankInfo", bankInfo(r.param("distributeId")), "questionInfo", json("list", types)));
		});
		// 开始练习 (AnswerActivity in bank mode)
		route("www", "/exam/appQuestionBank.do?action=beginPractice", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject bank = ownBank(u, r.param("distributeId"));
			return Response.json(bank == null ? json("success", false, "message", "没有该题库")
					: open(bank) ? json("success", true) : json("success", false, "message", "题库不在开放时间内"));
		});
		// 抽题 (AnswerActivity in bank mode): topicJson {topicList: [{type, chooseCount}]}; questions not yet answered
		// right come first
		route("www", "/exam/appQuestionBank.do?action=getBankQuestions", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject bank = ownBank(u, r.param("distributeId"));
			if (bank == null || !open(bank))
				return Response.json(json("success", false, "message", bank == null ? "没有该题库" : "题库不在开放时间内"));
			JsonObject answered = obj("bankAnswers").has(r.param("distributeId")) ? obj("bankAnswers").getAsJsonObject(r.param("distributeId")) : new JsonObject();
			JsonArray big = new JsonArray();
			for (JsonElement t : JsonParser.parseString(r.param("topicJson")).getAsJsonObject().getAsJsonArray("topicList")) {
				int type = t.getAsJsonObject().get("type").getAsInt(), count = t.getAsJsonObject().get("chooseCount").getAsInt();
				List<JsonObject> pool = bankQuestions(bank, type);
				pool.sort((a, b) -> Boolean.compare(right(answered, a), right(answered, b)));
				JsonArray questions = new JsonArray();
				JsonObject topic = json("id", type, "type", type);
				for (JsonObject q : pool.subList(0, Math.min(count, pool.size())))
					questions.add(questionJson(topic, q, null, true));
				big.add(json("id", type, "type", String.valueOf(type), "name", TYPE_NAMES[type], "rank", big.size() + 1,
						"quesitonCount", questions.size(), "totalScore", questions.size(), "questionList", json("list", questions)));
			}
			return Response.json(json("success", true, "questions", json("list", big)));
		});
	}

	/** The catalogue's papers (seed-courses.json). */
	static JsonObject papers() {
		return data.getAsJsonObject("papers");
	}

	static JsonObject exam(int paperId) {
		return data.getAsJsonObject("examPapers").getAsJsonObject(String.valueOf(paperId));
	}

	static JsonArray topics(int paperId) {
		return exam(paperId).getAsJsonArray("topics");
	}

	static boolean autoSubmit(int paperId) {
		return exam(paperId).has("autoSubmit") && exam(paperId).get("autoSubmit").getAsBoolean();
	}

	static int questionCount(int paperId) {
		int n = 0;
		for (JsonElement t : topics(paperId))
			n += t.getAsJsonObject().getAsJsonArray("questions").size();
		return n;
	}

	static double totalScore(int paperId) {
		double s = 0;
		for (JsonElement t : topics(paperId))
			for (JsonElement q : t.getAsJsonObject().getAsJsonArray("questions"))
				s += q.getAsJsonObject().get("score").getAsDouble();
		return s;
	}

	static String school() {
		return data.getAsJsonObject("schools").getAsJsonObject("33414").get("companyName").getAsString();
	}

	/** A free paper, or a paid one the user has bought (boughtPapers). */
	static boolean bought(JsonObject user, int paperId) {
		if (papers().getAsJsonObject(String.valueOf(paperId)).get("price").getAsDouble() == 0)
			return true;
		JsonObject bought = data.getAsJsonObject("boughtPapers");
		return user != null && bought.has(user.get("username").getAsString())
				&& bought.getAsJsonArray(user.get("username").getAsString()).contains(new com.google.gson.JsonPrimitive(paperId));
	}

	/** Whether the category is the given one or lies under it ("" or null: any). */
	static boolean under(int category, String ancestor) {
		if (ancestor == null || ancestor.isEmpty())
			return true;
		for (int c = category; c != 0; ) {
			if (String.valueOf(c).equals(ancestor))
				return true;
			int parent = 0;
			for (JsonElement e : data.getAsJsonArray("categories"))
				if (e.getAsJsonObject().get("id").getAsInt() == c)
					parent = e.getAsJsonObject().get("parentId").getAsInt();
			c = parent;
		}
		return false;
	}

	/** The school's categories under parentId as the paper list reads them: {id, categoryName, hasChild, children: {list}}. */
	static JsonArray categories(int parentId, String orgId) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("parentId").getAsInt() != parentId || !CourseRoutes.ofSchool(c, orgId))
				continue;
			JsonArray children = categories(c.get("id").getAsInt(), orgId);
			list.add(json("id", c.get("id").getAsString(), "categoryName", c.get("name"), "hasChild", children.size() > 0,
					"children", json("list", children)));
		}
		return list;
	}

	/** {list, total}: one page (start, limit) of the items. */
	static JsonObject page(JsonArray items, Request r) {
		int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
		int limit = r.param("limit") == null ? items.size() : Integer.parseInt(r.param("limit"));
		JsonArray page = new JsonArray();
		for (int i = start; i < Math.min(items.size(), start + limit); i++)
			page.add(items.get(i));
		return json("list", page, "total", items.size());
	}

	static List<JsonObject> records(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : obj("examRecords").entrySet()) {
			JsonObject rec = e.getValue().getAsJsonObject();
			rec.addProperty("id", Integer.parseInt(e.getKey()));
			if (rec.get("username").getAsString().equals(user.get("username").getAsString()))
				list.add(rec);
		}
		return list;
	}

	/** The user's record of the paper that is exercise or exam and open (not submitted) or submitted, or null. */
	static JsonObject record(JsonObject user, int paperId, boolean exercise, boolean submitted) {
		for (JsonObject rec : records(user))
			if (rec.get("paperId").getAsInt() == paperId && rec.get("exercise").getAsBoolean() == exercise
					&& rec.has("submitTime") == submitted)
				return rec;
		return null;
	}

	static JsonObject ownRecord(JsonObject user, String recordId) {
		for (JsonObject rec : records(user))
			if (rec.get("id").getAsString().equals(recordId))
				return rec;
		return null;
	}

	/** The user's open record of the paper, else the submitted one, else a new one. */
	static JsonObject recordOf(JsonObject user, int paperId, boolean exercise) {
		JsonObject rec = record(user, paperId, exercise, false);
		if (rec == null && (rec = record(user, paperId, exercise, true)) == null)
			rec = newRecord(user, paperId, exercise);
		return rec;
	}

	static JsonObject newRecord(JsonObject user, int paperId, boolean exercise) {
		int id = data.get("nextExamRecordId").getAsInt();
		data.addProperty("nextExamRecordId", id + 1);
		JsonObject rec = json("paperId", paperId, "username", user.get("username"), "exercise", exercise,
				"distTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "fromType", "考试大厅");
		obj("examRecords").add(String.valueOf(id), rec);
		rec.addProperty("id", id);
		return rec;
	}

	/** The slots of a question: one per option list (choice, judge), blank (fill-in, Q&A) or cloze gap. */
	static List<JsonObject> slots(JsonObject q) {
		List<JsonObject> slots = new ArrayList<>();
		int id = q.get("id").getAsInt();
		if (q.has("slots"))
			for (int i = 0; i < q.getAsJsonArray("slots").size(); i++) {
				JsonObject s = q.getAsJsonArray("slots").get(i).getAsJsonObject().deepCopy();
				s.addProperty("id", id * 10 + i);
				slots.add(s);
			}
		else if (q.has("blanks"))
			for (int i = 0; i < q.getAsJsonArray("blanks").size(); i++)
				slots.add(json("id", id * 10 + i, "blank", q.getAsJsonArray("blanks").get(i)));
		else
			slots.add(json("id", id * 10, "options", q.get("options"), "answer", q.get("answer")));
		return slots;
	}

	/** Whether the student's answer to a slot is right: the same options, or a fill-in among its "###" alternatives. */
	static boolean slotRight(JsonObject slot, String given) {
		if (given == null || given.trim().isEmpty())
			return false;
		if (slot.has("answer"))
			return same(given, slot.get("answer").getAsString());
		for (String alternative : slot.get("blank").getAsString().split("###"))
			if (alternative.trim().equals(given.trim()))
				return true;
		return false;
	}

	/** Option answers compared as sets: "2,0" is "0,2". */
	static boolean same(String given, String answer) {
		String[] a = given.split(","), b = answer.split(",");
		for (int i = 0; i < a.length; i++)
			a[i] = a[i].trim();
		Arrays.sort(a);
		Arrays.sort(b);
		return !given.trim().isEmpty() && new java.util.TreeSet<>(Arrays.asList(a)).equals(new java.util.TreeSet<>(Arrays.asList(b)));
	}

	/** The record's score: each slot right earns its share of the question's score; a Q&A answer waits for its teacher.
	 * With stats, adds {questionTypeName, questionTypeId, totalQuestionNum, correctQuestionNum, sumScore, sumCorrectScore}
	 * for each big question. */
	static double score(JsonObject rec, JsonArray stats) {
		JsonObject answers = rec.has("answers") ? rec.getAsJsonObject("answers") : new JsonObject();
		double total = 0;
		for (JsonElement t : topics(rec.get("paperId").getAsInt())) {
			JsonObject topic = t.getAsJsonObject();
			int type = topic.get("type").getAsInt(), correct = 0;
			double sum = 0, sumCorrect = 0;
			for (JsonElement e : topic.getAsJsonArray("questions")) {
				JsonObject q = e.getAsJsonObject();
				List<JsonObject> slots = slots(q);
				int right = 0;
				for (JsonObject s : slots)
					if (type != 5 && slotRight(s, answer(answers, s)))
						right++;
				double earned = Math.round(q.get("score").getAsDouble() * right / slots.size() * 10) / 10.0;
				sum += q.get("score").getAsDouble();
				sumCorrect += earned;
				if (right == slots.size())
					correct++;
			}
			total += sumCorrect;
			if (stats != null)
				stats.add(json("questionTypeName", topic.get("name"), "questionTypeId", type, "totalQuestionNum",
						topic.getAsJsonArray("questions").size(), "correctQuestionNum", correct, "sumScore", sum, "sumCorrectScore", sumCorrect));
		}
		return total;
	}

	static String answer(JsonObject answers, JsonObject slot) {
		JsonElement a = answers.get(slot.get("id").getAsString());
		return a == null || a.isJsonNull() ? null : a.getAsString();
	}

	/** The record's paper as AnswerActivity and AnswerCardActivity read it (JsonParse.getExamPaper). */
	static JsonObject paperJson(JsonObject rec, boolean reveal, boolean withAnswers) {
		int paperId = rec.get("paperId").getAsInt();
		JsonObject p = papers().getAsJsonObject(String.valueOf(paperId));
		JsonArray big = new JsonArray();
		for (JsonElement t : topics(paperId)) {
			JsonObject topic = t.getAsJsonObject();
			JsonArray questions = new JsonArray();
			double score = 0;
			for (JsonElement q : topic.getAsJsonArray("questions")) {
				questions.add(questionJson(topic, q.getAsJsonObject(), withAnswers ? rec : null, reveal));
				score += q.getAsJsonObject().get("score").getAsDouble();
			}
			big.add(json("id", topic.get("id").getAsString(), "type", topic.get("type").getAsString(), "name", topic.get("name"),
					"description", topic.get("description"), "rank", big.size() + 1, "totalScore", score,
					"quesitonCount", questions.size(), "lessChooseScore", 0, "questionList", json("list", questions)));
		}
		return json("success", true, "id", rec.get("id").getAsString(), "examPaperName", p.get("name"), "examPaperNamId", String.valueOf(paperId),
				"examLength", p.get("minutes"), "autoSubmit", autoSubmit(paperId), "accountId",
				AccountRoutes.users().getAsJsonObject(rec.get("username").getAsString()).get("id").getAsString(),
				"startTime", rec.has("startTime") ? rec.get("startTime").getAsString() : "", "showMarquee", false, "showPlayLogo", false,
				"result", json("list", big));
	}

	/** One question: its answer slots with their options; the right answers when reveal, the record's answers when given. */
	static JsonObject questionJson(JsonObject topic, JsonObject q, JsonObject rec, boolean reveal) {
		int type = topic.get("type").getAsInt();
		JsonObject answers = rec != null && rec.has("answers") ? rec.getAsJsonObject("answers") : new JsonObject();
		JsonArray slotList = new JsonArray();
		boolean allRight = true;
		for (JsonObject s : slots(q)) {
			int slotId = s.get("id").getAsInt();
			JsonArray options = new JsonArray();
			for (int i = 0; s.has("options") && i < s.getAsJsonArray("options").size(); i++)
				options.add(json("id", String.valueOf(slotId * 10 + i), "content", s.getAsJsonArray("options").get(i), "rank", i, "answerSoltId", slotId));
			String given = answer(answers, s);
			boolean right = type != 5 && slotRight(s, given);
			allRight &= right;
			if (given != null && obj("answerPictures").has(given))
				given = pictureUrl(given);
			slotList.add(json("id", String.valueOf(slotId), "rank", slotList.size() + 1, "questionId", q.get("id"), "questionType", type,
					"objectiveAnswer", reveal && s.has("answer") ? s.get("answer").getAsString() : "",
					"subjectiveAnswer", reveal && s.has("blank") ? s.get("blank").getAsString() : "",
					"stuObjectiveAnswer", s.has("answer") && given != null ? given : "",
					"stuSubjectiveAnswer", s.has("blank") && given != null ? given : "",
					"isRight", rec != null && right, "analysis", reveal && s.has("analysis") ? s.get("analysis").getAsString() : "",
					"optionList", json("list", options)));
		}
		return json("id", q.get("id"), "content", q.get("content"), "audioUrl", q.has("audioUrl") ? q.get("audioUrl").getAsString() : "",
				"rank", q.get("id"), "examTopicId", topic.get("id"), "examTopicQuestionId", q.get("id"), "collected", false,
				"score", q.get("score"), "type", String.valueOf(type), "isRight", rec != null && allRight,
				"analysis", reveal && q.has("analysis") ? q.get("analysis").getAsString() : "", "videoUrl", "",
				"answerSlotList", json("list", slotList));
	}

	static String pictureUrl(String rasId) {
		return "http://www.learnhub.example/exam/answerPic/" + rasId + ".jpg";
	}

	static JsonObject ownBank(JsonObject user, String distributeId) {
		JsonObject bank = distributeId == null ? null : obj("questionBanks").getAsJsonObject(distributeId);
		return bank != null && bank.get("username").getAsString().equals(user.get("username").getAsString()) ? bank : null;
	}

	/** Whether today lies within the bank's open and end dates. */
	static boolean open(JsonObject bank) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return today.compareTo(bank.get("openTime").getAsString()) >= 0 && today.compareTo(bank.get("endTime").getAsString()) <= 0;
	}

	static List<JsonObject> bankQuestions(JsonObject bank, int type) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement q : bank.getAsJsonArray("questions"))
			if (q.getAsJsonObject().get("type").getAsInt() == type)
				list.add(q.getAsJsonObject());
		return list;
	}

	static boolean right(JsonObject answered, JsonObject q) {
		return answered.has(q.get("id").getAsString()) && answered.get(q.get("id").getAsString()).getAsBoolean();
	}

	/** A bank as BankInfoEntity reads it, with the user's done and wrong counts. */
	static JsonObject bankInfo(String distributeId) {
		JsonObject bank = obj("questionBanks").getAsJsonObject(distributeId);
		JsonObject answered = obj("bankAnswers").has(distributeId) ? obj("bankAnswers").getAsJsonObject(distributeId) : new JsonObject();
		int total = bank.getAsJsonArray("questions").size(), done = answered.size(), wrong = 0;
		for (Map.Entry<String, JsonElement> a : answered.entrySet())
			if (!a.getValue().getAsBoolean())
				wrong++;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return json("distributeId", Integer.parseInt(distributeId), "bankId", bank.get("bankId"), "bankName", bank.get("bankName"),
				"classId", bank.get("classId"), "orgName", school(), "openTime", bank.get("openTime"), "endTime", bank.get("endTime"),
				"classStartDate", bank.get("openTime"), "classEndDate", bank.get("endTime"),
				"overdue", today.compareTo(bank.get("endTime").getAsString()) > 0, "notStart", today.compareTo(bank.get("openTime").getAsString()) < 0,
				"totalQuestionCount", total, "doneQuestionCount", done, "totalFinishCount", done, "errorQuestionCount", wrong,
				"totalErrorCount", wrong, "finishRate", (total == 0 ? 0 : done * 100 / total) + "%");
	}

	/** Plain text as the older paper format holds it: {list: [{type: "text", content}]}. */
	static JsonObject text(String content) {
		return json("list", array(json("type", "text", "content", content.replaceAll("<[^>]+>", ""))));
	}

	static JsonArray array(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}

	/** A second of 8 kHz 8-bit mono silence. */
	static byte[] wav() {
		// Every /exam/audio/ request gets this same clip, whatever file its path names, so each
		// listening question plays one second of silence instead of its own recording.
		int n = 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		for (int i = 0; i < n; i++)
			b.put((byte) 128);
		return b.array();
	}
}
