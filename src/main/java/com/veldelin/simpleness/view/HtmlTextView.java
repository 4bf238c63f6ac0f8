/*
 * Renders an HTML string as styled text, first rewriting LaTeX-style formula fragments into img
 * tags that point at a formula-rendering URL, then loading every image in the background.
 * setHtmlFromString formats the string, rewrites formulas, parses it with Html.fromHtml using the
 * remote image getter and tag handler, optionally trims trailing newlines, and turns on link
 * handling. For each img, the getter returns a placeholder URLDrawable from a static map shared by
 * every instance and keyed by source. It also starts a task that decodes base64 data or downloads
 * the bitmap, sizes it from the location setting and screen width, fills the placeholder, and
 * re-sets the text so it is laid out again.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.HtmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This View fetch the source from an Html formatted String and display it!
 */
public class HtmlTextView extends JellyBeanSpanFixTextView {

    /**
     * Last HTML string applied; setHtmlFromString compares against it so passing the same string
     * again neither re-parses nor restarts image loads.
     */
    private String mText;

    public static final boolean DEBUG = false;
    public static final String TAG = "HtmlTextView";
    private Html.ImageGetter htmlImageGetter;

    public String getmText() {
        return mText;
    }

    private HtmlTagHandler htmlTagHandler;
    private boolean removeFromHtmlSpace = true;
    /**
     * Shared by all instances and keyed by img src. The SoftReference lets the collector reclaim a
     * placeholder, which verifyDrawableToCache then treats as a miss. Entries leave only through
     * clearCache, a failed load, or a reclaimed entry being replaced.
     */
    private static HashMap<String, SoftReference<URLDrawable>> drawableReference = new HashMap<>();
    //data 在屏幕中显示的状态 0:左边，1：两边，2：正中
    private int location;

    public HtmlTextView(final Context context) {
        super(context);
    }

    public void setRemoveFromHtmlSpace(boolean removeFromHtmlSpace) {
        this.removeFromHtmlSpace = removeFromHtmlSpace;
    }

