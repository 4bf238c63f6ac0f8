/*
 * Turns whiteboard JSON messages into History records and reads the object id out of delete
 * messages. parHistory switches on "stype" and either builds a pen record itself or hands stroke
 * and PPT messages to getHistory, which scales each point from the sender's canvas size (geo_w,
 * geo_h) to the target size. Errors are absorbed: parHistory returns null and parseDeleteObj
 * returns 0, each after logging.
 */
package com.veldelin.live;

import com.veldelin.simpleness.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Returns null when stype is missing or unknown, or when any required field is missing or
     * malformed.
     */
    public static History parHistory(int targetHeight, int targetWidth, JSONObject jsonObject) {
        History history = null;
        int allType = jsonObject.optInt("stype", -1);  // 类型

        if (allType == -1) {
            return null;
        }
        try {
            // An stype other than the three TYPE codes matches no case, so history stays null and
            // null is returned.
            switch (allType) {
                case History.TYPE_PEN:
                    int id = jsonObject.getInt("pen_id");
                    int color = jsonObject.getInt("pen_color");
                    int penWidth = jsonObject.getInt("pen_linewidth");
                    long srcId = jsonObject.getLong("src");
                    Pen pen = new Pen(color, penWidth, srcId);
                    history = new History(id , pen);
                    break;
                case History.TYPE_WB:
                    history = getHistory(false, jsonObject, targetHeight, targetWidth);
                    break;
                case History.TYPE_PPT:
                    history = getHistory(true, jsonObject, targetHeight, targetWidth);
                    break;
            }
            // Every kind needs a "src" field; if it is missing getLong throws and the whole record
            // is discarded as null.
            if (null != history) {
                history.setSrcId(jsonObject.getLong("src"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("parHistory", "json格式错误！！！");
            history = null;
        }
        return history;
    }

    private static History getHistory(boolean isPpt, JSONObject jsonObject, int targetHeight,
                                      int targetWidth) throws JSONException {
        History history = null;
        JSONArray jsonArray;

        // Scale is target size over source canvas size, computed in float; e.g. targetWidth 1080
        // over geo_w 540 gives scaleW 2.0. A zero geo value gives infinity rather than an
        // exception.
        float scaleH = (float) targetHeight * 1.0f / jsonObject.getInt("geo_h");
        float scaleW = (float) targetWidth * 1.0f / jsonObject.getInt("geo_w");
        int id = jsonObject.getInt("obj_id");
        int pageIndex = jsonObject.getInt("page_id");
        jsonArray = jsonObject.getJSONArray("points");

        if (jsonArray != null) {
            List<Point> pointList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Point p = new Point();
                // Each point is scaled and truncated to int, so with scaleW 2.0 an x of 101
                // becomes 202, and with scaleW 0.75 it becomes 75.
                p.x = (int) (jsonArray.getJSONObject(i).getInt("x") * scaleW);
                p.y = (int) (jsonArray.getJSONObject(i).getInt("y") * scaleH);
                pointList.add(p);
            }
            // PPT strokes also need doc_idx, stored as the pptId; whiteboard strokes keep pptId 0.
            if (isPpt) {
                history = new History(id, jsonObject.getLong("doc_idx"), pageIndex, new HistoryPath(pointList));
            } else {
                history = new History(id, pageIndex, new HistoryPath(pointList));
            }
        }
        return history;
    }

    public static int parseDeleteObj(String content) {
        // 0 is returned when content is not JSON or lacks an integer obj_id, so a caller cannot
        // tell that from a real id of 0.
        int deleteItemId = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            deleteItemId = jsonObject.getInt("obj_id");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e("parseDeleteObj", "json格式错误！！！-->content = " + content);
        }
        return deleteItemId;
    }
}
