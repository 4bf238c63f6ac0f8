package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.github.barteksc.pdfviewer.PDFView;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PDFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A PDF lesson of a course's lesson list is fetched from the server and shown in the PDF viewer, its page number
 * following the page shown, until back closes it; a file that is not a PDF ends in the viewer's error, one that keeps
 * its pages in an object stream shows them, as they stand after the file's last update, from the catalog that it names. The viewer's renderer is the pdfium stand-in (stubs/native/jniPdfium.c),
 * which draws each page plain white.
 */
public class PdfTest extends LearningTest {

	@Test
	public void aPdfLessonIsFetchedAndShownPageByPage() throws Exception {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		CourseDetailActivity detail = myCourse(main, "Java 入门");
		tapRow(detail.findViewById(R.id.layout_parent), "讲义 PDF");

		// opened as the system opens a screen, and kept to be destroyed later
		ActivityController<PDFActivity> screen = Robolectric.buildActivity(PDFActivity.class, nextIntent(PDFActivity.class)).setup();
		PDFActivity pdf = screen.get();
		File file = new File(pdf.getIntent().getStringExtra("pdfPath"));
		String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("%PDF") && text.contains("(Lesson 503 - 1)"));
		// the served file's three pages
		waitUntil(() -> "1/3".equals(text(pdf, R.id.pdf_tv_num)));
		((PDFView) pdf.findViewById(R.id.pdfView)).jumpTo(1);
		waitUntil(() -> "2/3".equals(text(pdf, R.id.pdf_tv_num)));
		pdf.onBackPressed();
		assertTrue(pdf.isFinishing());
		assertEquals(PDFActivity.PDF_FINISH, shadowOf(pdf).getResultCode());

		// a broken download: the viewer's error ends the screen
		tapRow(detail.findViewById(R.id.layout_parent), "讲义 PDF");
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Files.write(file.toPath(), "<html>502 Bad Gateway</html>".getBytes("ISO-8859-1"));
		PDFActivity broken = next(PDFActivity.class);
		waitUntil(broken::isFinishing);
		assertEquals("无法打开PDF文件,请重新下载或稍后再试", toast());

		// a PDF 1.5 file whose page tree lies in a compressed object stream: its two pages, 200 x 100 and 100 x 100
		PDFActivity packed = openAs(detail, file, "objstm.pdf");
		waitUntil(() -> "1/2".equals(text(packed, R.id.pdf_tv_num)));
		PDFView view = (PDFView) packed.findViewById(R.id.pdfView);
		assertEquals(2, view.getPageSize(0).getWidth() / view.getPageSize(0).getHeight(), 0.01);
		assertEquals(1, view.getPageSize(1).getWidth() / view.getPageSize(1).getHeight(), 0.01);
		packed.onBackPressed();

		// the same file saved again by an editor that dropped its first page (an update after it, with its page tree
		// anew): its one page
		PDFActivity edited = openAs(detail, file, "objstm-update.pdf");
		waitUntil(() -> "1/1".equals(text(edited, R.id.pdf_tv_num)));
		edited.onBackPressed();

		// a file whose update names a new catalog as its /Root, with two of the first save's three pages: those two
		PDFActivity rooted = openAs(detail, file, "root-update.pdf");
		waitUntil(() -> "1/2".equals(text(rooted, R.id.pdf_tv_num)));
		rooted.onBackPressed();

		// the downloads tab clears the fetched copy
		main.findViewById(R.id.main_tab_download).performClick();
		waitUntil(() -> !file.exists());
		// fetched again, it shows its own file, whatever else is open, as the system destroys the closed screen (pdfium
		// closes its file)
		tapRow(detail.findViewById(R.id.layout_parent), "讲义 PDF");
		Intent again = nextIntent(PDFActivity.class);
		screen.pause().stop().destroy();
		assertTrue(pdf.isDestroyed());
		PDFActivity shown = Robolectric.buildActivity(PDFActivity.class, again).setup().get();
		waitUntil(() -> "1/3".equals(text(shown, R.id.pdf_tv_num)));
	}

	/** Fetches the lesson again and opens it as the given test PDF, copied over the fetched file. */
	private PDFActivity openAs(CourseDetailActivity detail, File file, String pdf) throws Exception {
		tapRow(detail.findViewById(R.id.layout_parent), "讲义 PDF");
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Files.copy(PdfTest.class.getResourceAsStream(pdf), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return next(PDFActivity.class);
	}
}
