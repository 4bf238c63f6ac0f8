/*
 * Turns one server payload, named by the protocol code what and given as JSON text, into zero or
 * more android.os.Message objects posted to the caller's Handler, in a fixed order for each code.
 * process parses the text once, switches on the code and builds each message inline or through
 * private helpers that add chat lines, gift lines, user-count deltas and mic or text notices.
 * Nothing is kept between calls: the previous room, mic and text states and the sign-off map
 * arrive as arguments, so the caller must supply them. Any exception is caught and logged inside
 * process, so none reaches the caller.
 */
package com.veldelin.live;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.simpleness.entity.Gift;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields: every input arrives through process's arguments and every output leaves as a
 * Handler message, so calls share no state.
 */
class ProcessProtocolData {

    /**
     * The three *Old values are the last known states; they are compared so that mic, text and
     * room state messages go out only on a change. signOffTimes maps user id to last sign-off time in ms
     * and may be null. targetHeight and targetWidth are only passed on to JsonParser.parHistory.
     */
    public static void process(int what, String data, Handler handler, int rStateOld, int rEnableAudioTimeOld,
                               int rEnableTextChatOld, SparseArray<Long> signOffTimes, int targetHeight, int targetWidth) {
        // A JSONException from any getInt, getLong, getString or getJSONObject on a missing key
        // jumps to the catch; messages already sent for this payload stay sent and the remaining
        // ones are skipped.
        try {
            JSONObject jsonObject;
            // The whole text is parsed before the switch, so even codes that read no fields, such
            // as -1 or KICKOFF, need data to be a valid JSON object or nothing is sent.
            jsonObject = new JSONObject(data);
            android.os.Message msg;
            // There is no default branch: a code not listed here is parsed and then ignored
            // without any message.
            switch (what) {
                case LiveProtocol.Teaching.SERVER_LIST://子房间信息
                    msg = android.os.Message.obtain();
                    // Only the ret field is forwarded, as arg1; nothing else in the server list
                    // payload is read.
                    msg.arg1 = jsonObject.getInt("ret");
                    msg.what = LiveProtocol.Teaching.SERVER_LIST;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.JOIN_ROOM://进入房间
                    int ret = jsonObject.getInt("ret");
                    msg = android.os.Message.obtain();
                    msg.arg1 = ret;
                    msg.what = LiveProtocol.Teaching.JOIN_ROOM;
                    handler.sendMessage(msg);
                    // The JOIN_ROOM result is always sent first; details follow only when ret is 1.
                    if (ret == 1) {//0表示失败
                        // role is read only after the JOIN_ROOM result has been sent, so a missing
                        // role aborts the details but not the result.
                        int myRole = jsonObject.getInt("role");
                        // Only student roles get the room snapshot; every other role gets just
                        // ERROR_TEACHER_SIGN_IN.
                        if (LiveProtocol.isStudent(myRole)) {
                            // roombasicinfo is fetched before any detail message, so if it is
                            // missing the student gets only the JOIN_ROOM result; a missing
                            // countdown later, by contrast, leaves PRESENT_STATUS and
                            // ROOM_STATE_CHANGE already sent.
                            JSONObject roomInfoObject = jsonObject.getJSONObject("roombasicinfo");
                            msg = android.os.Message.obtain();
                            msg.what = LiveProtocol.Teaching.PRESENT_STATUS;
                            // Reuses what PRESENT_STATUS, the same code as the roll-call reply case, with the
                            // "present" object as obj.
                            msg.obj = jsonObject.getJSONObject("present");
                            handler.sendMessage(msg);

                            // Here ROOM_STATE_CHANGE goes out whatever rStateOld holds, unlike the
                            // ROOM_STATE_CHANGE case below, which sends it only on a change.
                            int roomState = roomInfoObject.getInt("state");
                            msg = android.os.Message.obtain();
                            msg.what = LiveProtocol.Teaching.ROOM_STATE_CHANGE;
                            msg.arg1 = roomState;
                            handler.sendMessage(msg);

                            long resttime = jsonObject.getLong("countdown");
                            msg = android.os.Message.obtain();
                            msg.what = LiveProtocol.Teaching.APPLY_CONF_DELAY;
                            // arg1 stays 0 here, while case APPLY_CONF_DELAY sets it to 1; that is the only
                            // difference between the two countdown sources.
                            msg.obj = resttime;
                            handler.sendMessage(msg);

                            //在线总人数
                            int onlineAudience = roomInfoObject.getInt("num");
                            msg = android.os.Message.obtain();
                            // In UPDATE_USER_COUNT, arg1 holds the absolute online count. userCountNotify
                            // reuses UPDATE_USER_COUNT with arg2 = -1 and a user id in obj.
                            msg.what = LiveProtocol.Custom.UPDATE_USER_COUNT;
                            msg.arg1 = onlineAudience;
                            handler.sendMessage(msg);
                            //视频房间状态
                            if (roomInfoObject.getInt("avroom_created") == 1) {
                                msg = android.os.Message.obtain();
                                msg.what = LiveProtocol.Custom.AVROOM_CREATE;
                                handler.sendMessage(msg);
                            }
                            //主播是否允许发言
                            int enableAudio = roomInfoObject.getInt("enable_mic");
                            int enableText = roomInfoObject.getInt("enable_text");
                            // On a difference only the state message is sent here, with no system
                            // chat line; for example old mic 1 and enable_mic 0 sends
                            // MIC_STATE_CHANGE with arg1 0, and equal values send nothing.
                            if (enableAudio != rEnableAudioTimeOld) {
                                msg = android.os.Message.obtain();
                                msg.what = LiveProtocol.Custom.MIC_STATE_CHANGE;
                                msg.arg1 = enableAudio;
                                handler.sendMessage(msg);
                            }
                            if (enableText != rEnableTextChatOld) {
                                msg = android.os.Message.obtain();
                                msg.what = LiveProtocol.Custom.TEXT_STATE_CHANGE;
                                msg.arg1 = enableText;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(LiveProtocol.Custom.ERROR_TEACHER_SIGN_IN);
                        }
                    }
                    break;
                case LiveProtocol.Teaching.QUERY_ROOM_USERS://房间用户列表
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    // An empty users array sends no QUERY_ROOM_USERS message at all rather than an
                    // empty list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<LiveMember> members = new ArrayList<LiveMember>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LiveMember member = new LiveMember();
                            JSONObject object = jsonArray.getJSONObject(i);
                            member.setId(object.getInt("id"));
                            member.setRole(object.getInt("role"));
                            // Each back-admin entry sends a UPDATE_USER_COUNT decrement with obj 0, and these
                            // go out before the QUERY_ROOM_USERS list.
                            if(LiveProtocol.isBackAdmin(object.getInt("role"))){
                                userCountNotify(handler, false, 0);
                            }
                            member.setUsername(object.getString("name"));
                            member.setScreenName(object.getString("screenname"));
                            // Back-admin entries are still put in the list; only the count is
                            // adjusted for them.
                            members.add(member);
                        }
                        msg = android.os.Message.obtain();
                        msg.obj = members;
                        msg.what = LiveProtocol.Teaching.QUERY_ROOM_USERS;
                        handler.sendMessage(msg);
                    }
                    break;
                case LiveProtocol.Person.ROOM_USER_SIGN_IN://新成员入会
                    // The member is built from the id and name keys here, while ROOM_USER_SIGN_OFF
                    // and ROLE_CHANGE read userid and username instead.
                    int role = jsonObject.getInt("role");
                    int userId = jsonObject.getInt("id");

                    LiveMember liveMember = new LiveMember();
                    liveMember.setId(userId);
                    liveMember.setRole(role);
                    liveMember.setUsername(jsonObject.getString("name"));
                    liveMember.setScreenName(jsonObject.getString("screenname"));

                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Person.ROOM_USER_SIGN_IN;
                    msg.obj = liveMember;
                    // ROOM_USER_SIGN_IN is sent before onlinenum and gender are read, so a payload
                    // lacking them still delivers the member.
                    handler.sendMessage(msg);
                    // Role BACK_ADMIN still produces ROOM_USER_SIGN_IN, but no count update and no join notice.
                    if (role == LiveProtocol.RoleType.BACK_ADMIN) {
                        return;
                    }
                    //更新在线用户数
                    int audienceNum = jsonObject.getInt("onlinenum");
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Custom.UPDATE_USER_COUNT;
                    msg.arg1 = audienceNum;
                    handler.sendMessage(msg);
                    // A rejoin within 60 * 1000 ms of the stored sign-off is not announced. For
                    // example, a sign-off at t and now t + 45000 is silent, while t + 60000 is
                    // announced. A missing or 0 entry is always announced. This method only reads
                    // the map.
                    if (signOffTimes != null && signOffTimes.get(userId, 0l) > 0
                            && System.currentTimeMillis() - signOffTimes.get(userId, 0l) < 60 * 1000) {
                        // 一分钟内重复入会，不再提示
                    } else {
                        // The notice names the member by screen name, falling back to username
                        // when it is null or empty; for example screenname "" and name "user1"
                        // puts "user1" before the join text. It is sent with role 0 like the mic
                        // and text notices, and a missing gender drops the notice after the count
                        // has already gone out.
                        structureMessageAndSend(handler, "系统消息", (TextUtils.isEmpty(liveMember.getScreenName()) ? liveMember.getUsername() : liveMember.getScreenName()) + "已进入课堂", jsonObject.getString("name"), userId, jsonObject.getInt("gender"), 0);
                    }
                    break;
                case LiveProtocol.Person.ROOM_USER_SIGN_OFF://成员离开
                    // Sends two messages in order: ROOM_USER_SIGN_OFF with the id in arg1, then a
                    // UPDATE_USER_COUNT decrement carrying the same id as obj. The signOffTimes
                    // map is not written here.
                    userId = jsonObject.getInt("userid");
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Person.ROOM_USER_SIGN_OFF;
                    msg.arg1 = userId;
                    handler.sendMessage(msg);
                    userCountNotify(handler,false,jsonObject.getInt("userid"));
                    break;
                case LiveProtocol.Chat.ROOM_TXT:// 公共信息
                case LiveProtocol.Chat.ROOM_GRP_TXT://广播消息
                    // The checks run in the order student, teacher, presenter, so a role passing
                    // more than one test takes the first match; the initial 3 is overwritten by
                    // every branch that continues, and any other role drops the line.
                    int rRole = jsonObject.getInt("role");
                    int roleType = 3;
                    if (LiveProtocol.isStudent(rRole)) {
                        roleType = 3;
                    } else if (LiveProtocol.isTeacher(rRole)) {
                        roleType = 1;
                    } else if (LiveProtocol.isPresenter(rRole)) {
                        roleType = 2;
                    } else {
                        return;
                    }
                    // Both ROOM_TXT and ROOM_GRP_TXT end up as the same ROOM_TXT chat message,
                    // with the sender's screenname as display name and srcuser as its id.
                    structureMessageAndSend(handler, jsonObject.getString("screenname"), jsonObject.getString("txt"), jsonObject.getString("username"), jsonObject.getInt("srcuser"), jsonObject.getInt("gender"), roleType);
                    break;
                case LiveProtocol.Person.ROLE_CHANGE://角色改变
                    // ROLE_CHANGE forwards the full member with its new role; nothing else, such
                    // as the user count, is sent.
                    LiveMember member = new LiveMember();
                    member.setId(jsonObject.getInt("userid"));
                    member.setRole(jsonObject.getInt("role"));
                    member.setUsername(jsonObject.getString("username"));
                    member.setScreenName(jsonObject.getString("screenname"));
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Person.ROLE_CHANGE;
                    msg.obj = member;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.ROOM_STATE_CHANGE://房间状态
                    //视频房间状态
                    if (jsonObject.getInt("avroom_created") == 1) {
                        msg = android.os.Message.obtain();
                        msg.what = LiveProtocol.Custom.AVROOM_CREATE;
                        handler.sendMessage(msg);
                    }
                    int roomState = jsonObject.getInt("roomstate");
                    // A room-state change wins: when roomstate differs from rStateOld, enable_mic
                    // and enable_text are not even read. For example old 1 and new 2 sends only
                    // ROOM_STATE_CHANGE with arg1 2, even if the mic flag also changed.
                    if (roomState != rStateOld) {
                        msg = android.os.Message.obtain();
                        msg.what = LiveProtocol.Teaching.ROOM_STATE_CHANGE;
                        msg.arg1 = roomState;
                        handler.sendMessage(msg);
                    } else {
                        int enableAudio = jsonObject.getInt("enable_mic");
                        int enableText = jsonObject.getInt("enable_text");
                        // Mic is checked before text and at most one is reported per payload: old
                        // mic 0 and text 0 with new values 1 and 1 yields only the mic notice.
                        if (enableAudio != rEnableAudioTimeOld) {
                            //系统提示消息
                            structureMicTextStateChangeMessageAndSend(handler, true, enableAudio);
                        } else if (enableText != rEnableTextChatOld) {
                            structureMicTextStateChangeMessageAndSend(handler, false, enableText);
                        }
                    }
                    break;
                case LiveProtocol.Teaching.COUNTDOWN_NOTIFY://发起签到
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Teaching.COUNTDOWN_NOTIFY;
                    // resttime goes in obj as a Long and arg1 is 1, the same layout as
                    // APPLY_CONF_DELAY.
                    msg.obj = jsonObject.getLong("resttime");
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Person.SAME_NAME_KICKOFF://签到成功
                    // No payload fields are read; the code alone is forwarded.
                    handler.sendEmptyMessage(LiveProtocol.Person.SAME_NAME_KICKOFF);
                    break;
                case LiveProtocol.Teaching.NOTATION_DATA://课件文档操作
                    // optInt returns -1 for a missing act or stype, and either one missing sends
                    // nothing.
                    int act = jsonObject.optInt("act", -1);
                    int stype = jsonObject.optInt("stype", -1);
                    History history;
                    if (stype != -1 && act != -1) {
                        msg = android.os.Message.obtain();
                        // stype 1 takes this branch whatever act is, so stype 1 with act 3 is
                        // parsed as a history item, not a page turn. what is the bare number 1, 2
                        // or 3 of the branch taken, not a LiveProtocol code, and the obtained
                        // message is only sent when its branch succeeds.
                        if (stype == 1 || act == 1) {
                            history = JsonParser.parHistory(targetHeight, targetWidth, jsonObject);
                            if (history != null) {
                                msg.what = 1;
                                msg.obj = history;
                                handler.sendMessage(msg);
                            }
                        } else if (act == 2) {
                            // parseDeleteObj reads the raw data string again rather than
                            // jsonObject; an id of 0 or below sends nothing.
                            int id = JsonParser.parseDeleteObj(data);
                            if (id > 0) {
                                msg.what = 2;
                                msg.arg1 = id;
                                handler.sendMessage(msg);
                            }
                        } else if (act == 3) {
                            int pageIndex = jsonObject.getInt("page_id");
                            history = new History(0, pageIndex, null);
                            history.setPageId(pageIndex);
                            // With stype 3 the page is tied to a PPT document whose index comes
                            // from doc_idx; any other stype leaves isPPT unset.
                            if (stype == 3) {//ppt显示进行到页数
                                long pptId = jsonObject.getLong("doc_idx");
                                history.setIsPPT(true);
                                history.setPPTId(pptId);
                            }
                            msg.obj = history;
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }
                    break;
                case LiveProtocol.Teaching.QUERY_NOTATION_DATA://获取历史白板
                    // getJSONArray throws when objs is missing, so the whole reply is then dropped
                    // through the catch.
                    JSONArray objs = jsonObject.getJSONArray("objs");
                    if (null != objs) {
                        List<History> historyList = new ArrayList<History>();
                        for (int i = 0; i < objs.length(); i++) {
                            // Each result is added even when parHistory returns null, so the list
                            // keeps one slot per objs entry and may hold nulls.
                            history = JsonParser.parHistory(targetHeight, targetWidth, objs.getJSONObject(i));
                            historyList.add(history);
                        }
                        msg = android.os.Message.obtain();
                        msg.what = LiveProtocol.Teaching.QUERY_NOTATION_DATA;
                        // An empty objs array still sends QUERY_NOTATION_DATA, with obj left null.
                        if (historyList.size() > 0) {
                            msg.obj = historyList;
                        }
                        handler.sendMessage(msg);
                    }
                    break;
                case LiveProtocol.Teaching.CHANGE_WB://是否允许学生使用粉笔
                    int pos = jsonObject.getInt("pos");
                    // Only pos 1 is acted on; any other pos returns without a message or a log
                    // line.
                    if (pos != 1) {
                        return;
                    }
                    msg = android.os.Message.obtain();
                    msg.arg1 = jsonObject.getInt("enable");
                    msg.arg2 = jsonObject.getInt("page");
                    msg.what = LiveProtocol.Teaching.CHANGE_WB;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.CHANGE_PPT://是否允许学生右移或左移ppt
                    // Same pos rule as CHANGE_WB. docindex goes in obj as a Long.
                    pos = jsonObject.getInt("pos");
                    if (pos != 1) {
                        return;
                    }
                    msg = android.os.Message.obtain();
                    msg.arg1 = jsonObject.getInt("enable");
                    msg.arg2 = jsonObject.getInt("page");
                    msg.obj = jsonObject.getLong("docindex");
                    msg.what = LiveProtocol.Teaching.CHANGE_PPT;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.CHANGE_CAMERA://许可语音发言
                    // CHANGE_CAMERA, CHANGE_SCREEN_SHARE and CHANGE_MEDIA_FILE all map to VIDEO_STATE_CHANGE. arg1 tells them apart (0 voice, 2 text, 1
                    // for CHANGE_MEDIA_FILE) and arg2 is enable. obj is pos with a default of 2, and CHANGE_SCREEN_SHARE sets no
                    // obj.
                    msg = android.os.Message.obtain();
                    msg.arg1 = 0;
                    msg.arg2 = jsonObject.getInt("enable");
                    msg.obj = jsonObject.optInt("pos", 2);
                    msg.what = LiveProtocol.Custom.VIDEO_STATE_CHANGE;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.CHANGE_SCREEN_SHARE://许可文字讨论
                    msg = android.os.Message.obtain();
                    msg.arg1 = 2;
                    msg.arg2 = jsonObject.getInt("enable");
                    msg.what = LiveProtocol.Custom.VIDEO_STATE_CHANGE;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Person.KICKOFF:
                    handler.sendEmptyMessage(LiveProtocol.Person.KICKOFF);
                    break;
                case LiveProtocol.Teaching.NOTIFY_FILE_DOWNLOAD_READY:
                    msg = android.os.Message.obtain();
                    // The whole parsed JSONObject is handed on, so the receiver reads the download
                    // fields itself.
                    msg.obj = jsonObject;
                    msg.what = LiveProtocol.Teaching.NOTIFY_FILE_DOWNLOAD_READY;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.QUERY_FILE_DOWNLOAD_DATA:
                    JSONArray jsPPTObjs = jsonObject.getJSONArray("objs");
                    // An empty objs array returns with no DWN_PPT message.
                    if (jsPPTObjs == null || jsPPTObjs.length() <= 0) {
                        return;
                    }
                    // Files are keyed by id; a repeated id in objs replaces the earlier entry, so
                    // the map can hold fewer files than objs has entries.
                    LongSparseArray<PPTFile> files = new LongSparseArray<PPTFile>();
                    for (int i = 0; i < jsPPTObjs.length(); i++) {
                        JSONObject pptObject = jsPPTObjs.getJSONObject(i);
                        PPTFile pptFile = new PPTFile();
                        // id, size, name, md5 and owner_id are all required; one missing field in
                        // any entry drops the whole list.
                        pptFile.setId(pptObject.getLong("id"));
                        pptFile.setFileSize(pptObject.getLong("size"));
                        pptFile.setName(pptObject.getString("name"));
                        pptFile.setMd5(pptObject.getString("md5"));
                        pptFile.setOwnerId(pptObject.getString("owner_id"));
                        files.append(pptFile.getId(), pptFile);
                    }
                    msg = android.os.Message.obtain();
                    msg.obj = files;
                    // The reply is re-sent under the client-side code DWN_PPT, not
                    // QUERY_FILE_DOWNLOAD_DATA.
                    msg.what = LiveProtocol.Custom.DWN_PPT;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.PRESENT_STATUS://点名回复
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Teaching.PRESENT_STATUS;
                    // Here obj is the whole reply, so PRESENT_STATUS reaches the receiver in two
                    // shapes: this full object, or the present sub-object from JOIN_ROOM.
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.APPLY_CONF_DELAY://倒计时
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Teaching.APPLY_CONF_DELAY;
                    msg.obj = jsonObject.getLong("resttime");
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Teaching.DEL_PPT://ppt同步通知
                    long pptId = jsonObject.getLong("pptid");
                    msg = android.os.Message.obtain();
                    msg.obj = pptId;
                    msg.what = LiveProtocol.Teaching.DEL_PPT;
                    handler.sendMessage(msg);
                    break;
                case LiveProtocol.Chat.FORWARD_MSG://礼物
                    // Only gift subtype FORWARD_MSG_GIFT is shown.
                    if (jsonObject.getInt("subtype") != LiveProtocol.Chat.ForwardMsgType.FORWARD_MSG_GIFT) {
                        return;
                    }
                    // Only student (3) and presenter (1) senders are shown; unlike the chat cases
                    // there is no teacher branch, and a presenter maps to 1 rather than 2.
                    int senderRole = jsonObject.getInt("role");
                    int senderType = 3;
                    if (LiveProtocol.isStudent(senderRole)) {
                        senderType = 3;
                    } else if (LiveProtocol.isPresenter(senderRole)) {
                        senderType = 1;
                    } else {
                        return;
                    }
                    // msgText is empty because the gift line carries giftid and giftcount in its
                    // Gift instead of text.
                    structureGiftMessageAndSend(handler, jsonObject.getString("screenname"), "", jsonObject.getString("username"), jsonObject.getInt("srcuser"), jsonObject.getInt("gender"), jsonObject.getLong("giftid"), jsonObject.getLong("giftcount"), senderType);
                    break;
                case LiveProtocol.Teaching.QUERY_TENCENT_TLS:
                    int tlsRet = jsonObject.getInt("ret");
                    msg = android.os.Message.obtain();
                    msg.what = LiveProtocol.Teaching.QUERY_TENCENT_TLS;
                    msg.arg1 = tlsRet;
                    // obj carries a TencentSig only when ret > 0 and tls is non-empty. Otherwise
                    // QUERY_TENCENT_TLS goes out with obj null and ret in arg1.
                    if (tlsRet > 0) {
                        String sig = jsonObject.getString("tls");
                        if (!TextUtils.isEmpty(sig)) {
                            // tm is read only once the signature is non-empty, and a missing tm
                            // throws, so then no QUERY_TENCENT_TLS message is sent at all.
                            long tm = jsonObject.getLong("tm");
                            TencentSig tencentSig = new TencentSig();
                            tencentSig.setTimeStamp(tm);
                            tencentSig.setSig(sig);
                            msg.obj = tencentSig;
                        }
                    }
                    handler.sendMessage(msg);
                    break;
                case -1://子房间
                    // Reads no fields and maps straight to the NETWORK_ERROR code, the same code
                    // ERROR_VERSION forwards for that ret.
                    handler.sendEmptyMessage(LiveProtocol.JOIN_ROOM_ERROR.NETWORK_ERROR);
                    break;
                case LiveProtocol.Teaching.ERROR_VERSION:
                    // A missing ret counts as 0 and falls to UNKNOWN_ERROR. VERSION_UPDATE_ERROR, SERVICE_NOT_AVAILABLE and NETWORK_ERROR become
                    // the message code itself, so NETWORK_ERROR matches what case -1 sends.
                    int errorRet = jsonObject.optInt("ret", 0);
                    switch (errorRet) {
                        case LiveProtocol.JOIN_ROOM_ERROR.VERSION_UPDATE_ERROR:
                        case LiveProtocol.JOIN_ROOM_ERROR.SERVICE_NOT_AVAILABLE:
                        case LiveProtocol.JOIN_ROOM_ERROR.NETWORK_ERROR:
                            handler.sendEmptyMessage(errorRet);
                            break;
                        default:
                            msg = android.os.Message.obtain();
                            // The raw ret is kept in arg1 so the receiver can still tell which
                            // unlisted value arrived.
                            msg.what = LiveProtocol.JOIN_ROOM_ERROR.UNKNOWN_ERROR;
                            msg.arg1 = errorRet;
                            handler.sendMessage(msg);
                            break;
                    }
                    break;
                case LiveProtocol.Teaching.CHANGE_MEDIA_FILE:
                    msg = android.os.Message.obtain();
                    msg.arg1 = 1;
                    msg.arg2 = jsonObject.getInt("enable");
                    msg.obj = jsonObject.optInt("pos", 2);
                    msg.what = LiveProtocol.Custom.VIDEO_STATE_CHANGE;
                    handler.sendMessage(msg);
                    break;
            }
        } catch (Exception e) {
            // The log line carries the code and the full raw payload text, and the stack trace
            // goes to standard error.
            e.printStackTrace();
            Log.e("ProcessProtocolData", "type = " + what + ",content = " + data);
        }
    }

