/*
 * Turns bracketed tokens in text into inline image spans, and splits a fixed emoticon table into
 * picker pages of 31 cells. getInstance hands out one shared object, and getFileText fills its
 * emojis list, emojiMap and emojiLists. Until getFileText runs, the map is empty and both
 * getExpressionString overloads return the text with no images. Conversion scans the text with a
 * bracket regex and looks each match up in emojiMap to get a drawable name. It resolves that name
 * to a resource id and sets an ImageSpan over the matched characters. One overload sizes images
 * from a fixed dimension; the other sizes them from the line height, can use a drawable cache, and
 * reports whether any bracketed text was seen.
 */
package com.veldelin.simpleness.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.customerservice.StringToEmoticonResult;
import com.im.bean.ChatEmoji;
import com.im.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonUtil {

    /**
     * Keys are compared with whole bracketed regex matches, and values are resolved as drawable
     * names. ParseData replaces the whole map, and both dealExpression methods read it. Lookups
     * are exact, so case and spacing must match.
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    /**
     * The emoticon table in display order. ParseData treats a non-empty list as already loaded.
     */
    private List<ChatEmoji> emojis = new ArrayList<>();

    /**
     * The single shared instance, created on demand by getInstance.
     */
    private static EmoticonUtil mFaceConversionUtil;
    /*存放表情所有图片资源的集合*/
    public List<List<ChatEmoji>> emojiLists = new ArrayList<>();

    private EmoticonUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EmoticonUtil getInstance() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new EmoticonUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * Returns str with every known token covered by an image sized to R.dimen.dp36; null gives an
     * empty string. If conversion throws, the error is logged and the partly spanned text is still
     * returned, because spans are set on spannableString in place.
     */
    public SpannableString getExpressionString(Context context, String str) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        // Matches "[", then one or more characters other than "]", then "]". The case flag has no
        // effect because the pattern has no letters.
        String regexEmotion = "\\[[^\\]]+\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion, Pattern.CASE_INSENSITIVE);
        try {
            // Start offset 0 makes every match eligible on the first pass.
            dealExpression(context, spannableString, patternEmotion, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }

        return spannableString;
    }

    /**
     * The result holds the spanned text and a has-emoticon flag; a null str gives empty text with
     * the flag false. Pass null for drawableCacheList to load each drawable fresh. A map that is
     * passed in is filled here and reused on later calls.
     */
    public StringToEmoticonResult getExpressionString(Context context, float textViewLineHeight,
                                                      String str, ArrayMap<Integer, Drawable> drawableCacheList) {
        if (str == null) {
            StringToEmoticonResult result = new StringToEmoticonResult();
            result.setSpannableString(new SpannableString(""));
            result.setHasEmoticon(false);
            return result;
        }
        SpannableString spannableString = new SpannableString(str);
        String regexEmotion = "\\[[^\\]]+\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion, Pattern.CASE_INSENSITIVE);
        try {
            return dealExpression(context, textViewLineHeight, spannableString,
                    patternEmotion, 0, drawableCacheList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when conversion threw. Unlike the other overload, the caller then gets
        // empty text rather than the original string.
        StringToEmoticonResult result = new StringToEmoticonResult();
        result.setSpannableString(new SpannableString(""));
        result.setHasEmoticon(false);
        return result;
    }

    /**
     * Builds a spannable from one name, covered entirely by a CenteredImageSpan of the given
     * resource id. The image is a square of the line height truncated to int, so 24.7 gives 24 px.
     * Returns null for a null or empty name.
     */
    public SpannableString addFace(Context context, float textViewLineHeight,
                                   int id, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int)textViewLineHeight, (int)textViewLineHeight);
        }
        ImageSpan imageSpan = new CenteredImageSpan(drawable);
        SpannableString spannableString = new SpannableString(name);
        // EXCLUSIVE_EXCLUSIVE keeps characters typed right before or after the token out of the
        // span.
        spannableString.setSpan(imageSpan, 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Sets a span on the first eligible match at or after start, recurses from that match's end,
     * then stops its own loop, so each nested call handles one more token. Example, with both
     * tokens known, "hi[/e_001]x[/e_002]" (length 19): the first call spans 2 to 10 and recurses
     * with start 10. The nested call skips the match at 2 and spans 11 to 19. Since 19 is not
     * below 19, it does not recurse. Nesting depth equals the number of tokens turned into images.
     */
    private void dealExpression(Context context,
                                SpannableString spannableString, Pattern patternEmotion,
                                int start) throws Exception {
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        // Each call builds a new matcher, so matches are found again from offset 0. The start
        // check below then discards matches that were already handled.
        while (matcherEmotion.find()) {
            String key = matcherEmotion.group();
            if (matcherEmotion.start() < start) {
                continue;
            }
            // Bracketed text that is not a key, such as "[hello]" or a token in the wrong case,
            // stays plain text and the scan moves on. In "[a[/e_001]" the match runs from the
            // first "[" to the first "]", so the whole run is looked up as one key.
            String value = emojiMap.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // Looks up the drawable by name in the app's own package. A result of 0 means no such
            // resource, and the match is skipped.
            int id = context.getResources().getIdentifier(value, "drawable",
                    context.getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
            if (drawable != null) {
                // Both sides use the same dp36 dimension, so the image is a fixed square whatever
                // the text size.
                drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp36),
                        context.getResources().getDimensionPixelSize(R.dimen.dp36));
            }
            ImageSpan imageSpan = new ImageSpan(drawable);
            // end is exclusive: one past the closing bracket.
            int end = matcherEmotion.start() + key.length();
            // With INCLUSIVE_EXCLUSIVE, text inserted at the token's start joins the span, while
            // text inserted at its end does not.
            spannableString.setSpan(imageSpan, matcherEmotion.start(), end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patternEmotion, end);
            }
            // Any later matches were handled by the recursive call, or there are none because end
            // reached the text length.
            break;
        }
    }

    /**
     * Same scan and recursion as the method above, but the image side is the line height times
     * 1.3, truncated, so 20.0 gives 26 px. Each nested call returns its own result object, which
     * is dropped. The spans it sets land on the shared spannableString returned here.
     */
    private StringToEmoticonResult dealExpression(Context context, float textViewLineHeight,
                                SpannableString spannableString, Pattern patternEmotion,
                                int start, ArrayMap<Integer, Drawable> drawableCacheList) throws Exception {
        StringToEmoticonResult stringToEmoticonResult = new StringToEmoticonResult();
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            // Set for any regex match, before the start and map checks. Text holding only unknown
            // brackets such as "[note]" therefore still reports true.
            stringToEmoticonResult.setHasEmoticon(true);
            String key = matcherEmotion.group();
            if (matcherEmotion.start() < start) {
                continue;
            }
            String value = emojiMap.get(key);
            if(TextUtils.isEmpty(value)) {
                continue;
            }
            int id = context.getResources().getIdentifier(value, "drawable",
                    context.getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable drawable;
            // Without a cache, every match loads a new Drawable with its own bounds.
            if (drawableCacheList == null) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
                if (drawable != null) {
                    int drawableSize = (int)(textViewLineHeight * 1.3);
                    drawable.setBounds(0, 0, drawableSize, drawableSize);
                }
            } else {
                // A cached drawable keeps the bounds set when it was first loaded, so one cache
                // map should go with one line height. Every span for that id shares the same
                // Drawable object.
                if (drawableCacheList.containsKey(id)) {
                    drawable = drawableCacheList.get(id);
                } else {
                    drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
                    if (drawable != null) {
                        int drawableSize = (int)(textViewLineHeight * 1.3);
                        drawable.setBounds(0, 0, drawableSize, drawableSize);
                    }
                    // The entry is stored even when the load returned null, so containsKey matches
                    // on later tokens with that id.
                    drawableCacheList.put(id, drawable);
                }
            }
            ImageSpan imageSpan = new ImageSpan(drawable);
            int end = matcherEmotion.start() + key.length();
            spannableString.setSpan(imageSpan, matcherEmotion.start(), end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, textViewLineHeight, spannableString,
                        patternEmotion, end, drawableCacheList);
            }
            break;
        }
        stringToEmoticonResult.setSpannableString(spannableString);
        return stringToEmoticonResult;
    }

    /**
     * Loads the emoticon table. Call it before converting text, since emojiMap stays empty until
     * then.
     */
    public void getFileText() {
        ParseData();
    }

    private void ParseData() {
        try {
            // Loading happens once: a non-empty emojis list ends the call, and clearList empties
            // it to allow a reload.
            if (emojis.size() > 0) return;
            // This must run before getEmojiMap, which reads the emojis field that this call fills.
            emojis = getChatEmojiList();
            emojiMap = getEmojiMap();

            // 31 cells per picker page, and getData uses the same constant. With 102 entries,
            // ceil(102 / 31.0) = ceil(3.29) gives 4 pages.
            int gridchildview = 31;
            int pagesCount = (int) Math.ceil(emojis.size() / (gridchildview * 1.0));
            // Pages are only appended to an empty list, so repeated loads do not duplicate them.
            if (emojiLists.isEmpty()) {
                for (int i = 0; i < pagesCount; i++) {
                    emojiLists.add(getData(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取表情的gridview的子view
     */
    private List<ChatEmoji> getData(int i) {
        // Page i covers entries from i*31 up to (i+1)*31, capped at the list size. For page 3 of
        // 102 entries that is 93 to 102, which is 9 entries.
        int gridchildview = 31;
        int count = (i + 1) * gridchildview;
        if (count > emojis.size()) {
            count = emojis.size();
        }

        List<ChatEmoji> list = new ArrayList<>();
        list.addAll(emojis.subList(i * gridchildview, count));
        // Short pages are padded with empty ChatEmoji objects so every page has exactly 31 cells;
        // page 3 above gets 22 fillers.
        if (list.size() < gridchildview) {
            for (int j = list.size(); j < gridchildview; j++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }
        return list;
    }

    /**
     * Empties the pages and the table so the next getFileText rebuilds both. emojiMap is not
     * cleared, so getExpressionString keeps converting tokens in the meantime.
     */
    public void clearList() {
        emojiLists.clear();
        emojis.clear();
    }

    /**
     * A fixed table of 102 entries, e_000 to e_101, each built from a drawable resource and the
     * strings "[/e_NNN]" and "e_NNN".
     */
    private List<ChatEmoji> getChatEmojiList() {
        // Replaces the field itself as well as returning the list.
        emojis = new ArrayList<ChatEmoji>();
        emojis.add(new ChatEmoji(R.drawable.e_000, "[/e_000]", "e_000"));
        emojis.add(new ChatEmoji(R.drawable.e_001, "[/e_001]", "e_001"));
        emojis.add(new ChatEmoji(R.drawable.e_002, "[/e_002]", "e_002"));
        emojis.add(new ChatEmoji(R.drawable.e_003, "[/e_003]", "e_003"));
        emojis.add(new ChatEmoji(R.drawable.e_004, "[/e_004]", "e_004"));
        emojis.add(new ChatEmoji(R.drawable.e_005, "[/e_005]", "e_005"));
        emojis.add(new ChatEmoji(R.drawable.e_006, "[/e_006]", "e_006"));
        emojis.add(new ChatEmoji(R.drawable.e_007, "[/e_007]", "e_007"));
        emojis.add(new ChatEmoji(R.drawable.e_008, "[/e_008]", "e_008"));
        emojis.add(new ChatEmoji(R.drawable.e_009, "[/e_009]", "e_009"));
        emojis.add(new ChatEmoji(R.drawable.e_010, "[/e_010]", "e_010"));
        emojis.add(new ChatEmoji(R.drawable.e_011, "[/e_011]", "e_011"));
        emojis.add(new ChatEmoji(R.drawable.e_012, "[/e_012]", "e_012"));
        emojis.add(new ChatEmoji(R.drawable.e_013, "[/e_013]", "e_013"));
        emojis.add(new ChatEmoji(R.drawable.e_014, "[/e_014]", "e_014"));
        emojis.add(new ChatEmoji(R.drawable.e_015, "[/e_015]", "e_015"));
        emojis.add(new ChatEmoji(R.drawable.e_016, "[/e_016]", "e_016"));
        emojis.add(new ChatEmoji(R.drawable.e_017, "[/e_017]", "e_017"));
        emojis.add(new ChatEmoji(R.drawable.e_018, "[/e_018]", "e_018"));
        emojis.add(new ChatEmoji(R.drawable.e_019, "[/e_019]", "e_019"));
        emojis.add(new ChatEmoji(R.drawable.e_020, "[/e_020]", "e_020"));
        emojis.add(new ChatEmoji(R.drawable.e_021, "[/e_021]", "e_021"));
        emojis.add(new ChatEmoji(R.drawable.e_022, "[/e_022]", "e_022"));
        emojis.add(new ChatEmoji(R.drawable.e_023, "[/e_023]", "e_023"));
        emojis.add(new ChatEmoji(R.drawable.e_024, "[/e_024]", "e_024"));
        emojis.add(new ChatEmoji(R.drawable.e_025, "[/e_025]", "e_025"));
        emojis.add(new ChatEmoji(R.drawable.e_026, "[/e_026]", "e_026"));
        emojis.add(new ChatEmoji(R.drawable.e_027, "[/e_027]", "e_027"));
        emojis.add(new ChatEmoji(R.drawable.e_028, "[/e_028]", "e_028"));
        emojis.add(new ChatEmoji(R.drawable.e_029, "[/e_029]", "e_029"));
        emojis.add(new ChatEmoji(R.drawable.e_030, "[/e_030]", "e_030"));
        emojis.add(new ChatEmoji(R.drawable.e_031, "[/e_031]", "e_031"));
        emojis.add(new ChatEmoji(R.drawable.e_032, "[/e_032]", "e_032"));
        emojis.add(new ChatEmoji(R.drawable.e_033, "[/e_033]", "e_033"));
        emojis.add(new ChatEmoji(R.drawable.e_034, "[/e_034]", "e_034"));
        emojis.add(new ChatEmoji(R.drawable.e_035, "[/e_035]", "e_035"));
        emojis.add(new ChatEmoji(R.drawable.e_036, "[/e_036]", "e_036"));
        emojis.add(new ChatEmoji(R.drawable.e_037, "[/e_037]", "e_037"));
        emojis.add(new ChatEmoji(R.drawable.e_038, "[/e_038]", "e_038"));
        emojis.add(new ChatEmoji(R.drawable.e_039, "[/e_039]", "e_039"));
        emojis.add(new ChatEmoji(R.drawable.e_040, "[/e_040]", "e_040"));
        emojis.add(new ChatEmoji(R.drawable.e_041, "[/e_041]", "e_041"));
        emojis.add(new ChatEmoji(R.drawable.e_042, "[/e_042]", "e_042"));
        emojis.add(new ChatEmoji(R.drawable.e_043, "[/e_043]", "e_043"));
        emojis.add(new ChatEmoji(R.drawable.e_044, "[/e_044]", "e_044"));
        emojis.add(new ChatEmoji(R.drawable.e_045, "[/e_045]", "e_045"));
        emojis.add(new ChatEmoji(R.drawable.e_046, "[/e_046]", "e_046"));
        emojis.add(new ChatEmoji(R.drawable.e_047, "[/e_047]", "e_047"));
        emojis.add(new ChatEmoji(R.drawable.e_048, "[/e_048]", "e_048"));
        emojis.add(new ChatEmoji(R.drawable.e_049, "[/e_049]", "e_049"));
        emojis.add(new ChatEmoji(R.drawable.e_050, "[/e_050]", "e_050"));
        emojis.add(new ChatEmoji(R.drawable.e_051, "[/e_051]", "e_051"));
        emojis.add(new ChatEmoji(R.drawable.e_052, "[/e_052]", "e_052"));
        emojis.add(new ChatEmoji(R.drawable.e_053, "[/e_053]", "e_053"));
        emojis.add(new ChatEmoji(R.drawable.e_054, "[/e_054]", "e_054"));
        emojis.add(new ChatEmoji(R.drawable.e_055, "[/e_055]", "e_055"));
        emojis.add(new ChatEmoji(R.drawable.e_056, "[/e_056]", "e_056"));
        emojis.add(new ChatEmoji(R.drawable.e_057, "[/e_057]", "e_057"));
        emojis.add(new ChatEmoji(R.drawable.e_058, "[/e_058]", "e_058"));
        emojis.add(new ChatEmoji(R.drawable.e_059, "[/e_059]", "e_059"));
        emojis.add(new ChatEmoji(R.drawable.e_060, "[/e_060]", "e_060"));
        emojis.add(new ChatEmoji(R.drawable.e_061, "[/e_061]", "e_061"));
        emojis.add(new ChatEmoji(R.drawable.e_062, "[/e_062]", "e_062"));
        emojis.add(new ChatEmoji(R.drawable.e_063, "[/e_063]", "e_063"));
        emojis.add(new ChatEmoji(R.drawable.e_064, "[/e_064]", "e_064"));
        emojis.add(new ChatEmoji(R.drawable.e_065, "[/e_065]", "e_065"));
        emojis.add(new ChatEmoji(R.drawable.e_066, "[/e_066]", "e_066"));
        emojis.add(new ChatEmoji(R.drawable.e_067, "[/e_067]", "e_067"));
        emojis.add(new ChatEmoji(R.drawable.e_068, "[/e_068]", "e_068"));
        emojis.add(new ChatEmoji(R.drawable.e_069, "[/e_069]", "e_069"));
        emojis.add(new ChatEmoji(R.drawable.e_070, "[/e_070]", "e_070"));
        emojis.add(new ChatEmoji(R.drawable.e_071, "[/e_071]", "e_071"));
        emojis.add(new ChatEmoji(R.drawable.e_072, "[/e_072]", "e_072"));
        emojis.add(new ChatEmoji(R.drawable.e_073, "[/e_073]", "e_073"));
        emojis.add(new ChatEmoji(R.drawable.e_074, "[/e_074]", "e_074"));
        emojis.add(new ChatEmoji(R.drawable.e_075, "[/e_075]", "e_075"));
        emojis.add(new ChatEmoji(R.drawable.e_076, "[/e_076]", "e_076"));
        emojis.add(new ChatEmoji(R.drawable.e_077, "[/e_077]", "e_077"));
        emojis.add(new ChatEmoji(R.drawable.e_078, "[/e_078]", "e_078"));
        emojis.add(new ChatEmoji(R.drawable.e_079, "[/e_079]", "e_079"));
        emojis.add(new ChatEmoji(R.drawable.e_080, "[/e_080]", "e_080"));
        emojis.add(new ChatEmoji(R.drawable.e_081, "[/e_081]", "e_081"));
        emojis.add(new ChatEmoji(R.drawable.e_082, "[/e_082]", "e_082"));
        emojis.add(new ChatEmoji(R.drawable.e_083, "[/e_083]", "e_083"));
        emojis.add(new ChatEmoji(R.drawable.e_084, "[/e_084]", "e_084"));
        emojis.add(new ChatEmoji(R.drawable.e_085, "[/e_085]", "e_085"));
        emojis.add(new ChatEmoji(R.drawable.e_086, "[/e_086]", "e_086"));
        emojis.add(new ChatEmoji(R.drawable.e_087, "[/e_087]", "e_087"));
        emojis.add(new ChatEmoji(R.drawable.e_088, "[/e_088]", "e_088"));
        emojis.add(new ChatEmoji(R.drawable.e_089, "[/e_089]", "e_089"));
        emojis.add(new ChatEmoji(R.drawable.e_090, "[/e_090]", "e_090"));
        emojis.add(new ChatEmoji(R.drawable.e_091, "[/e_091]", "e_091"));
        emojis.add(new ChatEmoji(R.drawable.e_092, "[/e_092]", "e_092"));
        emojis.add(new ChatEmoji(R.drawable.e_093, "[/e_093]", "e_093"));
        emojis.add(new ChatEmoji(R.drawable.e_094, "[/e_094]", "e_094"));
        emojis.add(new ChatEmoji(R.drawable.e_095, "[/e_095]", "e_095"));
        emojis.add(new ChatEmoji(R.drawable.e_096, "[/e_096]", "e_096"));
        emojis.add(new ChatEmoji(R.drawable.e_097, "[/e_097]", "e_097"));
        emojis.add(new ChatEmoji(R.drawable.e_098, "[/e_098]", "e_098"));
        emojis.add(new ChatEmoji(R.drawable.e_099, "[/e_099]", "e_099"));
        emojis.add(new ChatEmoji(R.drawable.e_100, "[/e_100]", "e_100"));
        emojis.add(new ChatEmoji(R.drawable.e_101, "[/e_101]", "e_101"));
        return emojis;
    }

    /**
     * Builds the map from the current emojis field. If two entries had the same character, the
     * later one would overwrite the earlier.
     */
    private HashMap<String, String> getEmojiMap() {
        HashMap<String, String> data = new HashMap<>();
        for (int position = 0; position < emojis.size(); ++position) {
            ChatEmoji chatEmoji = emojis.get(position);
            data.put(chatEmoji.getCharacter(), chatEmoji.getFaceName());
        }

        return data;
    }
}
