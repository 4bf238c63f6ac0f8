package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PDFActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * J-22: a PDF lesson of a course's lesson list is fetched from the server and handed to the PDF viewer. The viewer's
 * renderer (pdfium) is an Android native library that can't load here, so the job is followed up to the viewer's load
 * call, which ends in the viewer's error.
 */
public class PdfTest extends LearningTest {

	@Test
	public void aPdfLessonIsFetchedAndHandedToTheViewer() throws Exception {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		CourseDetailActivity detail = myCourse(main, "Java 入门");
		tapRow(detail.findViewById(R.id.layout_parent), "讲义 PDF");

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
