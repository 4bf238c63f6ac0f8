package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PDFActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.utils.PdfUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * J-22: a PDF lesson of a course's lesson list is fetched from the server and handed to the PDF viewer. The viewer's
 * renderer (pdfium) is an Android native library that can't load here, so the job is followed up to the viewer's load
 * call, which ends in the viewer's error. The course detail screen is issue 10's: the test starts where its lesson list calls PlayUtils.playVideo and does
 * what CourseDetailActivity's handler does with the answer.
 */
public class PdfTest extends AppTest {

	@Test
	public void aPdfLessonIsFetchedAndHandedToTheViewer() throws Exception {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		VideoResult result = PlayUtils.playVideo(main, Lessons.course("1001", true), 2, false, null);
		assertEquals(PlayUtils.VIDEO_STATUS_NORMAL, result.getStatus());
		assertTrue(result.getVideo().isPdf());
		String temp = Environment.getExternalStorageDirectory().getPath() + "/netschool/temp/temp";
		PlayUtils.openPDF(result.getVideo().getUri(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == PlayUtils.LOAD_PDF_SUCCESS)
					PdfUtils.pdfDecode(main, temp, result.getVideo().getCoursewareId(), (AppContext) main.getApplication(),
							result.getVideo().getVideo_title());
			}
		});

		PDFActivity pdf = next(PDFActivity.class);
		File file = new File(pdf.getIntent().getStringExtra("pdfPath"));
		String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("%PDF") && text.contains("(Lesson 503 - 1)"));
		// the viewer's load call decodes it with pdfium, which can't load here: the viewer's error ends the screen
		waitUntil(pdf::isFinishing);
		assertEquals("无法打开PDF文件,请重新下载或稍后再试", toast());

		// the downloads tab clears the fetched copy
		main.findViewById(R.id.main_tab_download).performClick();
		waitUntil(() -> !file.exists());
	}
}
