// Stand-in for the work of libjniPdfium, the pdfium renderer under android-pdf-viewer (an Android native library that
// can't load here; its native methods reach this class through stubs/native/jniPdfium.c). It opens the PDF of the
// descriptor it is handed (PdfiumCore reads the number from the ParcelFileDescriptor's FileDescriptor under Android's
// field name, descriptor; the JDK names it fd, and the host hands PdfiumCore that field: see PdfiumHost in src/test),
// reads its pages and each page's MediaBox (inherited from the page tree) from the PDF's own objects (those of its
// compressed object streams too; of an object saved more than once, its newest copy), from the catalog that the last
// trailer or cross-reference stream names as /Root, opens and closes
// pages, and renders each page as a plain white page of the asked size: the pages' content is not drawn. A file that is
// not a PDF fails the open with the IOException pdfium throws, so the viewer's error path runs. The methods whose native
// call answers nothing or an int answer a long (0 for nothing), so that the shim needs one form of call.
package stub.pdfium;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

public final class PdfiumWork {

	private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
	private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R");
	private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
	private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
	private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
	private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm\\b.*?stream\\r?\\n(.*)endstream", Pattern.DOTALL);
	private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)");
	private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+([^\\s\\]]+)\\s*\\]");

	private static final AtomicLong handles = new AtomicLong();
	/** Each open document's page sizes in points, by handle. */
	private static final Map<Long, List<float[]>> documents = new ConcurrentHashMap<>();
	/** Each open page's index, by handle. */
	private static final Map<Long, Integer> pages = new ConcurrentHashMap<>();

	static long openDocument(int fd, String password) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("/proc/self/fd/" + fd)), StandardCharsets.ISO_8859_1);
		List<float[]> sizes = new ArrayList<>();
		try {
			Map<String, String> objects = new HashMap<>();
			// in the file's order, an object stream's objects where the stream stands: the newest copy of an object (that
			// of an update saved after the first) wins
			for (Matcher object = OBJECT.matcher(text); object.find(); ) {
				objects.put(object.group(1), object.group(2));
				Matcher stream = OBJECT_STREAM.matcher(object.group(2)), first = FIRST.matcher(object.group(2));
				if (stream.find() && first.find())
					addObjects(objects, stream.group(1), Integer.parseInt(first.group(1)));
			}
			String catalog = null;
			for (Matcher root = ROOT.matcher(text); root.find(); )
				catalog = root.group(1);
			Matcher tree = PAGES.matcher(objects.get(catalog));
			if (tree.find())
				addPages(objects, objects.get(tree.group(1)), null, sizes);
		} catch (RuntimeException | IOException e) {
			sizes.clear();
		}
		if (!text.startsWith("%PDF") || sizes.isEmpty())
			throw new IOException("cannot create document: File not in PDF format or corrupted.");
		long document = handles.incrementAndGet();
		documents.put(document, sizes);
		return document;
	}

	/** The objects of a Flate object stream: its data holds pairs of object number and offset, then from First the objects. */
	private static void addObjects(Map<String, String> objects, String stream, int first) throws IOException {
		String data = new String(new InflaterInputStream(new ByteArrayInputStream(stream.getBytes(StandardCharsets.ISO_8859_1)))
				.readAllBytes(), StandardCharsets.ISO_8859_1);
		String[] pairs = data.substring(0, first).trim().split("\\s+");
		for (int i = 0; i < pairs.length; i += 2)
			objects.put(pairs[i], data.substring(first + Integer.parseInt(pairs[i + 1]),
					i + 3 < pairs.length ? first + Integer.parseInt(pairs[i + 3]) : data.length()));
	}

	/** A node of the page tree: a Pages node's kids in order, or a page with its own MediaBox or the nearest parent's. */
	private static void addPages(Map<String, String> objects, String node, float[] box, List<float[]> sizes) {
		Matcher media = MEDIA_BOX.matcher(node);
		if (media.find())
			box = new float[] {Float.parseFloat(media.group(3)) - Float.parseFloat(media.group(1)),
					Float.parseFloat(media.group(4)) - Float.parseFloat(media.group(2))};
		Matcher kids = KIDS.matcher(node);
		if (kids.find()) {
			for (Matcher kid = REF.matcher(kids.group(1)); kid.find(); )
				addPages(objects, objects.get(kid.group(1)), box, sizes);
		} else if (box != null) {
			sizes.add(box);
		}
	}

	static long getPageCount(long document) {
		return documents.get(document).size();
	}

	/** A page's size in pixels at the screen's dpi (72 points an inch). */
	static Size getPageSize(long document, int index, int dpi) {
		float[] size = documents.get(document).get(index);
		return new Size((int) (size[0] * dpi / 72), (int) (size[1] * dpi / 72));
	}

	static long loadPage(long document, int index) {
		long page = handles.incrementAndGet();
		pages.put(page, index);
		return page;
	}

	/** Paints white the part of the bitmap that the page, drawn at (startX, startY) in the given size, covers. */
	static long renderPageBitmap(long page, Bitmap bitmap, int startX, int startY, int width, int height) {
		int left = Math.max(0, startX), top = Math.max(0, startY);
		int right = Math.min(bitmap.getWidth(), startX + width), bottom = Math.min(bitmap.getHeight(), startY + height);
		if (right > left && bottom > top) {
			int[] white = new int[(right - left) * (bottom - top)];
			Arrays.fill(white, Color.WHITE);
			bitmap.setPixels(white, 0, right - left, left, top, right - left, bottom - top);
		}
		return 0;
	}

	static long closePage(long page) {
		pages.remove(page);
		return 0;
	}

	static long closeDocument(long document) {
		documents.remove(document);
		return 0;
	}
}
