/*
 * Turns bracketed emoticon codes in text into image spans and splits the emoticon set into pages
 * for a picker. getFileText must run first: it loads the fixed list of 102 entries, builds the
 * code-to-name map that both getExpressionString variants read, and cuts the list into pages of 31
 * padded with blank entries. Each matched code's mapped name is looked up as a drawable resource
 * in the app package; codes missing from the map, or with no such drawable, stay as plain text.
 * One shared instance holds this state, and clearList empties the list and pages so the next
 * getFileText reloads them.
 */
package com.veldelin.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.AppLog;
import com.im.bean.ChatEmoji;
import com.im.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具类
 */
public class EmoticonUtil {
    /**
     * Created on the first getInstance call and kept in a static field, so the loaded list, map
     * and pages live as long as the class stays loaded.
     */
    private static EmoticonUtil mFaceConversionUtil;
    /**
     * 表情和代号的映射
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    /**
     * 所有表情
     */
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

    /**
     * 分页后的表情，每页31个
     */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private EmoticonUtil() {
    }

    /**
     * 单例模式
     */
    public static EmoticonUtil getInstance() {
        // Later calls return the same object, so data loaded through one caller is seen by all of
        // them.
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new EmoticonUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 表情的解析
     */
    public SpannableString getExpressionString(Context context, String str) {
        // Null input gives an empty SpannableString, never null.
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        // Matches '[', one or more characters other than ']', then ']'. For example both [/e_003]
        // and [abc] match, but only codes present in emojiMap get an image.
        String zhengze = "\\[[^\\]]+\\]";
        Pattern sinaPatten = Pattern.compile(zhengze,
                Pattern.CASE_INSENSITIVE);
        try {
            // 下面这个方法使含有表情的文字显示表情
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            // On an exception, the spans set before it stay on the returned text.
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    /**
     * Works like the variant above, but images are bitmaps scaled to 1.3 times size and reused
     * through the caller's emojiCache. On any exception it returns an empty SpannableString
     * instead of partially spanned text.
     */
    public SpannableString getExpressionString(Context context, float size, String str, SparseArray<Bitmap> emojiCache) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        String zhengze = "\\[[^\\]]+\\]";
        Pattern sinaPatten = Pattern.compile(zhengze,
                Pattern.CASE_INSENSITIVE);
        try {
            // 下面这个方法使含有表情的文字显示表情
            return dealExpression(context, size, spannableString, sinaPatten, emojiCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the caller loses the text as well as the images.
        return new SpannableString("");
    }

    /**
     * Covers the whole given text with one centred image of imgId, size by size pixels with the
     * fraction truncated (20.7 gives 20). Returns null for null or empty text.
     */
    public SpannableString addFace(Context context, float size, int imgId, String spannableString) {
        if (TextUtils.isEmpty(spannableString)) {
            return null;
        }
        Drawable imageDrawable = ResourcesCompat.getDrawable(context.getResources(),imgId, null);
        // Bounds are set only when a drawable was found; the span is created in both cases.
        if (imageDrawable != null) {
            imageDrawable.setBounds(0, 0, (int) size, (int) size);
        }
        CenteredImageSpan imageSpan = new CenteredImageSpan(imageDrawable);
        SpannableString spannable = new SpannableString(spannableString);
        spannable.setSpan(imageSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    private void dealExpression(Context context,
                                SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        // Each call rescans from the start of the text and skips matches before start. After
        // replacing one code it recurses from that code's end and then stops, so each replaced
        // code adds one level of recursion. Example: in "a[/e_001][/e_002]" the first call spans 1
        // to 9 and the nested call, starting at 9, spans 9 to 17.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            String value = emojiMap.get(key);
            // Codes not in the map, such as [abc], stay as text and the search moves to the next
            // match.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // 通过表情代号得到图片资源id
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resId != 0) {
                Drawable image = ResourcesCompat.getDrawable(context.getResources(),resId, null);
                if (image != null) {
                    // The image is a fixed square of the dp36 dimension, whatever the text size.
                    image.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp36),
                            context.getResources().getDimensionPixelSize(R.dimen.dp36));
                }
                ImageSpan imageSpan = new ImageSpan(image);
                // Equals matcher.end(), because key is the whole match.
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // When the code ends the text there is nothing left to scan, so no nested call is
                // made.
                if (end < spannableString.length()) {
                    // 如果整个字符串还未验证完，则继续。。
                    dealExpression(context, spannableString, patten, end);
                }
                // The nested call has already handled everything after end. Carrying on here would
                // reach those matches again and attach a second span to them.
                break;
            }
        }
    }

    private SpannableString dealExpression(Context context, float size,
                                           SpannableString spannableString, Pattern patten, SparseArray<Bitmap> emojiCache)
            throws Exception {
        // A single pass over every match, with no recursion. Each mapped code that has a drawable
        // gets a bitmap span.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            String value = emojiMap.get(key);
            AppLog.d("emojiMap.get(key)", "key = " + key + ", value = " + value);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // 通过表情代号得到图片资源id
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resId != 0) {
                AppLog.d("emojiCache", "hashcode = " + emojiCache.hashCode());
                ImageSpan imageSpan;
                Bitmap bitmap;
                // The cache key is only the resource id, so a bitmap keeps the size from the call
                // that first cached it. A cache reused with a different size returns those earlier
                // bitmaps.
                if (emojiCache.indexOfKey(resId) >= 0) {
                    bitmap = emojiCache.get(resId);
                } else {
                    // 缩放到字号的1.3倍后缓存
                    Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), resId, null);
                    // Example: size 20 gives (int)26.0 = 26 px square; size 15 gives 19.5, which
                    // truncates to 19.
                    bitmap = Bitmap.createScaledBitmap(imageBitmap, (int)((double)size*1.3), (int)((double)size*1.3), true);
                    // The full-size decoded bitmap is freed after scaling, unless scaling returned
                    // that same bitmap. Only the scaled bitmap is cached.
                    if (bitmap != imageBitmap) {
                        imageBitmap.recycle();
                    }
                    // The caller owns emojiCache and the bitmaps in it; this class keeps no
                    // reference to the cache after returning.
                    emojiCache.put(resId, bitmap);
                }
                imageSpan = new ImageSpan(context, bitmap);

                // Uses matcher.end() directly, unlike the recursive variant, and keeps scanning
                // after setting the span.
                spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Public entry point for loading. Call it before parsing text or reading emojiLists; repeated
     * calls do nothing until clearList empties the list.
     */
    public void getFileText() {
        ParseData();
    }

    /**
     * 解析分页显示的表情数据
     */
    private void ParseData() {
        // Exceptions are only printed, which leaves whatever was loaded before the failure.
        try {
            if (emojis.size() > 0) {
                return;
            }
            emojis = getChatEmojiList();
            // Built after the list has been assigned, because getEmojiMap reads the emojis field.
            emojiMap = getEmojiMap();
            // Ceiling of size / 31: 102 entries make 3 full pages with 9 left over, so there are 4
            // pages.
            int pageCount = emojis.size() % 31 > 0 ? emojis.size() / 31 + 1 : emojis.size() / 31;
            // Pages that already exist are kept, so a reload does not append duplicate pages.
            if (emojiLists.isEmpty()) {
                for (int i = 0; i < pageCount; i++) {
                    emojiLists.add(getData(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分页数据，不足31个的用空表情补齐
     */
    private List<ChatEmoji> getData(int page) {
        // Example: for page 3, start is 93 and end is 124, clamped to 102. That gives 9 real
        // entries followed by 22 blank ones.
        int startIndex = page * 31;
        int endIndex = (page + 1) * 31;

        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        // 下面只是简单的模拟分页的做法
        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(startIndex, endIndex));
        // Padding with blank entries gives every page, including the last, 31 entries.
        if (list.size() < 31) {
            for (int i = list.size(); i < 31; i++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }
        return list;
    }

    /**
     * emojiMap is not cleared, so text parsing keeps working. The next getFileText rebuilds the
     * list, the map and the pages.
     */
    public void clearList() {
        emojiLists.clear();
        emojis.clear();
    }

    /**
     * 获取表情数据
     */
    private List<ChatEmoji> getChatEmojiList() {
        // Assigns the field as well as returning it, so the assignment in ParseData stores this
        // same list.
        emojis = new ArrayList<ChatEmoji>();
        // 将所有的表情图标解析为ChatEmoji，然后添加到emojis
        ChatEmoji emojiEntry;
        // Entry order sets picker positions: the entry at index n goes on page n / 31, slot n %
        // 31. For example, index 40 lands on page 1, slot 9.
        emojiEntry = new ChatEmoji(R.drawable.e_000, "[/e_000]", "e_000");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_001, "[/e_001]", "e_001");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_002, "[/e_002]", "e_002");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_003, "[/e_003]", "e_003");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_004, "[/e_004]", "e_004");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_005, "[/e_005]", "e_005");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_006, "[/e_006]", "e_006");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_007, "[/e_007]", "e_007");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_008, "[/e_008]", "e_008");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_009, "[/e_009]", "e_009");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_010, "[/e_010]", "e_010");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_011, "[/e_011]", "e_011");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_012, "[/e_012]", "e_012");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_013, "[/e_013]", "e_013");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_014, "[/e_014]", "e_014");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_015, "[/e_015]", "e_015");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_016, "[/e_016]", "e_016");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_017, "[/e_017]", "e_017");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_018, "[/e_018]", "e_018");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_019, "[/e_019]", "e_019");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_020, "[/e_020]", "e_020");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_021, "[/e_021]", "e_021");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_022, "[/e_022]", "e_022");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_023, "[/e_023]", "e_023");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_024, "[/e_024]", "e_024");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_025, "[/e_025]", "e_025");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_026, "[/e_026]", "e_026");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_027, "[/e_027]", "e_027");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_028, "[/e_028]", "e_028");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_029, "[/e_029]", "e_029");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_030, "[/e_030]", "e_030");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_031, "[/e_031]", "e_031");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_032, "[/e_032]", "e_032");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_033, "[/e_033]", "e_033");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_034, "[/e_034]", "e_034");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_035, "[/e_035]", "e_035");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_036, "[/e_036]", "e_036");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_037, "[/e_037]", "e_037");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_038, "[/e_038]", "e_038");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_039, "[/e_039]", "e_039");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_040, "[/e_040]", "e_040");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_041, "[/e_041]", "e_041");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_042, "[/e_042]", "e_042");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_043, "[/e_043]", "e_043");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_044, "[/e_044]", "e_044");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_045, "[/e_045]", "e_045");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_046, "[/e_046]", "e_046");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_047, "[/e_047]", "e_047");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_048, "[/e_048]", "e_048");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_049, "[/e_049]", "e_049");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_050, "[/e_050]", "e_050");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_051, "[/e_051]", "e_051");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_052, "[/e_052]", "e_052");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_053, "[/e_053]", "e_053");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_054, "[/e_054]", "e_054");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_055, "[/e_055]", "e_055");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_056, "[/e_056]", "e_056");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_057, "[/e_057]", "e_057");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_058, "[/e_058]", "e_058");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_059, "[/e_059]", "e_059");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_060, "[/e_060]", "e_060");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_061, "[/e_061]", "e_061");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_062, "[/e_062]", "e_062");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_063, "[/e_063]", "e_063");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_064, "[/e_064]", "e_064");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_065, "[/e_065]", "e_065");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_066, "[/e_066]", "e_066");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_067, "[/e_067]", "e_067");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_068, "[/e_068]", "e_068");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_069, "[/e_069]", "e_069");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_070, "[/e_070]", "e_070");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_071, "[/e_071]", "e_071");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_072, "[/e_072]", "e_072");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_073, "[/e_073]", "e_073");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_074, "[/e_074]", "e_074");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_075, "[/e_075]", "e_075");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_076, "[/e_076]", "e_076");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_077, "[/e_077]", "e_077");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_078, "[/e_078]", "e_078");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_079, "[/e_079]", "e_079");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_080, "[/e_080]", "e_080");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_081, "[/e_081]", "e_081");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_082, "[/e_082]", "e_082");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_083, "[/e_083]", "e_083");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_084, "[/e_084]", "e_084");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_085, "[/e_085]", "e_085");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_086, "[/e_086]", "e_086");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_087, "[/e_087]", "e_087");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_088, "[/e_088]", "e_088");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_089, "[/e_089]", "e_089");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_090, "[/e_090]", "e_090");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_091, "[/e_091]", "e_091");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_092, "[/e_092]", "e_092");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_093, "[/e_093]", "e_093");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_094, "[/e_094]", "e_094");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_095, "[/e_095]", "e_095");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_096, "[/e_096]", "e_096");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_097, "[/e_097]", "e_097");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_098, "[/e_098]", "e_098");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_099, "[/e_099]", "e_099");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_100, "[/e_100]", "e_100");
        emojis.add(emojiEntry);
        emojiEntry = new ChatEmoji(R.drawable.e_101, "[/e_101]", "e_101");
        emojis.add(emojiEntry);
        return emojis;
    }

    /**
     * 获取表情和代号的映射
     */
    private HashMap<String, String> getEmojiMap() {
        // If two entries share a code, only the name of the later one is kept.
        HashMap<String, String> emojiMap = new HashMap<String, String>();
        for (int i = 0; i < emojis.size(); i++) {
            ChatEmoji emoji = emojis.get(i);
            emojiMap.put(emoji.getCharacter(), emoji.getFaceName());
        }
        return emojiMap;
    }

}