    /**
     * Spanned text with no ClickableSpan returns false, so touches pass to the parent instead of
     * being taken by the LinkMovementMethod. Empty text and text with links use normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TextUtils.isEmpty(getText())) {
            return super.onTouchEvent(event);
        }

        if (getText() instanceof Spanned
                && ((Spanned) getText()).getSpans(0, getText().length(),
                ClickableSpan.class).length == 0) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }


    public HtmlTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the styleable attributes; the other two leave location at
        // its field default of 0.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.HtmlTextView, 0, 0);

        try {
            // The location attribute defaults to 2.
            this.setLocation(a.getInteger(R.styleable.HtmlTextView_location, 2));
        } finally {
            a.recycle();
        }
    }

    public HtmlTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    /**
     * A new image getter and tag handler are built per distinct string. The formula rewrite must
     * run before Html.fromHtml so the img tags it produces reach the image getter.
     */
    public void setHtmlFromString(final String text) {
        if (text == null || text.equals(mText)) {
            return;
        }
        mText = text;
        htmlImageGetter = new HtmlRemoteImageGetter();

        htmlTagHandler = new HtmlTagHandler(getContext());
        String data = HtmlUtil.getFormatString(mText);
        if (removeFromHtmlSpace) {
            Spanned spanned = Html.fromHtml(extractFormulaToHtml(data), htmlImageGetter, htmlTagHandler);
            setText(removeHtmlBottomPadding(spanned));
        } else {
            setText(Html.fromHtml(extractFormulaToHtml(data), htmlImageGetter, htmlTagHandler));
        }
        // Needed for ClickableSpan links to react to taps; onTouchEvent relies on it for text that
        // has links.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Matches \[...\], \begin{align}...\end{align} and $$...$$ fragments lazily and across lines.
     * Each original is mapped to a copy with entities decoded, and every occurrence is replaced by
     * an img tag. If anything throws, the source is returned with whatever replacements were
     * already made.
     */
    private String extractFormulaToHtml(String source) {
        try {
            HashMap<String, String> map = new HashMap<>();
            Matcher imgMathMatcher = Pattern.compile("\\[(.*?)\\]", Pattern.DOTALL).matcher(source);
            Matcher alignMatcher = Pattern.compile("\\\\begin\\{align\\}(.*?)\\\\end\\{align\\}", Pattern.DOTALL).matcher(source);
            Matcher imgZhMathMatcher = Pattern.compile("\\$\\$(.*?)\\$\\$", Pattern.DOTALL).matcher(source);
            // For the text \[x&lt;1\] the regex starts at the bracket and stops at the first
            // closing bracket, so the group is x&lt;1\ and the key \[x&lt;1\] equals the original
            // text. Its value is \[x<1\]. A bracket pair with no leading backslash yields a key
            // that is not found in the source, so nothing is replaced.
            while (imgMathMatcher.find()) {
                map.put("\\[" + imgMathMatcher.group(1) + "]", "\\[" + getReplaceAll(imgMathMatcher.group(1)) + "]");
            }
            while (alignMatcher.find()) {
                // An align or $$ body is added only when no earlier key already contains it, so a
                // formula nested inside a \[...\] fragment is not replaced twice.
                boolean putTag = map.size() <= 0;
                if (!putTag) {
                    boolean have = false;
                    for (String key : map.keySet()) {
                        if (key.contains(alignMatcher.group(1))) {
                            have = true;
                            break;
                        }
                    }
                    putTag = !have;
                }
                if (putTag) {
                    map.put("\\begin{align}" + alignMatcher.group(1) + "\\end{align}", "\\begin{align}" + getReplaceAll(alignMatcher.group(1)) + "\\end{align}");
                }
            }

            while (imgZhMathMatcher.find()) {
                boolean putTag = map.size() <= 0;
                if (!putTag) {
                    boolean have = false;
                    for (String key : map.keySet()) {
                        if (key.contains(imgZhMathMatcher.group(1))) {
                            have = true;
                            break;
                        }
                    }
                    putTag = !have;
                }
                if (putTag) {
                    map.put("$$" + imgZhMathMatcher.group(1) + "$$", "$$" + getReplaceAll(imgZhMathMatcher.group(1)) + "$$");
                }
            }
            for (String tag : map.keySet()) {
                // String.replace swaps all occurrences. The font size is the text size in pixels
                // truncated to int, and the formula is URL-encoded as UTF-8.
                source = source.replace(tag, "<img src=\"http://latex.example/latex/math?decode=false&fontSize=" + (int) getTextSize() + "&latex=" + URLEncoder.encode(map.get(tag), "UTF-8") + "\"/>");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return source;
    }
    /**
     * Undoes HTML entities so the formula reaches the renderer as plain LaTeX, and turns ~ into a
     * space. Because &amp; is decoded before &lt;, the text &amp;lt; ends up as <.
     */
    private String getReplaceAll(String source) {
        return source.replaceAll("&nbsp;", " ").replaceAll("&amp;", "&").replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("~", " ");
    }

    /**
     * Calculate an inSampleSize for use in a
     * {@link BitmapFactory.Options} object when decoding bitmaps using the
     * decode* methods from {@link BitmapFactory}. Small sizes are rounded up
     * to a power of 2, larger ones up to a multiple of 8.
     *
     * @param options   An options object with out* params already populated
     *                  (run through a decode* method with inJustDecodeBounds==true
     * @param minSideLength
     * @param maxNumOfPixels
     * @return The rounded value of inSampleSize.
     */
    public static int computeSampleSize(final BitmapFactory.Options options,
                                        final int minSideLength, final int maxNumOfPixels) {
        // With initialSize 3 the loop goes 1, 2, 4 and returns 4. With 10 it returns (10 + 7) / 8
        // * 8 = 16. Zero or negative values give 1.
        final int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Helper function used by
     * {@link #computeSampleSize(BitmapFactory.Options, int, int)}.
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return inSampleSize
     */
    private static int computeInitialSampleSize(
            final BitmapFactory.Options options, final int minSideLength,
            final int maxNumOfPixels) {
        final double w = options.outWidth;
        final double h = options.outHeight;
        // -1 means no limit. For a 4000x3000 image and a 1080x1920 screen, sqrt(12000000 /
        // 2073600) is about 2.41, which gives 3; computeSampleSize then rounds that to 4. With no
        // side limit the upper bound is 128.
        final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Handed to Html.fromHtml before the image exists. It draws nothing and has zero bounds until
     * the task sets its inner drawable and bounds. Spans keep this same instance, so filling it
     * later changes what the text shows.
     */
    public class URLDrawable extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

    }

    /**
     * Takes the source string and a flag that is true when a placeholder for that source already
     * existed, meaning another task is loading it.
     */
    private class ImageGetterAsyncTask extends AsyncTask<Object, Void, Drawable> {

        private static final String TAG = "ImageGetterAsyncTask";

        private String source;
        private SoftReference<URLDrawable> placeholder;
        private Context context;

        ImageGetterAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(Object... arg0) {

            source = (String) arg0[0];
            final boolean isCached = (boolean) arg0[1];
            // Keeps the entry this task was started for, so a failure removes only that entry and
            // not one registered later.
            placeholder = drawableReference.get(source);

            // another task is already loading this source; wait until its drawable is set, or
            // until the placeholder is gone because that load failed or it was reclaimed
            if (isCached) {
                URLDrawable waited = null;
                SoftReference<URLDrawable> entry;
                while ((entry = drawableReference.get(source)) != null && (waited = entry.get()) != null
                        && waited.drawable == null) {
                    // Each pass spins for 100 ms before checking the map again.
                    final long start = System.currentTimeMillis();
                    long now = System.currentTimeMillis();
                    while (now - start < 100) {
                        now = System.currentTimeMillis();
                    }
                }
                // Gives back the drawable only if the placeholder was filled; onPostExecute then
                // skips resizing and just refreshes the text.
                return waited == null ? null : waited.drawable;
            }
            // Only the png data-URI prefix is stripped before base64 decoding; any other source is
            // fetched as a URL.
            if (source.contains("data:image/png;base64")) {
                return stringtoBitmap(source.replace("data:image/png;base64,", ""));
            } else {
                return fetchDrawable(source);
            }

        }

        @Override
        protected void onPostExecute(final Drawable result) {
            // Runs on the UI thread.
            if (result == null) {
                AppLog.w(TAG, "Drawable result is null! (source: " + source + ")");
                // The failed source leaves the map, so tasks waiting on it stop; a newer
                // placeholder registered since stays.
                if (drawableReference.get(source) == placeholder) {
                    drawableReference.remove(source);
                }
                return;
            }

            // at this point, we can update the ui after setting the bounds again.
            final SoftReference<URLDrawable> softReference = drawableReference.get(source);
            // The entry may have been cleared or reclaimed while loading, in which case the result
            // is dropped.
            if (softReference == null || softReference.get() == null) {
                return;
            }
            final URLDrawable urlDrawable = softReference.get();

            // Only the first result fills and sizes the shared placeholder; later results leave it
            // as it is.
            if (urlDrawable.drawable == null) {
                setWidthHeight(source, result, urlDrawable);
                urlDrawable.drawable = result;
            }

            // set image text
            final CharSequence text = HtmlTextView.this.getText();
            // Setting the same text again forces a new layout, so the placeholder's new bounds
            // take effect.
            HtmlTextView.this.setText(text);

        }

        /**
         * 设置宽高
         *
         * @param source
         * @param resource
         * @param destination
         */
        private void setWidthHeight(String source, Drawable resource, Drawable destination) {
            Resources resources = context.getResources();

            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // The density is truncated to int, so 1.5 becomes 1 and 2.75 becomes 2.
            int density = (int) displayMetrics.density;
            int width = resource.getIntrinsicWidth() * density;
            int height = resource.getIntrinsicHeight() * density;

            final int dp_0 = 0;
            int dp_30 = resources.getDimensionPixelSize(R.dimen.dp30);

            // widthLine is width / 30 rounded up: 70 gives 1 + 2 = 3, and with dp30 at 90 px
            // widthOfJellyBean is 3 * 90 * 1.5 = 405.
            int widthLine = width % 30 == dp_0 ? dp_0 : 1;

            widthLine += width / 30;

            int widthOfJellyBean = (int) (widthLine * dp_30 * 1.5);

            int displayWidth = displayMetrics.widthPixels;

            // Subtracts the margin for the configured location; any other value keeps the full
            // screen width.
            switch (getLocation()) {
                case 0:
                    displayWidth -= resources.getDimensionPixelSize(R.dimen.dp48);
                    break;
                case 1:
                    //dp_120
                    displayWidth -= resources.getDimensionPixelSize(R.dimen.dp120);
                    break;
                case 2:
                    //dp_150
                    displayWidth -= resources.getDimensionPixelSize(R.dimen.dp150);
                    break;
                default:
                    break;
            }
            // needSuit marks images shorter than 30dp, and needScale marks images wider than the
            // available width. Both are taken before the pre-Lollipop shrink below.
            boolean needSuit = height < dp_30 ? true : false;
            boolean needScale = width > displayWidth ? true : false;
            // Before Lollipop, an available width of at most 800 is cut to 4/5. If the image is
            // wider than that, the image and widthOfJellyBean are cut to 4/5 as well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (displayWidth <= 800) {
                    displayWidth = displayWidth / 5 * 4;
                    if (displayWidth < width) {
                        width = width / 5 * 4;
                        height = height / 5 * 4;
                        widthOfJellyBean = widthOfJellyBean / 5 * 4;
                    }
                }
            }
            // A short image that fits is scaled to 30dp high with its ratio kept: 60x20 with dp30
            // at 90 becomes 270x90.
            if (needSuit && !needScale) {
                destination.setBounds(0, 0, width * dp_30 / height, dp_30);
            } else if (!needSuit && needScale) {
                // A wide image of normal height is fitted to the available width with its ratio
                // kept.
                destination.setBounds(0, 0, displayWidth, height * displayWidth / width);
            } else if (needSuit) {
                // An image that is both short and wide takes the available width and is scaled by
                // dp30 instead of by its own height.
                destination.setBounds(0, 0, displayWidth, dp_30 * displayWidth / width);
            } else {
                // Non-formula images narrower than half the available width are enlarged to
                // widthOfJellyBean with their ratio kept; formula images keep their computed size.
                if (!source.contains("http://latex.example/latex/math?")) {
                    if (width < displayWidth / 2) {
                        destination.setBounds(0, 0, widthOfJellyBean, height * widthOfJellyBean / width);
                    } else {
                        destination.setBounds(0, 0, width, height);
                    }
                } else {
                    destination.setBounds(0, 0, width, height);
                }

            }
        }

        /**
         * 展示base64图片
         *
         * @param data
         */
        Drawable stringtoBitmap(String data) {
            Bitmap bitmap = null;
            BitmapDrawable bitmapDrawable = null;
            try {
                // Any decoding error is printed and null is returned, which makes onPostExecute
                // drop the placeholder. The data string, not a URL, is passed as the source for
                // sizing.
                byte[] bitmapArray = Base64.decode(data, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                bitmapDrawable = new BitmapDrawable(bitmap);
                setWidthHeight(data, bitmapDrawable, bitmapDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapDrawable;
        }

        /**
         * Get the Drawable from URL
         *
         * @param urlString
         * @return
         */
        Drawable fetchDrawable(String urlString) {

            try {
                // Uses two passes over two separate connections. The first reads only the bounds,
                // so a sample size can keep decoded pixels at or below the screen's pixel count.
                // The second downloads again and decodes. RGB_565 drops alpha and uses two bytes
                // per pixel.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fetch(urlString), null, options);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                final int screenSize = dm.widthPixels * dm.heightPixels;
                options.inSampleSize = computeSampleSize(options, -1, screenSize);
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeStream(fetch(urlString), null, options);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                setWidthHeight(urlString, bitmapDrawable, bitmapDrawable);
                return bitmapDrawable;
            } catch (Exception e) {
                return null;
            }

        }

        /**
         * Open a stream for image URL
         *
         * @param urlString
         * @return
         * @throws IOException
         */
        private InputStream fetch(String urlString) throws IOException {
            // The cast means only http and https URLs work; any other scheme throws, and
            // fetchDrawable turns that into a null result.
            return ((HttpURLConnection) new URL(urlString).openConnection()).getInputStream();
        }

    }

    private final class HtmlRemoteImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(final String source) {
            // Called synchronously by Html.fromHtml for each img. A new source gets a placeholder
            // and a loading task. A placeholder that exists but is empty gets a waiting task, so
            // this view is also refreshed when loading ends. A filled placeholder starts no task.
            // Each task runs on its own new cached thread pool.
            final ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(getContext());
            if (verifyDrawableToCache(source)) {
                asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), source, false);
            } else {
                // URLDrawable has already in the drawableReference Array, check
                // if it's empty.
                if (drawableReference.get(source).get().drawable == null) {
                    asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), source, true);
                }
            }
            // Returns the shared placeholder instance, which other views showing the same source
            // also hold.
            return drawableReference.get(source).get();
        }
    }

    /**
     * Return false if drawable exists, true otherwise.
     *
     * @param source
     * @return
     */
    private boolean verifyDrawableToCache(final String source) {
        // Returns true and registers a fresh placeholder when there is no live entry; a reclaimed
        // entry is removed first so it gets replaced.
        boolean result = true;
        if (drawableReference.size() > 0) {
            if (drawableReference.containsKey(source)) {
                if (drawableReference.get(source) == null || drawableReference.get(source).get() == null) {
                    //It seems that this drawable is already null, remove it and try again
                    drawableReference.remove(source);
                } else {
                    result = false;
                }
            }
        }
        if (result) {
            final URLDrawable urlDrawable = new URLDrawable();
            final SoftReference<URLDrawable> reference = new SoftReference<>(urlDrawable);
            drawableReference.put(source, reference);
        }
        return result;
    }


    /**
     * Removes any empty line(s) at the bottom of the cs.
     * Returns the cs as is, if all lines are empty!
     *
     * @param cs The char sequence to remove empty lines from
     * @return a CharSequence without empty lines at the bottom
     */
    private CharSequence removeHtmlBottomPadding(CharSequence cs) {
        // Html.fromHtml adds newlines after block elements such as paragraphs. Here "ab\n\n"
        // becomes "ab", and text made only of newlines comes back empty.
        if (cs == null) {
            return null;
        }

        if (cs.length() == 0) {
            return cs;
        }

        boolean removed = false;
        final CharSequence origCs = cs;
        while (cs.charAt(cs.length() - 1) == '\n') {
            removed = true;
            cs = cs.subSequence(0, cs.length() - 1);
            if (TextUtils.isEmpty(cs)) {
                return cs;
            }
        }

        // When nothing was trimmed, the original object is returned unchanged.
        if (removed) {
            return cs;
        }
        return origCs;
    }

    /**
     * Empties the map shared by every instance. Running tasks then find no entry and discard their
     * results, and waiting tasks stop.
     */
    public void clearCache() {
        if (drawableReference != null) {
            drawableReference.clear();
        }
    }
}
