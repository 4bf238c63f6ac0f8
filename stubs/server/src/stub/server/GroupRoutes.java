// Stand-in for the app's servers: the endpoints of study groups (IM): groups, members, notices, homework and offline messages (see StubServer).
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.notLogin;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stub.server.StubServer.Request;
import stub.server.StubServer.Response;

/**
 * Seed (seed-groups.json): groups (id -> name, description, classId, courses and papers of its class, members {accountId,
 * role: 1 owner, 2 manager, 3 member, 4 member made manager, memberName}), groupNotices (group id -> notices),
 * groupWorks (homework: posted or a draft, publishTime > 0 when timed) and groupWorkAnswers (one per student of a
 * posted homework; status 1 new, 2 seen or saved, 3 submitted, 4 graded). The chat server is GroupChatServer; what it
 * keeps offline is read here. Uploads are kept in data.imFiles and served back from im./files/.
 */
class GroupRoutes {

	static void register() {
		// 聊天服务器地址 (IM.initService): the chat server, and the upload server (HttpUtil.UPLOAD_PATH = http://sIdcIp:sIdcPort/upload)
		route("im", "/group/getIMServerIdc", r -> AccountRoutes.user(r) == null ? notLogin()
				: Response.json(json("success", true, "idcList", "127.0.0.1", "port", GroupChatServer.port(),
						"sIdcIp", "im.learnhub.example", "sIdcPort", 80)));
		// 我的群 (IM.initService, GroupIntroduceActivity): GroupListBean {success, myGroups: {list: [GroupItem]}}
		route("im", "/group/listMyGroups", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return notLogin();
			JsonArray list = new JsonArray();
			for (String id : groups().keySet()) {
				JsonObject member = member(id, u.get("id").getAsInt());
				if (member != null)
					list.add(groupItem(id, member));
			}
			return Response.json(json("success", true, "myGroups", Routes.list(list)));
		});
		// 修改群介绍 (GroupIntroduceActivity): managers only; an empty gName keeps the name
		route("im", "/group/updateGroup", r -> {
			JsonObject me = me(r, r.param("gId"));
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "没有权限"));
			JsonObject group = groups().getAsJsonObject(r.param("gId"));
			String description = r.param("description");
			if (description != null && description.length() > 100)
				return Response.json(json("success", false, "message", "群介绍不能超过100字"));
			if (r.param("gName") != null && !r.param("gName").isEmpty())
				group.addProperty("name", r.param("gName"));
			if (description != null)
				group.addProperty("description", description);
			return Response.json(json("success", true, "message", "修改成功"));
		});
		// 群成员 (GroupMembersActivity, Set/AddGroupManagerActivity): {success, data: {list: [member]}}
		route("im", "/gMember/list", r -> {
			if (me(r, r.param("gId")) == null)
				return Response.json(json("success", false, "message", "您不是该群成员"));
			JsonArray list = new JsonArray();
			for (JsonElement m : members(groups().getAsJsonObject(r.param("gId")))) {
				JsonObject member = m.getAsJsonObject();
				int id = member.get("accountId").getAsInt();
				list.add(json("id", id, "groupId", r.param("gId"), "accountId", id, "role", member.get("role"),
						"roleName", roleName(member.get("role").getAsInt()), "memberName", member.get("memberName"),
						"photoUrl", account(id).get("photoUrl"), "status", 1, "statusName", "正常"));
			}
			return Response.json(json("success", true, "data", Routes.list(list)));
		});
		// 我的群昵称 (ModifyGroupNameActivity): the name comes unencoded in the query
		route("im", "/gMember/changeGroupMemeberName", r -> {
			JsonObject me = me(r, r.param("groupId"));
			String name = r.param("memberName");
			if (me == null)
				return Response.json(json("success", false, "message", "您不是该群成员"));
			if (name == null || name.trim().isEmpty())
				return Response.json(json("success", false, "message", "昵称不能为空"));
			me.addProperty("memberName", new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			return Response.json(json("success", true, "message", "修改成功"));
		});
		// 设置/取消管理员 (Add/SetGroupManagerActivity): by the owner or a manager; a member made manager has role 4
		route("im", "/adminStudent/create", r -> setManager(r, true));
		route("im", "/adminStudent/remove", r -> setManager(r, false));

		// 群公告 (GroupNoticeActivity, ChatAdapter): GroupNoticeBean {success, list: {list: [notice]}}, newest first
		route("im", "/gNotice/list", r -> {
			if (me(r, r.param("gId")) == null)
				return Response.json(json("success", false, "message", "您不是该群成员"));
			JsonArray notices = notices(r.param("gId"));
			JsonArray page = new JsonArray();
			int start = intParam(r, "start", 0), limit = intParam(r, "limit", 10);
			for (int i = notices.size() - 1 - start; i >= 0 && page.size() < limit; i--) {
				JsonObject n = notices.get(i).getAsJsonObject();
				page.add(json("id", n.get("id"), "title", n.get("title"), "content", n.get("content"),
						"publisherName", n.get("publisherName"), "createTime", json("time", n.get("createTime").getAsString())));
			}
			return Response.json(json("success", true, "list", json("list", page, "total", notices.size())));
		});
		// 发布公告 (NewGroupNoticeActivity): gId, title, content (URL-encoded); managers only
		route("im", "/gNotice/post", r -> {
			JsonObject me = me(r, r.param("gId"));
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "只有管理员可以发布公告"));
			String title = r.param("title"), content = r.param("content");
			if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty())
				return Response.json(json("success", false, "message", "标题和内容不能为空"));
			int id = nextId("groupNoticeId", 100);
			notices(r.param("gId")).add(json("id", id, "title", title, "content", content, "publisherId", me.get("accountId"),
					"publisherName", me.get("memberName"), "createTime", System.currentTimeMillis()));
			return Response.json(json("success", true, "id", id, "message", "发布成功"));
		});
		// 删除公告 (GroupNoticeDetailActivity): the parameter is spelt noitceId
		route("im", "/gNotice/delete", r -> {
			for (String gId : obj("groupNotices").keySet()) {
				JsonArray notices = notices(gId);
				for (int i = 0; i < notices.size(); i++) {
					if (notices.get(i).getAsJsonObject().get("id").getAsString().equals(r.param("noitceId"))) {
						JsonObject me = me(r, gId);
						if (me == null || me.get("role").getAsInt() == 3)
							return Response.json(json("success", false, "message", "只有管理员可以删除公告"));
						notices.remove(i);
						return Response.json(json("success", true, "message", "删除成功"));
					}
				}
			}
			return Response.json(json("success", false, "message", "该公告已被删除"));
		});

		// 群里的课程 (CourseListActivity): the courses of the group's class, by title and category
		route("www", "/org/app/course/group/list", r -> {
			JsonObject group = groupOfClass(r.param("classId"));
			JsonArray list = new JsonArray();
			if (group != null) {
				JsonObject courses = data.getAsJsonObject("courses");
				String category = CourseRoutes.param(r, "categoryId", "");
				for (JsonElement id : group.getAsJsonArray("courses")) {
					JsonObject c = courses.getAsJsonObject(id.getAsString());
					if (matches(c, r.param("search")) && CourseRoutes.inCategory(c, category))
						list.add(json("id", id, "serviceId", id.getAsString(), "title", c.get("name"), "courseType", c.get("type"),
								"coursePhotoUrl", "", "price", c.get("price").getAsString(), "totalPrice", c.get("price").getAsString(),
								"contentCount", c.has("lessons") ? "" + c.getAsJsonArray("lessons").size() : "0"));
				}
			}
			JsonArray page = page(list, r);
			return Response.json(json("success", true, "data", json("list", page), "total", list.size()));
		});
		// 群里的试卷 (ExaminationPaperListActivity): the papers of the group's class, by name; the paper's type, 1 is practice
		route("www", "/exam/appExamPaper.do?action=getExampaperByClass", r -> {
			JsonObject group = groupOfClass(r.param("classId"));
			JsonArray list = new JsonArray();
			if (group != null) {
				JsonObject papers = data.getAsJsonObject("papers");
				for (JsonElement id : group.getAsJsonArray("papers")) {
					JsonObject p = papers.getAsJsonObject(id.getAsString());
					if (matches(p, r.param("examPaperName")))
						list.add(json("id", id.getAsString(), "name", p.get("name"), "price", p.get("price").getAsString(), "type", p.get("paperType"),
								"isExercise", p.get("paperType").getAsInt() == 1, "photourl", "", "examLength", p.get("minutes").getAsString(),
								"totalScore", p.get("totalScore").getAsString()));
				}
			}
			JsonArray page = page(list, r);
			return Response.json(json("success", true, "result", json("list", page), "totalCount", list.size()));
		});
		// 群成员信息 (IM.initService: the current account, ChatAdapter and PersonnerInforActivity: accountId)
		route("www", "/mobile/getAccountInfo", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return notLogin();
			String id = r.param("accountId");
			JsonObject a = id == null || id.isEmpty() ? u : account(Integer.parseInt(id));
			if (a == null)
				return Response.json(json("success", false, "message", "用户不存在"));
			return Response.json(json("success", true, "accountId", a.get("id"), "screenName", a.get("screenName"),
					"photoUrl", a.get("photoUrl"), "sex", a.get("sex")));
		});

		// 上传图片/语音 (MsgManager, HomeworkViewAdapter): {file_path} of the stored file
		route("im", "/upload", r -> {
			byte[] file = r.files.get("files");
			String name = r.param("user");
			if (AccountRoutes.user(r) == null || file == null || name == null || !name.matches("[\\w.]+"))
				return Response.json(json("success", false, "message", "上传失败"));
			Routes.obj("imFiles").addProperty(name, Base64.getEncoder().encodeToString(file));
			return Response.json(json("success", true, "file_path", "http://im.learnhub.example/files/" + name));
		});
		route("im", "/files/*", r -> {
			JsonElement file = Routes.obj("imFiles").get(r.path.substring("/files/".length()));
			return file == null ? StubServer.notFound() : Response.bytes(Base64.getDecoder().decode(file.getAsString()),
					r.path.endsWith(".amr") ? "audio/amr" : "image/jpeg");
		});

		registerOffline();
		registerHomework();
	}

	/** What the chat server kept while a member was away (GroupChatServer): read and then cleared. */
	private static void registerOffline() {
		// 群离线消息数 (OfflineMsgUtils.getOfflineGroup): {success, message_notice: {rcvId, messageCount, message}}
		route("im", "/msg/messageCountAndInfo", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return notLogin();
			List<JsonObject> kept = offline(u.get("id").getAsInt(), 0, r.param("gId"));
			JsonObject notice = json("rcvId", Integer.parseInt(r.param("gId")), "messageCount", kept.size());
			if (!kept.isEmpty())
				notice.add("message", envelope(kept.get(kept.size() - 1)));
			return Response.json(json("success", true, "message_notice", notice));
		});
		// 群离线消息 (OfflineMsgUtils.dealGroupMsg): {success, message_group: {list: [{rcvId, body, time}]}}
		route("im", "/msg/groupOfflineMessage", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return notLogin();
			List<JsonObject> kept = offline(u.get("id").getAsInt(), 0, r.param("gId"));
			int start = intParam(r, "start", 0), end = Math.min(kept.size(), start + intParam(r, "limit", kept.size()));
			JsonArray list = new JsonArray();
			for (JsonObject m : kept.subList(Math.min(start, end), end)) {
				list.add(envelope(m));
				delivered(u.get("id").getAsInt(), m);
			}
			return Response.json(json("success", true, "message_group", json("list", list)));
		});
		// 私聊离线 (OfflineMsgUtils.getPersonOffline): {success, dto: {list: [{senderId, messageCount, message, ...}]}}, one per sender
		route("im", "/msg/offlineNumAndList", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return notLogin();
			JsonObject bySender = new JsonObject();
			for (JsonObject m : offline(u.get("id").getAsInt(), 1, null)) {
				String sender = m.get("senderId").getAsString();
				JsonObject a = account(Integer.parseInt(sender));
				JsonObject entry = json("senderId", sender, "rcvId", u.get("id").getAsString(), "username", a.get("screenName"),
						"photoUrl", a.get("photoUrl"), "messageCount", bySender.has(sender)
								? bySender.getAsJsonObject(sender).get("messageCount").getAsInt() + 1 : 1, "message", envelope(m));
				bySender.add(sender, entry);
			}
			JsonArray list = new JsonArray();
			bySender.entrySet().forEach(e -> list.add(e.getValue()));
			return Response.json(json("success", true, "dto", json("list", list)));
		});
		// 私聊离线消息 (OfflineMsgUtils.dealPersonMsg): {success, dto: {list: [{senderId, body, time}]}}
		route("im", "/msg/offlineMessage", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return notLogin();
			JsonArray list = new JsonArray();
			for (JsonObject m : offline(u.get("id").getAsInt(), 1, null)) {
				if (m.get("senderId").getAsString().equals(r.param("senderId"))) {
					list.add(envelope(m));
					delivered(u.get("id").getAsInt(), m);
				}
			}
			return Response.json(json("success", true, "dto", json("list", list)));
		});
	}

	private static void registerHomework() {
		// 作业列表 (ManageWorkListActivity): isAll=false the works the user published (drafts too), true every posted work of the group
		route("im", "/work/listGroupWork", r -> {
			JsonObject me = me(r, r.param("groupId"));
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "没有权限"));
			boolean all = "true".equals(r.param("isAll"));
			JsonArray list = new JsonArray();
			for (JsonObject w : works(r.param("groupId"))) {
				if (all ? w.get("posted").getAsBoolean() : w.get("publisherId").getAsInt() == me.get("accountId").getAsInt())
					list.add(json("id", w.get("id"), "workId", w.get("id"), "groupId", w.get("groupId"), "title", w.get("title"),
							"publisherId", w.get("publisherId"), "publisherName", w.get("publisherName"), "status", workStatus(w),
							"createTime", json("time", w.get("createTime")), "publishTime", json("time", w.get("publishTime"))));
			}
			return Response.json(json("success", true, "list", json("list", page(list, r)), "totalCount", list.size()));
		});
		// 学生的作业列表 (StudentWorkListActivity): the user's answers; isAll=false only those not yet submitted
		route("im", "/workAnswer/listWorkAnswer", r -> {
			JsonObject me = me(r, r.param("groupId"));
			if (me == null)
				return Response.json(json("success", false, "message", "您不是该群成员"));
			boolean all = "true".equals(r.param("isAll"));
			JsonArray list = new JsonArray();
			for (JsonObject w : works(r.param("groupId"))) {
				JsonObject a = answer(w.get("id").getAsInt(), me.get("accountId").getAsInt());
				if (a != null && published(w) && (all || a.get("status").getAsInt() <= 2))
					list.add(json("id", a.get("id"), "workId", w.get("id"), "groupId", w.get("groupId"), "accountId", a.get("accountId"),
							"title", w.get("title"), "publisherId", w.get("publisherId"), "publisherName", w.get("publisherName"),
							"status", a.get("status"), "createTime", json("time", w.get("createTime")),
							"publishTime", json("time", w.get("publishTime"))));
			}
			return Response.json(json("success", true, "list", json("list", page(list, r)), "totalCount", list.size()));
		});
		// 作业详情 (ReleaseHomeworkActivity: accountId -1; HomeworkDetailsActivity: the answer of accountId)
		route("im", "/work/workDetail", r -> {
			JsonObject me = me(r, r.param("groupId"));
			JsonObject w = work(intParam(r, "workId", 0));
			if (me == null || w == null)
				return Response.json(json("success", false, "message", "该作业不存在"));
			boolean manager = me.get("role").getAsInt() != 3;
			int accountId = intParam(r, "accountId", -1);
			if (!manager && (accountId != me.get("accountId").getAsInt() || !published(w)))
				return Response.json(json("success", false, "message", "没有权限"));
			JsonObject result = json("id", w.get("id"), "groupId", w.get("groupId"), "title", w.get("title"), "content", w.get("content"),
					"publisherId", w.get("publisherId"), "publisherName", w.get("publisherName"), "mass", w.get("posted"),
					"status", workStatus(w), "createTime", json("time", w.get("createTime")), "publishTime", json("time", w.get("publishTime")),
					"accountId", accountId);
			JsonObject a = answer(w.get("id").getAsInt(), accountId);
			if (a != null) {
				// a student opening the work has seen it
				if (!manager && a.get("status").getAsInt() == 1)
					a.addProperty("status", 2);
				result.addProperty("workAnswerId", a.get("id").getAsInt());
				result.addProperty("workAnswerStatus", a.get("status").getAsInt());
				result.addProperty("answerContent", a.get("content").getAsString());
				result.addProperty("score", a.has("score") ? a.get("score").getAsString() : "");
				result.addProperty("comment", a.has("comment") ? a.get("comment").getAsString() : "");
				if (manager)
					result.addProperty("status", a.get("status").getAsInt());
			}
			return Response.json(json("success", true, "id", w.get("id"), "result", result));
		});
		// 保存/发布作业 (NotReleaseFragment): a new work when workId is 0; publishTime (ms) must be to come
		route("im", "/work/saveOrPostNotice", r -> {
			JsonObject me = me(r, r.param("groupId"));
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "只有管理员可以布置作业"));
			String title = r.param("title"), content = r.param("content");
			if (title == null || title.trim().isEmpty())
				return Response.json(json("success", false, "message", "作业标题不能为空"));
			long publishTime = r.param("publishTime") == null ? 0 : Long.parseLong(r.param("publishTime"));
			if (publishTime != 0 && publishTime < System.currentTimeMillis())
				return Response.json(json("success", false, "message", "定时发布的时间已过"));
			JsonObject w = work(intParam(r, "workId", 0));
			if (w == null) {
				w = json("id", nextId("groupWorkId", 100), "groupId", Integer.parseInt(r.param("groupId")), "publisherId", me.get("accountId"),
						"publisherName", me.get("memberName"), "posted", false);
				data.getAsJsonArray("groupWorks").add(w);
			} else if (w.get("posted").getAsBoolean()) {
				return Response.json(json("success", false, "message", "作业已发布"));
			}
			w.addProperty("title", title);
			w.addProperty("content", content == null ? "" : content);
			w.addProperty("createTime", System.currentTimeMillis());
			w.addProperty("publishTime", publishTime);
			if ("true".equals(r.param("isPost"))) {
				w.addProperty("posted", true);
				for (JsonElement m : members(groups().getAsJsonObject(r.param("groupId"))))
					if (m.getAsJsonObject().get("role").getAsInt() == 3)
						answers().add(json("id", nextId("groupWorkAnswerId", 100), "workId", w.get("id"), "groupId", w.get("groupId"),
								"accountId", m.getAsJsonObject().get("accountId"), "status", 1, "content", "", "remind", false));
			}
			return Response.json(json("success", true, "id", w.get("id"), "message", "true".equals(r.param("isPost")) ? "发布成功" : "保存成功"));
		});
		// 提交/保存作业答案 (CompleteDetailsFragment): id = the answer's id
		route("im", "/workAnswer/saveOrPostAnswer", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject a = answerById(intParam(r, "id", 0));
			if (u == null)
				return notLogin();
			if (a == null || a.get("accountId").getAsInt() != u.get("id").getAsInt())
				return Response.json(json("success", false, "message", "该作业不存在"));
			if (a.get("status").getAsInt() >= 3)
				return Response.json(json("success", false, "message", "作业已提交"));
			a.addProperty("content", r.param("content") == null ? "" : r.param("content"));
			boolean post = "true".equals(r.param("isPost"));
			a.addProperty("status", post ? 3 : 2);
			if (post)
				a.addProperty("submitTime", System.currentTimeMillis());
			return Response.json(json("success", true, "id", a.get("id"), "message", post ? "提交成功" : "保存成功"));
		});
		// 完成情况 (StudentFinishWorkActivity): isFinish=true the submitted answers, false the rest
		route("im", "/work/workAnswerList", r -> {
			JsonObject w = work(intParam(r, "workId", 0));
			JsonObject me = w == null ? null : me(r, w.get("groupId").getAsString());
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "没有权限"));
			boolean finished = "true".equals(r.param("isFinish"));
			JsonArray list = new JsonArray();
			for (JsonElement e : answers()) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("workId").getAsInt() == w.get("id").getAsInt() && (a.get("status").getAsInt() >= 3) == finished) {
					JsonObject student = member(w.get("groupId").getAsString(), a.get("accountId").getAsInt());
					list.add(json("id", a.get("id"), "answerId", a.get("id"), "workId", w.get("id"), "groupId", w.get("groupId"),
							"accountId", a.get("accountId"), "answerName", student == null ? "" : student.get("memberName").getAsString(),
							"iconUrl", account(a.get("accountId").getAsInt()).get("photoUrl"), "status", a.get("status"),
							"title", w.get("title"), "publisherId", w.get("publisherId"), "publisherName", w.get("publisherName"),
							"remind", a.get("remind"), "remindTime", json("time", a.has("remindTime") ? a.get("remindTime").getAsLong() : 0),
							"createTime", json("time", a.has("submitTime") ? a.get("submitTime").getAsLong() : w.get("createTime").getAsLong())));
				}
			}
			return Response.json(json("success", true, "list", json("list", page(list, r)), "totalCount", list.size()));
		});
		// 批改 (CommentDetailsFragment): id = the answer's id, comment (URL-encoded), score 0-100
		route("im", "/work/approvalWork", r -> {
			JsonObject a = answerById(intParam(r, "id", 0));
			JsonObject me = a == null ? null : me(r, a.get("groupId").getAsString());
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "没有权限"));
			if (a.get("status").getAsInt() != 3)
				return Response.json(json("success", false, "message", "作业尚未提交"));
			String score = r.param("score");
			if (score == null || !score.matches("\\d{1,3}") || Integer.parseInt(score) > 100)
				return Response.json(json("success", false, "message", "请输入0-100的分数"));
			a.addProperty("score", score);
			a.addProperty("comment", r.param("comment") == null ? "" : r.param("comment"));
			a.addProperty("status", 4);
			return Response.json(json("success", true, "message", "批改成功"));
		});
		// 提醒交作业 (StudentFinishWorkActivity): id = one answer id or several, comma-separated
		route("im", "/workAnswer/remind", r -> {
			JsonObject me = me(r, r.param("groupId"));
			if (me == null || me.get("role").getAsInt() == 3)
				return Response.json(json("success", false, "message", "没有权限"));
			int reminded = 0;
			for (String id : String.valueOf(r.param("id")).split(",")) {
				JsonObject a = id.matches("\\d+") ? answerById(Integer.parseInt(id)) : null;
				if (a != null && a.get("groupId").getAsString().equals(r.param("groupId")) && a.get("status").getAsInt() < 3) {
					a.addProperty("remind", true);
					a.addProperty("remindTime", System.currentTimeMillis());
					reminded++;
				}
			}
			return reminded == 0 ? Response.json(json("success", false, "message", "没有需要提醒的学生"))
					: Response.json(json("success", true, "message", "提醒成功"));
		});
	}

	// ---- the chat server's view of the groups

	static boolean isMember(String groupId, int accountId) {
		return groups().has(groupId) && member(groupId, accountId) != null;
	}

	static boolean isAccount(int accountId) {
		return account(accountId) != null;
	}

	static List<Integer> members(String groupId) {
		List<Integer> ids = new ArrayList<>();
		for (JsonElement m : members(groups().getAsJsonObject(groupId)))
			ids.add(m.getAsJsonObject().get("accountId").getAsInt());
		return ids;
	}

	// ---- helpers

	private static JsonObject groups() {
		return data.getAsJsonObject("groups");
	}

	private static JsonArray members(JsonObject group) {
		return group.getAsJsonArray("members");
	}

	private static JsonObject member(String groupId, int accountId) {
		JsonObject group = groups().getAsJsonObject(groupId);
		if (group == null)
			return null;
		for (JsonElement m : members(group))
			if (m.getAsJsonObject().get("accountId").getAsInt() == accountId)
				return m.getAsJsonObject();
		return null;
	}

	/** The logged-in user's membership of the group, or null. */
	private static JsonObject me(Request r, String groupId) {
		JsonObject u = AccountRoutes.user(r);
		return u == null || groupId == null ? null : member(groupId, u.get("id").getAsInt());
	}

	private static JsonObject account(int id) {
		for (java.util.Map.Entry<String, JsonElement> u : AccountRoutes.users().entrySet())
			if (u.getValue().getAsJsonObject().get("id").getAsInt() == id)
				return u.getValue().getAsJsonObject();
		return null;
	}

	private static JsonObject groupItem(String id, JsonObject member) {
		JsonObject g = groups().getAsJsonObject(id);
		return json("id", id, "name", g.get("name"), "icon", g.get("iconUrl"), "iconUrl", g.get("iconUrl"), "description", g.get("description"),
				"label", g.get("label"), "creator", g.get("creator").getAsString(), "creatorName", g.get("creatorName"),
				"accountUpperLimit", g.get("accountUpperLimit"), "classId", g.get("classId"), "status", 1, "statusName", "正常",
				"role", member.get("role"), "groupMemberName", member.get("memberName"), "groupMemberStatus", 1,
				"createrTime", json("time", g.get("created").getAsString()));
	}

	private static String roleName(int role) {
		return role == 1 ? "群主" : role == 3 ? "成员" : "管理员";
	}

	private static Response setManager(Request r, boolean make) {
		JsonObject me = me(r, r.param("groupId"));
		if (me == null || me.get("role").getAsInt() != 1 && me.get("role").getAsInt() != 2)
			return Response.json(json("success", false, "message", "没有权限"));
		JsonObject m = member(r.param("groupId"), intParam(r, "accountId", 0));
		int role = m == null ? 0 : m.get("role").getAsInt();
		if (make ? role != 3 : role != 2 && role != 4)
			return Response.json(json("success", false, "message", make ? "该成员已是管理员" : "该成员不是管理员"));
		m.addProperty("role", make ? 4 : 3);
		return Response.json(json("success", true, "message", make ? "设置成功" : "取消成功"));
	}

	private static JsonArray notices(String groupId) {
		JsonObject notices = obj("groupNotices");
		if (!notices.has(groupId))
			notices.add(groupId, new JsonArray());
		return notices.getAsJsonArray(groupId);
	}

	private static JsonObject groupOfClass(String classId) {
		for (String id : groups().keySet())
			if (groups().getAsJsonObject(id).get("classId").getAsString().equals(classId))
				return groups().getAsJsonObject(id);
		return null;
	}

	private static boolean matches(JsonObject item, String search) {
		return search == null || search.isEmpty() || item.get("name").getAsString().toLowerCase().contains(search.toLowerCase());
	}

	/** start and limit of the request; a limit of 0 (StudentFinishWorkActivity pages itself) is all of it. */
	private static JsonArray page(JsonArray list, Request r) {
		JsonArray page = new JsonArray();
		int start = intParam(r, "start", 0), limit = intParam(r, "limit", 0) <= 0 ? list.size() : intParam(r, "limit", 0);
		for (int i = start; i < list.size() && i < start + limit; i++)
			page.add(list.get(i));
		return page;
	}

	/** The offline messages kept for the account: of one group (rcvType 0) or private ones (1), oldest first. */
	private static List<JsonObject> offline(int accountId, int rcvType, String groupId) {
		List<JsonObject> kept = new ArrayList<>();
		JsonArray ids = obj("imOffline").getAsJsonArray("" + accountId);
		if (ids == null)
			return kept;
		for (JsonElement id : ids) {
			JsonObject m = data.getAsJsonArray("imMessages").get(id.getAsInt() - 1).getAsJsonObject();
			if (m.get("rcvType").getAsInt() == rcvType && (groupId == null || m.get("rcvId").getAsString().equals(groupId)))
				kept.add(m);
		}
		return kept;
	}

	private static void delivered(int accountId, JsonObject message) {
		obj("imOffline").getAsJsonArray("" + accountId).remove(message.get("id"));
	}

	private static JsonObject envelope(JsonObject m) {
		return json("id", m.get("id").getAsString(), "rcvId", m.get("rcvId").getAsString(), "rcvType", m.get("rcvType"),
				"msgType", m.get("msgType"), "senderId", m.get("senderId").getAsString(), "body", m.get("body"),
				"time", json("time", m.get("time")));
	}

	private static List<JsonObject> works(String groupId) {
		List<JsonObject> works = new ArrayList<>();
		for (JsonElement w : data.getAsJsonArray("groupWorks"))
			if (w.getAsJsonObject().get("groupId").getAsString().equals(groupId))
				works.add(w.getAsJsonObject());
		// newest first
		works.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
		return works;
	}

	private static JsonObject work(int id) {
		for (JsonElement w : data.getAsJsonArray("groupWorks"))
			if (w.getAsJsonObject().get("id").getAsInt() == id)
				return w.getAsJsonObject();
		return null;
	}

	/** 1 draft, 2 posted, 3 posted with answers to grade. */
	private static int workStatus(JsonObject w) {
		if (!w.get("posted").getAsBoolean())
			return 1;
		for (JsonElement a : answers())
			if (a.getAsJsonObject().get("workId").getAsInt() == w.get("id").getAsInt() && a.getAsJsonObject().get("status").getAsInt() == 3)
				return 3;
		return 2;
	}

	/** Posted, and its time has come when it was timed. */
	private static boolean published(JsonObject w) {
		return w.get("posted").getAsBoolean() && w.get("publishTime").getAsLong() <= System.currentTimeMillis();
	}

	private static JsonArray answers() {
		return data.getAsJsonArray("groupWorkAnswers");
	}

	private static JsonObject answer(int workId, int accountId) {
		for (JsonElement e : answers()) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("workId").getAsInt() == workId && a.get("accountId").getAsInt() == accountId)
				return a;
		}
		return null;
	}

	private static JsonObject answerById(int id) {
		for (JsonElement e : answers())
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject obj(String name) {
		return Routes.obj(name);
	}

	private static int nextId(String counter, int first) {
		int id = data.has(counter) ? data.get(counter).getAsInt() + 1 : first;
		data.addProperty(counter, id);
		return id;
	}

	private static int intParam(Request r, String name, int otherwise) {
		String v = r.param(name);
		return v == null || !v.matches("-?\\d+") ? otherwise : Integer.parseInt(v);
	}
}
