/*
 * Prepares local pictures for sending and supplies the chat emoticon table. compressImage shrinks
 * a picture to a width taken from a dimension resource, then re-encodes it as JPEG at falling
 * quality into the hidden .pic folder. writeImage first reads only the picture's bounds, then
 * picks a sample size through computeSampleSize and computeInitialSampleSize so the decode stays
 * near one million pixels, turns it by its EXIF tag and writes it into the pic folder. Both
 * methods create their target through createFile and return the written path, or null on failure.
 * getChatEmojiList fills the shared emojis field and getEmojiMap reads it, so the list must be
 * built before the map is asked for.
 */
package com.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.veldelin.cus.xyketang.R;
import com.im.bean.ChatEmoji;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtils {
    /**
     * Shared by getChatEmojiList, which replaces it on every call, and getEmojiMap, which reads
     * it; it stays null until the list is first built.
     */
    private static ArrayList<ChatEmoji> emojis;

    //压缩图片
    public static String compressImage(Context context, String srcPath, int size){
        // The destination keeps the source's file name, cut from the last "/" onward so the slash
        // is included; a srcPath without "/" makes substring(-1) throw here, outside any try.
        String desPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/.pic" + srcPath.substring(srcPath.lastIndexOf("/"), srcPath.length());
        Bitmap bm = BitmapFactory.decodeFile(srcPath);
        // decodeFile gives null for a missing or undecodable file, and the method then returns
        // null.
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 设置想要的大小
        int newWidth = context.getResources().getDimensionPixelSize(R.dimen.dp650) / 2 * 3;//适合显示的宽度
        // Only wider images are scaled, with height following the same ratio: a 3000x4000 image
        // against a 1461 cap gets scale 0.487 and becomes 1461x1948, while narrower images keep
        // their size.
        if (width > newWidth) {
            double widthScale = (double) newWidth / width;//缩放比
            Bitmap scaled = Bitmap.createScaledBitmap(bm, newWidth, (int) (height * widthScale), true);
            // The original can be freed because width > newWidth means the scaled copy is a
            // separate bitmap.
            bm.recycle();
            bm = scaled;
        }
        if (bm != null){
            // createFile is true when the file already exists or was just made; otherwise nothing
            // is written and null is returned.
            if (createFile(desPath)) {
                ByteArrayOutputStream streamOut = null;
                try {
                    // Quality starts at 90 and drops by 10 per pass while the output exceeds size
                    // KB, but never goes below 60. With size 200 and outputs of 400, 300, 250 and
                    // 230 KB at 90, 80, 70 and 60, the loop stops at 60 and the 230 KB result is
                    // written anyway. KB uses integer division, so 1023 bytes count as 0.
                    int options = 90;
                    streamOut = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, options, streamOut);
                    while (streamOut.toByteArray().length / 1024 > size) { // 循环判断压缩后图片是否大于size kb,大于继续压缩
                        if (options <= 60) {
                            break;
                        }
                        streamOut.reset(); // 清空streamOut
                        options -= 10;// 每次都减少10
                        bm.compress(Bitmap.CompressFormat.JPEG, options, streamOut);// 这里压缩options%，把压缩后的数据存放到streamOut中
                    }

                    // Whatever the last quality pass produced is written in one call, replacing
                    // any earlier contents of the file.
                    FileOutputStream fos = new FileOutputStream(desPath);
                    try {
                        fos.write(streamOut.toByteArray());
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    // Any failure while encoding or writing gives null, and the finally block
                    // below still runs.
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on both the success and failure paths, so bm is unusable after this
                    // block.
                    bm.recycle();
                    bm = null;
                    if (streamOut != null) {
                        try {
                            streamOut.flush();
                            streamOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // desPath is returned once the file is written; a failure returns null above.
                return desPath;
            }
            return null;
        }else {
            return null;
        }

    }


    //将指定路径的图片等比例压缩到指定大小写入指定文件
    public static String writeImage(String path, String fileName, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // computeSampleSize needs both.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        // A budget of 1,048,576 pixels; with -1 passed as minSideLength, only this budget decides
        // the sample size.
        int maxNumOfPixels = 1024 * 1024;

        // For a 4000x3000 photo: 12,000,000 / 1,048,576 ≈ 11.44, square root ≈ 3.38, rounded up to
        // 4, which is already a power of two, so the decode is 1000x750.
        opts.inSampleSize = FileUtils.computeSampleSize(opts, -1, maxNumOfPixels);
        Log.d("TAG", "options.inSampleSize:" + opts.inSampleSize);
        // Must be cleared, or the second decode would again return no bitmap.
        opts.inJustDecodeBounds = false;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            bitmap = rotateBitmap(bitmap, path);
            String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/pic/" + fileName;
            // Any earlier file of the same name is removed first so createFile makes a fresh one;
            // the delete result is not checked.
            deleteFile(str);
            if (createFile(str)) {
                FileOutputStream fos = new FileOutputStream(str);
                try {
                    // compress writes straight into the stream; flush runs only when encoding
                    // reports success, and close runs either way.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                        fos.flush();
                    }
                } finally {
                    fos.close();
                }
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the bitmap redrawn through a rotation matrix whose angle comes from the EXIF
     * orientation tag of path. Only the 90, 180 and 270 tags turn it; any other value, mirrored
     * ones included, gives 0 degrees. If the EXIF data cannot be read, the input bitmap comes back
     * unchanged.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("jxf", "orientation" + orientation);
            int degree = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Passing true filters pixels during resampling; a 90 or 270 turn swaps width and
            // height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 删除文件
     *
     * @param filePath
     * @return
     */
    private static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            // True only when the file existed and was removed; a missing file gives false.
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建新文件
     *
     * @param filePath 文件路径
     * @return true:创建成功
     */
    private static boolean createFile(String filePath) {
        try {
            File file = new File(filePath);
            // An existing file counts as success and is left as is, so a caller writing to it
            // overwrites the old contents.
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    // The mkdirs result is ignored; if the folder is still absent, createNewFile
                    // throws IOException and false is returned.
                    file.getParentFile().mkdirs();
                }
                return file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取图片缩放几倍的程度
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        // Small factors round up to a power of two, so 3 becomes 4 and 5 becomes 8; factors above
        // 8 round up to a multiple of 8, so 9 becomes 16 and 17 becomes 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;//相当于roundedSize *= 2
            }

        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 获取图片缩放几倍的程度
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // Sampling by n shrinks both sides by n, so lowerBound is the smallest whole n that brings
        // w*h/n² to maxNumOfPixels or below; -1 turns this limit off.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));

        // upperBound is the largest factor that still leaves both sides at least minSideLength
        // pixels; -1 makes it a fixed 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel budget wins.
        if (lowerBound > upperBound) {
            return lowerBound;
        }

        // With both limits set and compatible, upperBound is chosen; writeImage passes -1 for the
        // side, so it gets lowerBound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 获取表情集合
     *
     * @return
     */
    static List<ChatEmoji> getChatEmojiList() {
        // Each call builds a fresh list of 100 entries and stores that same list in emojis.
        // getEmojiMap therefore sees it, along with any later change a caller makes to the
        // returned list.
        emojis = new ArrayList<>();
        emojis.add(new ChatEmoji(R.drawable.f023, "[微笑]", "f023"));
        emojis.add(new ChatEmoji(R.drawable.f040, "[撇嘴]", "f040"));
        emojis.add(new ChatEmoji(R.drawable.f019, "[色]", "f019"));
        emojis.add(new ChatEmoji(R.drawable.f043, "[发呆]", "f043"));
        emojis.add(new ChatEmoji(R.drawable.f021, "[得意]", "f021"));
        emojis.add(new ChatEmoji(R.drawable.f009, "[流泪]", "f009"));
        emojis.add(new ChatEmoji(R.drawable.f020, "[害羞]", "f020"));
        emojis.add(new ChatEmoji(R.drawable.f106, "[闭嘴]", "f106"));
        emojis.add(new ChatEmoji(R.drawable.f035, "[睡觉]", "f035"));
        emojis.add(new ChatEmoji(R.drawable.f010, "[大哭]", "f010"));
        emojis.add(new ChatEmoji(R.drawable.f025, "[尴尬]", "f025"));
        emojis.add(new ChatEmoji(R.drawable.f024, "[发怒]", "f024"));
        emojis.add(new ChatEmoji(R.drawable.f001, "[调皮]", "f001"));
        emojis.add(new ChatEmoji(R.drawable.f000, "[呲牙]", "f000"));
        emojis.add(new ChatEmoji(R.drawable.f033, "[惊讶]", "f033"));
        emojis.add(new ChatEmoji(R.drawable.f032, "[难过]", "f032"));
        emojis.add(new ChatEmoji(R.drawable.f012, "[酷]", "f012"));
        emojis.add(new ChatEmoji(R.drawable.f027, "[冷汗]", "f027"));
        emojis.add(new ChatEmoji(R.drawable.f013, "[抓狂]", "f013"));
        emojis.add(new ChatEmoji(R.drawable.f022, "[吐]", "f022"));
        emojis.add(new ChatEmoji(R.drawable.f003, "[偷笑]", "f003"));
        emojis.add(new ChatEmoji(R.drawable.f018, "[可爱]", "f018"));
        emojis.add(new ChatEmoji(R.drawable.f030, "[白眼]", "f030"));
        emojis.add(new ChatEmoji(R.drawable.f031, "[傲慢]", "f031"));
        emojis.add(new ChatEmoji(R.drawable.f081, "[饥饿]", "f081"));
        emojis.add(new ChatEmoji(R.drawable.f082, "[困]", "f082"));
        emojis.add(new ChatEmoji(R.drawable.f026, "[惊恐]", "f026"));
        emojis.add(new ChatEmoji(R.drawable.f002, "[流汗]", "f002"));
        emojis.add(new ChatEmoji(R.drawable.f037, "[憨笑]", "f037"));
        emojis.add(new ChatEmoji(R.drawable.f050, "[大兵]", "f050"));
        emojis.add(new ChatEmoji(R.drawable.f042, "[奋斗]", "f042"));
        emojis.add(new ChatEmoji(R.drawable.f083, "[咒骂]", "f083"));
        emojis.add(new ChatEmoji(R.drawable.f034, "[疑问]", "f034"));
        emojis.add(new ChatEmoji(R.drawable.f011, "[嘘]", "f011"));
        emojis.add(new ChatEmoji(R.drawable.f049, "[晕]", "f049"));
        emojis.add(new ChatEmoji(R.drawable.f084, "[折磨]", "f084"));
        emojis.add(new ChatEmoji(R.drawable.f039, "[衰]", "f039"));
        emojis.add(new ChatEmoji(R.drawable.f078, "[骷髅]", "f078"));
        emojis.add(new ChatEmoji(R.drawable.f005, "[敲打]", "f005"));
        emojis.add(new ChatEmoji(R.drawable.f004, "[再见]", "f004"));
        emojis.add(new ChatEmoji(R.drawable.f006, "[擦汗]", "f006"));
        emojis.add(new ChatEmoji(R.drawable.f085, "[抠鼻]", "f085"));
        emojis.add(new ChatEmoji(R.drawable.f086, "[鼓掌]", "f086"));
        emojis.add(new ChatEmoji(R.drawable.f087, "[糗大了]", "f087"));
        emojis.add(new ChatEmoji(R.drawable.f046, "[坏笑]", "f046"));
        emojis.add(new ChatEmoji(R.drawable.f088, "[左哼哼]", "f088"));
        emojis.add(new ChatEmoji(R.drawable.f044, "[右哼哼]", "f044"));
        emojis.add(new ChatEmoji(R.drawable.f089, "[哈欠]", "f089"));
        emojis.add(new ChatEmoji(R.drawable.f048, "[鄙视]", "f048"));
        emojis.add(new ChatEmoji(R.drawable.f014, "[委屈]", "f014"));
        emojis.add(new ChatEmoji(R.drawable.f090, "[快哭了]", "f090"));
        emojis.add(new ChatEmoji(R.drawable.f041, "[阴险]", "f041"));
        emojis.add(new ChatEmoji(R.drawable.f036, "[么么哒]", "f036"));
        emojis.add(new ChatEmoji(R.drawable.f091, "[吓]", "f091"));
        emojis.add(new ChatEmoji(R.drawable.f051, "[可怜]", "f051"));
        emojis.add(new ChatEmoji(R.drawable.f017, "[菜刀]", "f017"));
        emojis.add(new ChatEmoji(R.drawable.f060, "[西瓜]", "f060"));
        emojis.add(new ChatEmoji(R.drawable.f061, "[啤酒]", "f061"));
        emojis.add(new ChatEmoji(R.drawable.f092, "[篮球]", "f092"));
        emojis.add(new ChatEmoji(R.drawable.f093, "[乒乓球]", "f093"));
        emojis.add(new ChatEmoji(R.drawable.f066, "[咖啡]", "f066"));
        emojis.add(new ChatEmoji(R.drawable.f058, "[米饭]", "f058"));
        emojis.add(new ChatEmoji(R.drawable.f007, "[猪头]", "f007"));
        emojis.add(new ChatEmoji(R.drawable.f008, "[玫瑰]", "f008"));
        emojis.add(new ChatEmoji(R.drawable.f057, "[凋谢]", "f057"));
        emojis.add(new ChatEmoji(R.drawable.f029, "[示爱]", "f029"));
        emojis.add(new ChatEmoji(R.drawable.f028, "[爱心]", "f028"));
        emojis.add(new ChatEmoji(R.drawable.f074, "[心碎]", "f074"));
        emojis.add(new ChatEmoji(R.drawable.f059, "[蛋糕]", "f059"));
        emojis.add(new ChatEmoji(R.drawable.f080, "[闪电]", "f080"));
        emojis.add(new ChatEmoji(R.drawable.f016, "[炸弹]", "f016"));
        emojis.add(new ChatEmoji(R.drawable.f070, "[刀]", "f070"));
        emojis.add(new ChatEmoji(R.drawable.f077, "[足球]", "f077"));
        emojis.add(new ChatEmoji(R.drawable.f062, "[瓢虫]", "f062"));
        emojis.add(new ChatEmoji(R.drawable.f015, "[便便]", "f015"));
        emojis.add(new ChatEmoji(R.drawable.f068, "[月亮]", "f068"));
        emojis.add(new ChatEmoji(R.drawable.f075, "[太阳]", "f075"));
        emojis.add(new ChatEmoji(R.drawable.f076, "[礼物]", "f076"));
        emojis.add(new ChatEmoji(R.drawable.f045, "[拥抱]", "f045"));
        emojis.add(new ChatEmoji(R.drawable.f052, "[强]", "f052"));
        emojis.add(new ChatEmoji(R.drawable.f053, "[弱]", "f053"));
        emojis.add(new ChatEmoji(R.drawable.f054, "[握手]", "f054"));
        emojis.add(new ChatEmoji(R.drawable.f055, "[胜利]", "f055"));
        emojis.add(new ChatEmoji(R.drawable.f056, "[抱拳]", "f056"));
        emojis.add(new ChatEmoji(R.drawable.f063, "[勾引]", "f063"));
        emojis.add(new ChatEmoji(R.drawable.f073, "[拳头]", "f073"));
        emojis.add(new ChatEmoji(R.drawable.f072, "[差劲]", "f072"));
        emojis.add(new ChatEmoji(R.drawable.f065, "[爱你]", "f065"));
        emojis.add(new ChatEmoji(R.drawable.f094, "[NO]", "f094"));
        emojis.add(new ChatEmoji(R.drawable.f064, "[OK]", "f064"));
        emojis.add(new ChatEmoji(R.drawable.f038, "[爱情]", "f038"));
        emojis.add(new ChatEmoji(R.drawable.f047, "[飞吻]", "f047"));
        emojis.add(new ChatEmoji(R.drawable.f095, "[跳跳]", "f095"));
        emojis.add(new ChatEmoji(R.drawable.f071, "[发抖]", "f071"));
        emojis.add(new ChatEmoji(R.drawable.f096, "[怄火]", "f096"));
        emojis.add(new ChatEmoji(R.drawable.f097, "[转圈]", "f097"));
        emojis.add(new ChatEmoji(R.drawable.f098, "[磕头]", "f098"));
        emojis.add(new ChatEmoji(R.drawable.f099, "[回头]", "f099"));
        emojis.add(new ChatEmoji(R.drawable.f079, "[挥手]", "f079"));
        emojis.add(new ChatEmoji(R.drawable.f101, "[激动]", "f101"));
        return emojis;
    }

    static HashMap<String, String> getEmojiMap() {
        HashMap<String, String> emojiMap = new HashMap<>();
        // Rebuilt from emojis on every call. emojis must already hold the list from
        // getChatEmojiList, or size() throws NullPointerException; a repeated getCharacter value
        // keeps the last entry's face name.
        for (int i = 0; i < emojis.size(); i++) {
            ChatEmoji emoji = emojis.get(i);
            emojiMap.put(emoji.getCharacter(), emoji.getFaceName());
        }
        return emojiMap;
    }
}