    /**
     * Every call in this class passes isAdd false, so obj always holds the user id (0 for
     * back-admin entries) and arg2 is -1; arg1 stays 0 from obtain, which sets this delta form
     * apart from the absolute-count form.
     */
    private static void userCountNotify(Handler handler, boolean isAdd, int userId) {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = LiveProtocol.Custom.UPDATE_USER_COUNT;
        if (!isAdd) {
            msg.obj = userId;
        }
        msg.arg2 = isAdd ? 1 : -1;
        handler.sendMessage(msg);
    }

    /**
     * Sends the MIC_STATE_CHANGE/TEXT_STATE_CHANGE state first, then a system chat line. A stateValue of 1 reads as
     * allowed; any other value reads as forbidden.
     */
    private static void structureMicTextStateChangeMessageAndSend(Handler handler, boolean isMic, int stateValue) {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = isMic ? LiveProtocol.Custom.MIC_STATE_CHANGE : LiveProtocol.Custom.TEXT_STATE_CHANGE;
        msg.arg1 = stateValue;
        handler.sendMessage(msg);
        String text;
        if (isMic) {
            text = "老师已" + (stateValue == 1 ? "允许" : "禁止") + "学生发言";
        } else {
            text = "老师已" + (stateValue == 1 ? "允许" : "禁止") + "文字讨论";
        }
        ProcessProtocolData.structureMessageAndSend(handler, "系统消息", text, "system", 0, 1, 0);
    }

