package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CourseDetailTest extends AppTest {

	@Test
	public void explore() {
		logIn("alice", "123456");
		next(MainActivity.class);
		CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", "1003")).setup().get();
		waitUntil(() -> detail.courseInfo != null);
		waitUntil(() -> "免费报名".equals(((TextView) detail.findViewById(R.id.textView_buyCourse)).getText().toString()));
	}
}
