// Stand-in for the app's servers: the endpoints of home page, web pages, the Me tab, search, course lists, news and statistics (see StubServer).
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.list;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Response;

/**
 * The school's web pages are plain HTML holding what the app handles: links to http://ablejump/?{"pageIndex":N,...}
 * (WebFragmentUtils.fragmentJump), course addresses (/wap/course/detail/ID, /wap/liveCourseDetail?liveCourseId=ID,
 * /wap/schoolCourseList) and script calls of the app's JS bridges (appMethod.appJump). Course lists come from the
 * catalogue of seed-courses.json; information posts and search settings from seed-home.json.
 */
class HomeRoutes {

	static final String WWW = "http://www.learnhub.example";

	static void register() {
		// 网校首页 (MainActivity's home tab: WebFragment pageType 1)
		route("www", "/wap/wangxiao/index", r -> {
			JsonObject s = SchoolRoutes.school(r.param("orgId"));
			if (s == null)
				return html("网校首页", "<p>网校不存在</p>");
			JsonObject u = AccountRoutes.user(r);
			StringBuilder body = new StringBuilder("<h1>" + s.get("companyName").getAsString() + "</h1>");
			body.append(u == null ? "<p>欢迎访问</p>" : "<p>欢迎, " + u.get("screenName").getAsString() + "</p>");
			body.append("<h2>课程分类</h2>");
			for (JsonElement c : data.getAsJsonArray("categories"))
				if (c.getAsJsonObject().get("parentId").getAsInt() == 0 && CourseRoutes.ofSchool(c.getAsJsonObject(), r.param("orgId")))
					body.append(jump(111, json("categoryId", c.getAsJsonObject().get("id").getAsString(),
							"categoryName", c.getAsJsonObject().get("name").getAsString()), c.getAsJsonObject().get("name").getAsString()));
			body.append(jump(211, null, "全部课程"));
			if (String.valueOf(CourseRoutes.SCHOOL).equals(r.param("orgId")))
				body.append(link(WWW + "/wap/schoolCourseList?categoryId=11&categoryName=Java&orgId=" + r.param("orgId"), "Java 课程"));
			body.append("<h2>推荐</h2>").append(jump(115, null, "推荐课程")).append(jump(116, null, "热门课程"))
					.append(jump(209, null, "最新课程"));
			for (Map.Entry<String, JsonElement> c : courses().entrySet())
				if (flag(c.getValue().getAsJsonObject(), "recommend") && CourseRoutes.ofSchool(c.getValue().getAsJsonObject(), r.param("orgId")))
					body.append(courseLink(c.getKey(), c.getValue().getAsJsonObject()));
			body.append("<h2>直播</h2>").append(script("appMethod.appJump", json("pageIndex", 119).toString(), "直播课程"));
			for (Map.Entry<String, JsonElement> c : courses().entrySet())
				if ("live".equals(type(c.getValue().getAsJsonObject())) && CourseRoutes.ofSchool(c.getValue().getAsJsonObject(), r.param("orgId")))
					body.append(courseLink(c.getKey(), c.getValue().getAsJsonObject()));
			body.append("<h2>更多</h2>").append(jump(415, null, "会员专区")).append(jump(109, null, "资讯")).append(jump(106, null, "校内课"))
					.append(jump(102, null, "扫一扫")).append(jump(103, null, "我的"));
			return html("网校首页", body.toString());
		});
		// 校内课 (ablejump 106: WebFragment pageType 106): every course of the school
		route("www", "/wap/wangxiao/courseindex", r -> {
			StringBuilder body = new StringBuilder("<h1>校内课</h1>");
			for (Map.Entry<String, JsonElement> c : courses().entrySet())
				if (CourseRoutes.ofSchool(c.getValue().getAsJsonObject(), r.param("orgId")))
					body.append(courseLink(c.getKey(), c.getValue().getAsJsonObject()));
			return html("校内课", body.toString());
		});
		// 会员频道 (ablejump 415: WebFragment pageType 2, whose search box opens the member search)
		route("www", "/wap/member", r -> {
			StringBuilder body = new StringBuilder("<h1>会员专区</h1>").append(jump(408, null, "开通会员"))
					.append(jump(406, null, "常搜课程")).append(jump(407, null, "尊享课程"));
			for (Map.Entry<String, JsonElement> c : courses().entrySet())
				body.append(courseLink(c.getKey(), c.getValue().getAsJsonObject()));
			return html("会员专区", body.toString());
		});
		// 会员购买 (ablejump 408: WebActivity pageType 408): the membership goods, each asking for the pay screen (ablejump 405)
		route("www", "/member/buyPage", r -> {
			JsonObject u = AccountRoutes.user(r);
			StringBuilder body = new StringBuilder("<h1>开通会员</h1>");
			if (u != null && flag(u, "isMember"))
				body.append("<p>会员有效期至 ").append(u.get("memberDeadline").getAsString()).append("</p>");
			for (Map.Entry<String, JsonElement> g : obj("memberGoods").entrySet()) {
				JsonObject goods = g.getValue().getAsJsonObject();
				body.append(jump(405, json("goodsType", goods.get("goodsType"), "goodsId", g.getKey(), "price", goods.get("price"),
						"goodsname", goods.get("goodsname")), goods.get("goodsname").getAsString() + " ¥" + goods.get("price") + " " + goods.get("days") + "天"));
			}
			return html("开通会员", body.toString());
		});
		// 会员课程搜索结果 (SearchHistoryActivity in member mode: WebActivity, vipSearch(key, from)); without a key (the
		// member and hot course addresses, ablejump 407 and 406) every course, the hot ones by most students
		route("www", "/wap/searchlist", r -> {
			StringBuilder body = new StringBuilder("<h1>搜索会员课程</h1>");
			List<Map.Entry<String, JsonElement>> found = new ArrayList<>(courses().entrySet());
			if ("hot".equals(r.param("sort")))
				found.sort(Comparator.comparing((Map.Entry<String, JsonElement> c) -> c.getValue().getAsJsonObject().get("students").getAsInt()).reversed());
			for (Map.Entry<String, JsonElement> c : found)
				if (hasWords(c.getValue().getAsJsonObject().get("name").getAsString(), r.param("key") == null ? "" : r.param("key").trim()))
					body.append(courseLink(c.getKey(), c.getValue().getAsJsonObject()));
			return html("搜索会员课程", body.length() > 20 ? body.toString() : body + "<p>没有找到相关课程</p>");
		});
		// 我的 (MyselfFragment's WebView): the logged-in user's entries, each a native screen
		route("www", "/wap/wangxiao/topersonal", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return html("我的", "<p>请先登录</p>");
			return html("我的", "<h1>" + u.get("screenName").getAsString() + "</h1>" + jump(104, null, "学习记录")
					+ jump(204, null, "我的收藏") + jump(202, null, "我的班级") + jump(108, null, "考试大厅")
					+ jump(105, null, "校内课闹钟") + jump(504, null, "账户余额") + jump(206, null, "完善信息")
					+ jump(207, null, "设置"));
		});
		// 校内课闹钟 (ablejump 105: WebActivity pageType 0): the user's alarms in the school, each opening its reminder
		// (ablejump 208), and a form that sets one (its fields in the address): stored once, then listed; a push rings it
		route("www", "/wap/wangxiao/alarmclocklist", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return html("校内课闹钟", "<p>请先登录</p>");
			JsonArray alarms = data.getAsJsonArray("alarms");
			if (r.param("title") != null && !r.param("title").trim().isEmpty() && r.param("time") != null && !r.param("time").isEmpty()) {
				JsonObject alarm = json("username", u.get("username").getAsString(), "orgId", r.param("orgId"),
						"postId", r.param("postId") == null ? "" : r.param("postId"), "title", r.param("title").trim(), "time", r.param("time"));
				if (!alarms.contains(alarm))
					alarms.add(alarm);
			}
			StringBuilder body = new StringBuilder("<h1>校内课闹钟</h1>");
			for (JsonElement e : alarms) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("username").getAsString().equals(u.get("username").getAsString()) && a.get("orgId").getAsString().equals(r.param("orgId")))
					body.append(jump(208, json("postId", a.get("postId"), "title", a.get("title"), "time", a.get("time")),
							a.get("time").getAsString() + " " + a.get("title").getAsString()));
			}
			if (body.indexOf("<p>") < 0)
				body.append("<p>暂无闹钟</p>");
			body.append("<form action='" + WWW + "/wap/wangxiao/alarmclocklist'><input type='hidden' name='orgId' value='" + r.param("orgId")
					+ "'><input name='title' placeholder='提醒内容'><input name='time' type='time'><select name='postId'><option value=''>不关联资讯</option>");
			for (JsonObject p : schoolPosts(r.param("orgId"), ""))
				body.append("<option value='" + p.get("id").getAsString() + "'>" + p.get("title").getAsString() + "</option>");
			return html("校内课闹钟", body.append("</select><button type='submit'>设置闹钟</button></form>").toString());
		});

		// 资讯 (ablejump 109: WebFragment pageType 109, whose drawer lists the titles below)
		route("www", "/wap/wangxiao/information", r -> {
			StringBuilder body = new StringBuilder("<h1>资讯</h1>");
			for (JsonElement t : data.getAsJsonArray("infoTitles"))
				if (t.getAsJsonObject().get("parentId").getAsInt() == 0)
					body.append(jump(114, json("categoryId", t.getAsJsonObject().get("id").getAsString()), t.getAsJsonObject().get("name").getAsString()));
			return html("资讯", body.append(posts(r.param("orgId"), "")).toString());
		});
		// 资讯列表 (ablejump 114, the drawer's choice): the posts of a title and of the titles under it
		route("www", "/wap/wangxiao/infolist", r -> html("资讯列表", posts(r.param("orgId"), r.param("titleId"))));
		// 资讯详情 (ablejump 113: pageType 113; /org/..._zx_ID links: postDetail)
		route("www", "/wap/wangxiao/infoDetail", HomeRoutes::postPage);
		route("www", "/wap/postDetail", HomeRoutes::postPage);
		// 资讯分类 (WebFragment pageType 109's drawer: FirstFloor, then OtherFSubCategory)
		route("www", "/orgpost/getHelpCenterTitleTop", r -> {
			JsonArray titles = new JsonArray();
			for (JsonObject t : titles("0"))
				titles.add(json("id", t.get("id").getAsString(), "categoryName", t.get("name"), "hasChild", !titles(t.get("id").getAsString()).isEmpty()));
			return Response.json(json("success", true, "result", list(titles)));
		});
		route("www", "/orgpost/getHelpCenterTitleList", r -> {
			JsonArray titles = new JsonArray();
			for (JsonObject t : titles(String.valueOf(r.param("titleId")))) {
				JsonArray children = new JsonArray();
				for (JsonObject c : titles(t.get("id").getAsString()))
					children.add(json("id", c.get("id").getAsString(), "categoryName", c.get("name"), "hasChild", false));
				titles.add(json("id", t.get("id").getAsString(), "categoryName", t.get("name"), "hasChild", children.size() > 0,
						"children", list(children)));
			}
			return Response.json(json("success", true, "dtos", list(titles)));
		});
		// 资讯列表 / 详情 / 附件 (NewsInfoListActivity, NewsInfoListDetailActivity)
		route("mobile", "/orgWebSchool.do?action=searchForApp", r -> {
			List<JsonObject> posts = schoolPosts(r.param("orgId"), "");
			JsonArray page = new JsonArray();
			for (JsonObject p : page(posts, r.param("start"), r.param("limit")))
				page.add(json("id", p.get("id").getAsString(), "titleName", p.get("title"), "publishTime", seconds(p),
						"markRed", flag(p, "markRed"), "hasPhoto", false, "photoUrl", ""));
			return Response.json(json("success", true, "orgPostDTOs", list(page)));
		});
		route("mobile", "/orgWebSchool.do?action=getDetailForApp", r -> {
			JsonObject p = post(r.param("postId"));
			if (p == null)
				return Response.json(json("success", false, "message", "资讯不存在"));
			JsonArray files = new JsonArray();
			for (JsonElement a : p.getAsJsonArray("attachments"))
				files.add(json("id", a.getAsJsonObject().get("id").getAsString(), "filename", a.getAsJsonObject().get("filename")));
			return Response.json(json("success", true, "post", json("title", p.get("title"), "content", p.get("content"),
					"appShowTime", seconds(p), "markRed", flag(p, "markRed"), "attachmentDtos", list(files))));
		});
		route("www", "/organizationRedirect.do?action=downloadHelpCenterAttachment", r -> {
			for (JsonElement p : data.getAsJsonArray("infoPosts"))
				for (JsonElement a : p.getAsJsonObject().getAsJsonArray("attachments"))
					if (a.getAsJsonObject().get("id").getAsString().equals(r.param("contentId")))
						return Response.bytes(a.getAsJsonObject().get("text").getAsString().getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
			return StubServer.notFound();
		});

		// 搜索页的tab (SearchActivity: SearchTab) 0 课程和报班, 1 只有课程, 2 只有报班
		route("mobile", "/orgWebSchool.do?action=getClassAndCourseControlInfo", r -> {
			JsonObject s = data.getAsJsonObject("searchSettings").getAsJsonObject(String.valueOf(r.param("orgId")));
			return Response.json(json("success", true, "result", list(s == null ? new JsonArray() : array(s))));
		});
		// 课程分类和猜你喜欢 (SearchCourseFragment: SearchGuessLike): every category of the school, then its hot courses
		route("mobile", "/orgWebSchool.do?action=guessLikeOfCourse", r -> {
			JsonArray categories = new JsonArray(), hot = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("categories"))
				if (CourseRoutes.ofSchool(c.getAsJsonObject(), r.param("orgId")))
					categories.add(json("categoryId", c.getAsJsonObject().get("id").getAsString(), "categoryName", c.getAsJsonObject().get("name")));
			for (Map.Entry<String, JsonElement> c : courses().entrySet())
				if (flag(c.getValue().getAsJsonObject(), "hot") && CourseRoutes.ofSchool(c.getValue().getAsJsonObject(), r.param("orgId")))
					hot.add(json("serviceId", c.getKey(), "title", c.getValue().getAsJsonObject().get("name"), "photoUrl", ""));
			return Response.json(json("success", true, "result", list(array(list(categories), list(hot)))));
		});
		// 报班分类和猜你喜欢 (SearchClassesFragment: SearchFindClass): the categories of the classes, then the classes
		route("mobile", "/orgWebSchool.do?action=getPackageOfLike", r -> {
			JsonArray categories = new JsonArray(), classes = new JsonArray();
			for (Map.Entry<String, JsonElement> c : courses().entrySet()) {
				JsonObject course = c.getValue().getAsJsonObject();
				if (!matchesType(course, "allpackage") || !CourseRoutes.ofSchool(course, r.param("orgId")))
					continue;
				classes.add(json("id", c.getKey(), "title", course.get("name"), "courseType", type(course),
						"categoryId", course.get("categoryId").getAsString(), "photoUrl", ""));
				JsonObject category = json("categoryId", course.get("categoryId").getAsString(), "categoryName", category(course.get("categoryId").getAsString()).get("name"));
				if (!categories.contains(category))
					categories.add(category);
			}
			return Response.json(json("success", true, "result", list(array(list(categories), list(classes)))));
		});
		// 一级分类 (com.im CourseListActivity's filter: FirstFloor): the school's top categories
		route("www", "/org/app/course/getTopCategoryList", r -> {
			JsonArray top = new JsonArray();
			for (JsonObject c : categories("0"))
				if (CourseRoutes.ofSchool(c, r.param("organizationId")))
					top.add(json("id", c.get("id").getAsString(), "categoryName", c.get("name"), "hasChild", !categories(c.get("id").getAsString()).isEmpty(), "isOnline", true));
			return Response.json(json("success", true, "result", list(top)));
		});
		// 子分类 (SearchCourseFragment, com.im CourseListActivity: OtherFSubCategory)
		route("www", "/org/app/course/getChildCategory", r -> {
			JsonArray children = new JsonArray();
			for (JsonObject c : categories(String.valueOf(r.param("categoryId"))))
				children.add(json("id", c.get("id").getAsString(), "categoryName", c.get("name"), "hasChild", !categories(c.get("id").getAsString()).isEmpty()));
			return Response.json(json("success", true, "dtos", list(children)));
		});
		// 分类列表 (CourseCategoryListActivity, SearchResultActivity: JsonParse.getCategory): the children of categoryId
		route("www", "/org/app/course/getCategory", r -> {
			JsonArray children = new JsonArray();
			String parent = r.param("categoryId") == null || r.param("categoryId").isEmpty() ? "0" : r.param("categoryId");
			for (JsonObject c : categories(parent))
				if (CourseRoutes.ofSchool(c, r.param("organizationId")))
					children.add(json("id", c.get("id").getAsString(), "categoryName", c.get("name"),
							"hasChild", !categories(c.get("id").getAsString()).isEmpty(), "isOnLine", true));
			return Response.json(json("success", true, "category", list(children)));
		});
		// 热搜词 (SearchHistoryActivity through xUtils: SearchHotKey): the school's most searched words
		route("www", "/org/app/course/getKeyWords", r -> {
			JsonArray words = new JsonArray();
			for (String word : hotWords(r.param("orgId")))
				words.add(json("keywords", word));
			return Response.json(json("success", true, "keywordList", list(words)));
		});
		// 会员热搜词 (SearchHistoryActivity in member mode: SearchHotNengLiKey): the most searched words of all schools
		route("www", "/org/app/course/getKeyWordsForNengLi", r -> {
			JsonArray words = new JsonArray();
			for (String word : hotWords(null))
				words.add(json("id", words.size() + 1, "hotWord", word, "keywords", word));
			return Response.json(json("success", true, "keywordList", list(words)));
		});
		// 课程搜索 (SearchResultActivity, RecommendCourseActivity: SearchResultDetail): the school's courses of the type whose
		// names hold every typed word, in the category or under it, sorted, one page from start; a search is counted
		// once: its first page, unless the same visitor's last search was of the same word (a re-sort, a refresh)
		route("www", "/org/app/course/list", r -> {
			String key = r.param("search") == null ? "" : r.param("search").trim();
			List<Map.Entry<String, JsonElement>> found = new ArrayList<>();
			for (Map.Entry<String, JsonElement> c : courses().entrySet()) {
				JsonObject course = c.getValue().getAsJsonObject();
				if (CourseRoutes.ofSchool(course, r.param("orgId"))
						&& matchesType(course, r.param("serviceType")) && hasWords(course.get("name").getAsString(), key)
						&& under(course.get("categoryId").getAsString(), r.param("categoryId"))
						&& (!"3".equals(r.param("chargeType")) || course.get("price").getAsDouble() == 0))
					found.add(c);
			}
			// 人气: most students first (the app sends it with either dir); 价格 and the default order (by id, the
			// newest last) follow dir
			Comparator<Map.Entry<String, JsonElement>> order = Comparator.comparing(c -> Integer.parseInt(c.getKey()));
			if ("price".equals(r.param("sort")))
				order = Comparator.comparing(c -> c.getValue().getAsJsonObject().get("price").getAsDouble());
			if ("desc".equals(r.param("dir")))
				order = order.reversed();
			if ("play".equals(r.param("sort")))
				order = Comparator.comparing((Map.Entry<String, JsonElement> c) -> c.getValue().getAsJsonObject().get("students").getAsInt()).reversed();
			found.sort(order);
			String visitor = r.cookies.getOrDefault("JSESSIONID", String.valueOf(r.userAgent)), search = r.param("orgId") + " " + key;
			if (!key.isEmpty() && r.param("orgId") != null && "0".equals(CourseRoutes.param(r, "start", "0"))
					&& !search.equals(obj("lastSearches").has(visitor) ? obj("lastSearches").get(visitor).getAsString() : null)) {
				obj("lastSearches").addProperty(visitor, search);
				JsonObject counts = obj("searchCounts").has(r.param("orgId")) ? obj("searchCounts").getAsJsonObject(r.param("orgId")) : new JsonObject();
				counts.addProperty(key, counts.has(key) ? counts.get(key).getAsInt() + 1 : 1);
				obj("searchCounts").add(r.param("orgId"), counts);
			}
			JsonArray page = new JsonArray();
			for (Map.Entry<String, JsonElement> c : page(found, r.param("start"), r.param("limit")))
				page.add(item(c.getKey(), c.getValue().getAsJsonObject()));
			return Response.json(json("success", true, "totalQuery", String.valueOf(found.size()), "asServiceCategoryDTOs", list(page)));
		});
		// 直播课程 (LiveCourseFragment: JsonParse.getLiveCourseList): the school's, type all / unfinish / finished, one page from start
		route("live", "/ajax/live/app/list", r -> {
			long now = System.currentTimeMillis();
			boolean anyFinished = false, anyUnfinished = false;
			List<JsonObject> found = new ArrayList<>();
			for (Map.Entry<String, JsonElement> c : courses().entrySet()) {
				JsonObject course = c.getValue().getAsJsonObject();
				if (!"live".equals(type(course)) || !CourseRoutes.ofSchool(course, r.param("organizationId")))
					continue;
				JsonObject next = null, last = null;
				for (JsonElement t : course.getAsJsonArray("classTimes")) {
					last = t.getAsJsonObject();
					if (next == null && time(last.get("end")) > now)
						next = last;
				}
				boolean finished = next == null;
				anyFinished |= finished;
				anyUnfinished |= !finished;
				if ("unfinish".equals(r.param("type")) && finished || "finished".equals(r.param("type")) && !finished)
					continue;
				JsonObject shown = finished ? last : next;
				boolean price = course.get("price").getAsDouble() > 0;
				found.add(json("id", c.getKey(), "title", course.get("name"), "studyNumber", course.get("students"),
						"coursePhotoPath", "", "courseDescription", course.get("summary"), "isPassword", course.has("password"),
						"openForEveryone", !course.has("password") && !price, "showStudentCnt", true,
						"length", course.getAsJsonArray("classTimes").size(), "coursePrice", course.get("price"),
						"startDate", shown.get("start"), "liveType", 1, "liveCourseState", finished ? "已结束" : time(shown.get("start")) > now ? "未开始" : "直播中",
						"showTime", shown.get("start"), "colour", finished ? 2 : 1, "classTimeName", shown.get("name"), "isFree", !price));
			}
			JsonArray page = new JsonArray();
			for (JsonObject c : page(found, r.param("start"), r.param("limit")))
				page.add(c);
			return Response.json(json("success", true, "finished", anyFinished, "unfinish", anyUnfinished, "data", list(page)));
		});

		// 上传头像 (MyselfFragment, WebFragment: UploadUtil field "photo"): stored and made the user's photo
		route("www", "/account.do?action=uploadPhoto", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			byte[] file = r.files.get("photo");
			if (file == null || file.length == 0)
				return Response.json(json("success", false, "message", "请选择图片"));
			String name = "head_" + u.get("id").getAsString() + "_" + (obj("uploads").size() + 1) + ".jpg";
			obj("uploads").addProperty(name, Base64.getEncoder().encodeToString(file));
			u.addProperty("photoUrl", SchoolRoutes.IMAGES + name);
			return Response.json(json("success", true, "photoPath", SchoolRoutes.IMAGES + name));
		});
	}

	private static Response html(String title, String body) {
		return Response.text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>").type("text/html;charset=UTF-8");
	}

	private static String link(String href, String text) {
		return "<p><a href='" + href + "'>" + text + "</a></p>";
	}

	/** A link the app opens as its native screen pageIndex (WebFragmentUtils.fragmentJump). */
	private static String jump(int pageIndex, JsonObject data, String text) {
		return link("http://ablejump/?" + (data == null ? json("pageIndex", pageIndex) : json("pageIndex", pageIndex, "data", data)), text);
	}

	/** A link whose click calls a JS bridge the app adds to its pages, with one string argument. */
	private static String script(String call, String argument, String text) {
		return "<p><a href=\"javascript:;\" onclick=\"" + call + "('" + argument.replace("\"", "&quot;") + "')\">" + text + "</a></p>";
	}

	private static String courseLink(String id, JsonObject course) {
		return link("live".equals(type(course)) ? WWW + "/wap/liveCourseDetail?liveCourseId=" + id : WWW + "/wap/course/detail/" + id,
				course.get("name").getAsString());
	}

	private static String posts(String orgId, String titleId) {
		StringBuilder body = new StringBuilder();
		for (JsonObject p : schoolPosts(orgId, titleId))
			body.append(jump(113, json("postId", p.get("id").getAsString()), p.get("title").getAsString()));
		return body.length() == 0 ? "<p>暂无资讯</p>" : body.toString();
	}

	private static Response postPage(StubServer.Request r) {
		JsonObject p = post(r.param("postId"));
		if (p == null)
			return html("资讯详情", "<p>资讯不存在</p>");
		return html(p.get("title").getAsString(), "<h1>" + p.get("title").getAsString() + "</h1><p>" + p.get("time").getAsString() + "</p>"
				+ p.get("content").getAsString());
	}

	/** The school's posts under titleId ("" = all), newest first. */
	private static List<JsonObject> schoolPosts(String orgId, String titleId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("infoPosts")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("orgId").getAsString().equals(orgId) && (titleId == null || titleId.isEmpty()
					|| p.get("titleId").getAsString().equals(titleId) || titleParent(p.get("titleId").getAsString()).equals(titleId)))
				found.add(p);
		}
		found.sort(Comparator.comparing((JsonObject p) -> p.get("time").getAsString()).reversed());
		return found;
	}

	/** When the post was published, in seconds as a string. */
	private static String seconds(JsonObject post) throws Exception {
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(post.get("time").getAsString()).getTime() / 1000);
	}

	private static JsonObject post(String id) {
		for (JsonElement p : data.getAsJsonArray("infoPosts"))
			if (p.getAsJsonObject().get("id").getAsString().equals(id))
				return p.getAsJsonObject();
		return null;
	}

	private static List<JsonObject> titles(String parentId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement t : data.getAsJsonArray("infoTitles"))
			if (t.getAsJsonObject().get("parentId").getAsString().equals(parentId))
				found.add(t.getAsJsonObject());
		return found;
	}

	private static String titleParent(String id) {
		for (JsonElement t : data.getAsJsonArray("infoTitles"))
			if (t.getAsJsonObject().get("id").getAsString().equals(id))
				return t.getAsJsonObject().get("parentId").getAsString();
		return "";
	}

	static JsonObject courses() {
		return data.getAsJsonObject("courses");
	}

	private static String type(JsonObject course) {
		return course.get("type").getAsString();
	}

	/** serviceType course: video and live courses; allpackage: packages and face-to-face classes; package; faceteach. */
	private static boolean matchesType(JsonObject course, String serviceType) {
		String type = type(course);
		if ("allpackage".equals(serviceType))
			return type.equals("package") || type.equals("face");
		if ("package".equals(serviceType) || "faceteach".equals(serviceType))
			return type.equals(serviceType.equals("package") ? "package" : "face");
		if ("presell_package".equals(serviceType))
			return false;
		return type.equals("video") || type.equals("live");
	}

	private static boolean hasWords(String name, String key) {
		for (String word : key.toLowerCase().split("\\s+"))
			if (!name.toLowerCase().contains(word))
				return false;
		return true;
	}

	private static List<JsonObject> categories(String parentId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement c : data.getAsJsonArray("categories"))
			if (c.getAsJsonObject().get("parentId").getAsString().equals(parentId))
				found.add(c.getAsJsonObject());
		return found;
	}

	private static JsonObject category(String id) {
		for (JsonElement c : data.getAsJsonArray("categories"))
			if (c.getAsJsonObject().get("id").getAsString().equals(id))
				return c.getAsJsonObject();
		return null;
	}

	/** Whether category id is categoryId or lies under it; an empty categoryId takes every category. */
	private static boolean under(String id, String categoryId) {
		if (categoryId == null || categoryId.isEmpty())
			return true;
		for (JsonObject c = category(id); c != null; c = category(c.get("parentId").getAsString()))
			if (c.get("id").getAsString().equals(categoryId))
				return true;
		return false;
	}

	/** A course as SearchResultAdapter reads it. */
	private static JsonObject item(String id, JsonObject course) {
		String type = type(course);
		int contents = course.has("lessons") ? course.getAsJsonArray("lessons").size()
				: course.has("classTimes") ? course.getAsJsonArray("classTimes").size()
				: course.has("children") ? course.getAsJsonArray("children").size() : 0;
		return json("id", id, "serviceId", id, "title", course.get("name"), "serviceType", type.equals("face") ? "faceteach" : type.equals("package") ? "package" : "course",
				"courseType", type.equals("face") ? "faceteach" : type.equals("video") ? "course" : type, "price", course.get("price"),
				"coursePhotoUrl", "", "contentCount", contents, "playCount", course.get("students").getAsString(),
				"userName", course.get("teacher"), "introduce", course.get("summary"), "isPackage", type.equals("package"), "enabled", true,
				"onlineStatus", true, "isSaleOnline", true);
	}

	/** The ten words searched most in the school (null: in all schools). */
	private static List<String> hotWords(String orgId) {
		JsonObject counts = new JsonObject();
		for (Map.Entry<String, JsonElement> school : obj("searchCounts").entrySet())
			if (orgId == null || orgId.equals(school.getKey()))
				for (Map.Entry<String, JsonElement> word : school.getValue().getAsJsonObject().entrySet())
					counts.addProperty(word.getKey(), word.getValue().getAsInt() + (counts.has(word.getKey()) ? counts.get(word.getKey()).getAsInt() : 0));
		List<String> words = new ArrayList<>(counts.keySet());
		words.sort(Comparator.comparing((String w) -> counts.get(w).getAsInt()).reversed());
		return words.subList(0, Math.min(10, words.size()));
	}

	private static <T> List<T> page(List<T> all, String start, String limit) {
		int from = start == null ? 0 : Math.min(all.size(), Integer.parseInt(start));
		int to = limit == null ? all.size() : Math.min(all.size(), from + Integer.parseInt(limit));
		return all.subList(from, to);
	}

	private static JsonArray array(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}

	private static long time(JsonElement text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text.getAsString()).getTime();
	}

	private static boolean flag(JsonObject o, String name) {
		return o.has(name) && o.get(name).getAsBoolean();
	}
}
