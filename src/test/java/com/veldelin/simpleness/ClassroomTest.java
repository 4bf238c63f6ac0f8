package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.live.LiveDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.PlayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J-33: attending a live class. */
public class ClassroomTest extends AppTest {

	@Test
	public void enter() {
		logIn("alice", "123456");
		next(MainActivity.class);
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		waitUntil(() -> app.userInfo != null);
		IdcInfo idc = PlayUtils.getCDNInfo(app, 701);
		System.out.println("IDC " + idc.success + " " + idc.message + " " + idc.chatserver + ":" + idc.chatPort);
		Intent intent = new Intent(app, LiveDetailActivity.class);
		intent.putExtra("live_info", idc);
		intent.putExtra("orgid", 33414L);
		intent.putExtra("coursewareId", 701);
		intent.putExtra("courseware_title", "第一次课 自我介绍");
		intent.putExtra("course_id", "1004");
		LiveDetailActivity live = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
		waitUntil(() -> live.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		waitUntil(() -> ((TextView) live.findViewById(R.id.tv_onlineCount)).getText().toString().contains("2"));
		System.out.println("COUNT " + ((TextView) live.findViewById(R.id.tv_onlineCount)).getText());
	}
}
