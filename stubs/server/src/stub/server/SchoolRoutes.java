// Stand-in for the app's school servers (www. and mobile. learnhub.example): my schools, school QR, the profile a school asks for, images.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.list;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Base64;

import stub.server.StubServer.Response;

class SchoolRoutes {

	static final String IMAGES = "http://www.learnhub.example/upload/";

	static void register() {
		// 我的网校 (Splash, Login, MyOnlineSchool, Capture: JsonParse.getNetSchoolList): the logged-in user's schools
		route("www", "/mobile/listMyOrganization", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonArray schools = new JsonArray();
			for (JsonElement id : u.getAsJsonArray("schools"))
				schools.add(school(id.getAsString()));
			return Response.json(json("success", true, "isRecommend", false, "result", list(schools)));
		});
		// 网校二维码 (CaptureActivity -> OrganizationInfo; CustomerServiceMsgUtils without cookie): a logged-in scanner joins the school
		route("mobile", "/orgWebSchool.do?action=getOrganizationByTwodimensional", r -> {
			JsonObject s = school(r.param("organizationId"));
			if (s == null)
				return Response.json(json("success", false, "message", "网校不存在"));
			join(AccountRoutes.user(r), r.param("organizationId"));
			return Response.json(json("success", true, "message", "", "organizationId", s.get("id"), "organizationName", s.get("companyName"),
					"organizationPhoto", s.get("logoUrl"), "startPictureUrl", s.get("startPictureUrl")));
		});
		// 完善信息 (JsonParse.getPerfectInfo): the school's fields with the user's saved values; hasInfo when all required are filled
		route("mobile", "/orgWebSchool.do?action=toRegisterInfo", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject s = data.getAsJsonObject("schools").getAsJsonObject(String.valueOf(r.param("organizationId")));
			if (u == null)
				return Routes.notLogin();
			if (s == null)
				return Response.json(json("success", false, "message", "网校不存在"));
			JsonObject saved = profile(u, r.param("organizationId"));
			JsonArray infos = new JsonArray();
			boolean hasInfo = true;
			for (JsonElement e : s.getAsJsonArray("registerFields")) {
				JsonObject field = e.getAsJsonObject();
				String value = saved.has(field.get("key").getAsString()) ? saved.get(field.get("key").getAsString()).getAsString() : "";
				boolean image = field.has("imageType") && field.get("imageType").getAsBoolean();
				hasInfo &= !field.get("status").getAsString().equals("1") || !value.isEmpty();
				infos.add(json("key", field.get("key"), "name", field.get("name"), "status", field.get("status"), "imageType", image,
						"value", image ? "" : value, "imageUrl", image ? value : ""));
			}
			return Response.json(json("success", true, "hasInfo", hasInfo, "infos", list(infos)));
		});
		// 保存完善信息 (PerfectInfoActivity: info = JSON {key: value}, organizationId); saving joins the school
		route("mobile", "/orgWebSchool.do?action=saveRegisterInfo", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject s = data.getAsJsonObject("schools").getAsJsonObject(String.valueOf(r.param("organizationId")));
			if (u == null)
				return Routes.notLogin();
			if (s == null)
				return Response.json(json("success", false, "message", "网校不存在"));
			JsonObject info = JsonParser.parseString(r.param("info")).getAsJsonObject();
			for (JsonElement e : s.getAsJsonArray("registerFields")) {
				JsonObject field = e.getAsJsonObject();
				JsonElement value = info.get(field.get("key").getAsString());
				if (field.get("status").getAsString().equals("1") && (value == null || value.getAsString().isEmpty()))
					return Response.json(json("success", false, "message", field.get("name").getAsString() + "不能为空"));
			}
			JsonObject saved = profile(u, r.param("organizationId"));
			for (String key : info.keySet())
				saved.add(key, info.get(key));
			join(u, r.param("organizationId"));
			return Response.json(json("success", true, "message", "保存成功"));
		});
		// 上传完善信息图片 (UploadUtil.uploadFile, field "files"): stored, served back at photoPath
		route("www", "/wap/wangxiao/uploadRegisterPic", r -> {
			if (AccountRoutes.user(r) == null)
				return Routes.notLogin();
			byte[] file = r.files.get("files");
			if (file == null || file.length == 0)
				return Response.json(json("success", false, "message", "请选择图片"));
			String name = "register_" + (obj("uploads").size() + 1) + ".jpg";
			obj("uploads").addProperty(name, Base64.getEncoder().encodeToString(file));
			return Response.json(json("success", true, "photoPath", IMAGES + name));
		});
		route("www", "/upload/*", r -> {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			if (obj("uploads").has(name))
				return Response.bytes(Base64.getDecoder().decode(obj("uploads").get(name).getAsString()), "image/jpeg");
			// 网校logo / 启动图 (<id>_logo.png, <id>_start.png): one-colour PNGs in the school's colour
			JsonObject s = data.getAsJsonObject("schools").getAsJsonObject(name.replaceAll("_.*", ""));
			if (s == null || !name.matches("\\d+_(logo|start)\\.png"))
				return StubServer.notFound();
			boolean logo = name.endsWith("_logo.png");
			return Response.bytes(Routes.png(logo ? 96 : 90, logo ? 96 : 160, s.get("color").getAsString()), "image/png");
		});
		// 学历 / 年龄 选项 (NeedPerfectInfoActivity)
		route("mobile", "/orgWebSchool.do?action=getDegree", r -> Response.json(json("degree", list(data.getAsJsonArray("degrees")))));
		route("mobile", "/orgWebSchool.do?action=getAge", r -> Response.json(json("age", list(data.getAsJsonArray("ages")))));
		// 省 / 市 / 区 (AddressActivity): the cities and districts whose parentId is given
		route("www", "/wap/getProvince", r -> Response.json(json("province", list(data.getAsJsonArray("provinces")))));
		route("www", "/wap/getCity", r -> {
			JsonArray cities = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("cities"))
				if (c.getAsJsonObject().get("parentId").getAsString().equals(r.param("parentId")))
					cities.add(c);
			return Response.json(json("city", list(cities)));
		});
		// 离线播放授权扣次 (SyncAuthorizeService): the user's authorities {courseContentId: timesLeft, -1 = unlimited}
		route("mobile", "/course.do?action=batchDeductCourseAuthority", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject authorities = u.has("authorities") ? u.getAsJsonObject("authorities") : new JsonObject();
			JsonArray done = new JsonArray();
			for (JsonElement e : JsonParser.parseString(r.param("authoritiesToDeduct")).getAsJsonArray()) {
				String id = e.getAsJsonObject().get("courseContentId").getAsString();
				if (!authorities.has(id))
					continue;
				int left = authorities.get(id).getAsInt();
				if (left != -1)
					left = Math.max(0, left - e.getAsJsonObject().get("timesToDeduct").getAsInt());
				authorities.addProperty(id, left);
				done.add(json("courseContentId", id, "timesLeft", left));
			}
			return Response.json(json("success", true, "deductOperList", list(done)));
		});
	}

	/** A school as the app's lists read it: {id, companyName, logoUrl, startPictureUrl}, or null. */
	static JsonObject school(String id) {
		JsonObject s = id == null ? null : data.getAsJsonObject("schools").getAsJsonObject(id);
		return s == null ? null : json("id", Integer.parseInt(id), "companyName", s.get("companyName"),
				"logoUrl", IMAGES + id + "_logo.png", "startPictureUrl", IMAGES + id + "_start.png");
	}

	private static JsonObject profile(JsonObject user, String schoolId) {
		JsonObject profiles = user.getAsJsonObject("profiles");
		if (!profiles.has(schoolId))
			profiles.add(schoolId, new JsonObject());
		return profiles.getAsJsonObject(schoolId);
	}

	static void join(JsonObject user, String schoolId) {
		JsonPrimitive id = new JsonPrimitive(Integer.parseInt(schoolId));
		if (user != null && !user.getAsJsonArray("schools").contains(id))
			user.getAsJsonArray("schools").add(id);
	}
}
