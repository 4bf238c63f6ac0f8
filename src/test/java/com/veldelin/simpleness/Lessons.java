package com.veldelin.simpleness;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;

import java.util.ArrayList;

import stub.server.StubServer;

/**
 * A course of the stub server's catalogue as the course detail screen holds it when its lesson list is shown, for the
 * tests of rules that need a lesson the server does not list: lesson kinds as lesson types (1 video, 2 document, 5 text,
 * 6 link, 8 test), views unlimited.
 */
final class Lessons {

	static CourseInfo course(String id, boolean canRead) {
		JsonObject c = StubServer.data.getAsJsonObject("courses").getAsJsonObject(id);
		CourseInfo course = new CourseInfo();
		course.setId(id);
		course.setCourseTitle(c.get("name").getAsString());
		course.setPrice(c.get("price").getAsDouble());
		course.setFree(c.get("price").getAsDouble() == 0);
		course.setCanRead(canRead);
		course.setOrganizationId(33414);
		ArrayList<CourseContent> lessons = new ArrayList<>();
		for (JsonElement e : c.getAsJsonArray("lessons")) {
			JsonObject l = e.getAsJsonObject();
			lessons.add(lesson(l.get("id").getAsInt(), l.get("name").getAsString(), l.get("kind").getAsString()));
		}
		course.setCourseContentLists(lessons);
		return course;
	}

	static CourseContent lesson(int id, String name, String kind) {
		CourseContent lesson = new CourseContent();
		lesson.setId(id);
		lesson.setContentTitle(name);
		lesson.setLessonType("video".equals(kind) ? 1 : "pdf".equals(kind) ? 2 : "text".equals(kind) ? 5 : "link".equals(kind) ? 6 : 8);
		lesson.setTimesLeft(-1);
		return lesson;
	}
}
