/*
 * Turns emoticon codes in chat text into inline images and builds the pages of the emoticon
 * picker. getFileText must run first: it loads the code-to-drawable-name map and the emoticon list
 * once through FileUtils, then splits the list into pages. Until then the map is empty and no text
 * gets images. Both getExpressionString variants search text for bracketed codes and hand it to
 * the recursive dealExpression, which attaches one image span per known code. A single lazily
 * created instance holds all of this state.
 */
package com.im.utils;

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
import com.im.bean.ChatEmoji;
import com.im.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析工具
 */
public class FaceConversionUtil {
    private static FaceConversionUtil mFaceConversionUtil;

    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    /**
     * Pages for the picker, filled by ParseData.
     */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {

    }

    public static FaceConversionUtil getInstance() {
        // The instance is created on first use and then reused; clearList empties its lists but
        // not the map.
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    public SpannableString getExpressionString(Context context, String str) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        // Matches an opening bracket, one or more characters other than a closing bracket, and a
        // closing bracket. For example, "[ab]c]" yields "[ab]", and an empty "[]" does not match.
        String zhengze = "\\[[^\\]]+\\]";// 正则表达式，用来判断消息内是否有表情
        Pattern sinaPatten = Pattern.compile(zhengze,
                Pattern.CASE_INSENSITIVE);// 通过传入的正则表达式来生成一个pattern
        try {
            // Exceptions are logged, and the string is returned with whatever spans were added
            // before the failure.
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }
    public SpannableString getExpressionString(Context context,float size, String str,ArrayMap<Integer,Drawable> mDrawableCache) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        String zhengze = "\\[[^\\]]+\\]";// 正则表达式，用来判断消息内是否有表情
        Pattern sinaPatten = Pattern.compile(zhengze,
                Pattern.CASE_INSENSITIVE);// 通过传入的正则表达式来生成一个pattern
        try {
            // Unlike the variant above, any failure here returns an empty string instead of the
            // partly converted text.
            return dealExpression(context,size, spannableString, sinaPatten, 0,mDrawableCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString("");
    }

    /**
     * Returns null for empty text. Otherwise the image covers the whole of emoText as a
     * size-by-size square; size 15.6, for example, gives 15 pixels.
     */
    public SpannableString addFace(Context context,float size,int resourceId, String emoText) {
        if (TextUtils.isEmpty(emoText)) {
            return null;
        }
        Drawable dr =
                ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
        if (dr != null) {
            dr.setBounds(0, 0, (int) size, (int) size);
        }
        CenteredImageSpan span = new CenteredImageSpan(dr);
        SpannableString spannableString = new SpannableString(emoText);
        spannableString.setSpan(span, 0, emoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     *
     * @param context
     * @param spanableString
     * @param patten
     * @param start
     * @throws Exception
     */
    private void dealExpression(Context context,
                                SpannableString spanableString, Pattern patten, int start)
            throws Exception {
        // Each call scans from the start of the text and skips matches before start. It converts
        // the first usable match, recurses from that match's end, then stops. For "[a]hi[b]" with
        // both codes known, the first call spans 0 to 3. The recursive call skips [a] and spans 5
        // to 8, and because 8 equals the length it goes no further.
        Matcher matcher = patten.matcher(spanableString);
        //替换表情后 更新content
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            // Unknown codes, and names with no drawable in this package (where getIdentifier
            // returns 0), are left as plain text and the search moves on.
            String face = emojiMap.get(key);
            if (TextUtils.isEmpty(face)) {
                continue;
            }
            int resId = context.getResources().getIdentifier(face, "drawable",
                    context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Drawable dr =
                    ResourcesCompat.getDrawable(context.getResources(), resId, null);
            if (dr != null) {
                // In this variant, images are always a square of the dp36 dimension.
                dr.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp36),
                        context.getResources().getDimensionPixelSize(R.dimen.dp36));
            }
            ImageSpan span = new ImageSpan(dr);
            int end = matcher.start() + key.length();
            spanableString.setSpan(span, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spanableString.length()) { // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, spanableString, patten, end);
            }
            break;
        }
    }
    private SpannableString dealExpression(Context context, float size, SpannableString spanableString, Pattern patten, int start, ArrayMap<Integer,Drawable> mDrawableCache)
            throws Exception {
        Matcher matcher = patten.matcher(spanableString);
        //替换表情后 更新content
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            String face = emojiMap.get(key);
            if (TextUtils.isEmpty(face)) {
                continue;
            }
            int resId = context.getResources().getIdentifier(face, "drawable",
                    context.getPackageName());
            if (resId == 0) {
                continue;
            }
            // With a cache, a drawable is loaded and sized once per resource id and then shared by
            // every span that uses it, keeping its first bounds even if later calls pass another
            // size. Without a cache, each match loads its own drawable.
            Drawable dr = null;
            if(mDrawableCache == null) {
                dr = ResourcesCompat.getDrawable(context.getResources(), resId, null);
                if (dr != null) {
                    // The image is 1.3 times the given size, truncated: size 15 gives 19.5, so the
                    // image is 19 pixels.
                    int imageSize = (int) (size * 1.3);
                    dr.setBounds(0, 0, imageSize, imageSize);
                }
            }else{
                if(mDrawableCache.containsKey(resId)){
                    dr = mDrawableCache.get(resId);
                }else{
                    dr = ResourcesCompat.getDrawable(context.getResources(), resId, null);
                    if (dr != null) {
                        int imageSize = (int) (size * 1.3);
                        dr.setBounds(0, 0, imageSize, imageSize);
                    }
                    mDrawableCache.put(resId,dr);
                }
            }
            ImageSpan span = new ImageSpan(dr);
            int end = matcher.start() + key.length();
            spanableString.setSpan(span, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spanableString.length()) { // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, size, spanableString, patten, end,mDrawableCache);
            }
            break;
        }
        return spanableString;
    }

    /**
     * 显示的表情映射设置
     */
    public void getFileText() {
        ParseData();
    }

    /**
     * 解析字符
     */
    private void ParseData() {
        try {
            // Runs only once, since a non-empty list means the data is already loaded; clearList
            // is what allows a reload.
            if (emojis.size() > 0) {
                return;
            }
            emojis = FileUtils.getChatEmojiList();
            emojiMap = FileUtils.getEmojiMap();
            int pageCount;
            // Page count is emojis.size() divided by 20, rounded up: 40 entries give 2 pages, 41
            // give 3.
            if (emojis.size() % 20 > 0) {
                pageCount = emojis.size() / 20 + 1;
            } else {
                pageCount = emojis.size() / 20;
            }
            // For example, 45 emoticons give 3 pages. Pages 0 and 1 each hold 20 emoticons plus a
            // delete entry, and page 2 holds 5 emoticons plus 15 empty entries.
            if(emojiLists.isEmpty()) {
                for (int i = 0; i < pageCount; i++) {
                    emojiLists.add(getData(i));
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the lists keep whatever was loaded before it.
            e.printStackTrace();
        }

    }

    /**
     * 从特定位置获取一定数据
     *
     * @param page
     * @return
     */
    private List<ChatEmoji> getData(int page) {

        int start = page * 20;
        int end = start + 20;
        if (end > emojis.size()) {
            end = emojis.size();
        }

        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(start, end));

        // A short page is padded with empty ChatEmoji objects up to 20 and gets no delete entry.
        if (list.size() < 20) {
            for (int i = list.size(); i < 20; i++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        } else if (list.size() == 20) {
            // 满页时末尾追加删除按钮
            ChatEmoji object = new ChatEmoji();
            object.setId(R.drawable.face_del_ico_dafeult);
            list.add(object);
        }
        return list;
    }

    /**
     * Clearing emojis lets the next getFileText reload the data and rebuild the pages; emojiMap is
     * kept.
     */
    public void clearList() {
        emojiLists.clear();
        emojis.clear();
    }
}