    /**
     * Unqualified Message is this package's chat type; android.os.Message is spelled out to keep
     * the two apart. Chat lines always go out as ROOM_TXT.
     */
    private static void structureMessageAndSend(Handler handler, String screenName, String msgText, String username, int srcuser, int gender, int role) {
        Message message = structureNormalMessage(screenName, msgText, username, srcuser, gender, role);
        android.os.Message msg = android.os.Message.obtain();
        msg.what = LiveProtocol.Chat.ROOM_TXT;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @NonNull
    private static Message structureNormalMessage(String screenName, String msgText, String username, int srcuser, int gender, int role) {
        // A new formatter per call means no SimpleDateFormat instance is shared across threads;
        // the stamp is time of day only, in the device's default time zone, for example 14:05:09,
        // with no date.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
        String time = df.format(System.currentTimeMillis());
        return new Message(screenName, msgText, time, username, srcuser, gender, role);
    }

    private static void structureGiftMessageAndSend(Handler handler, String screenName, String msgText, String username, int srcuser, int gender, long giftId, long giftNum, int role) {
        // The line is built like a chat line, so it gets the same HH:mm:ss stamp before being
        // marked as a gift.
        Message message = structureNormalMessage(screenName, msgText, username, srcuser, gender, role);
        // msgType 2 marks a gift line, which goes out as MSG_GIFT instead of ROOM_TXT.
        message.setMsgType(2);
        // The Gift gets only the id and count from the payload.
        Gift gift = new Gift();
        gift.id = giftId;
        gift.num = giftNum;
        message.setGift(gift);

        android.os.Message msg = android.os.Message.obtain();
        msg.what = LiveProtocol.Custom.MSG_GIFT;
        msg.obj = message;
        handler.sendMessage(msg);
    }
}
