/*
 * Sets up the app's shared services when the process starts and keeps the logged-in user for the
 * rest of the app. onCreate starts these in order: networking, the per-user data store,
 * preferences, the typeface, image loading, push, the chat SDK, maps and speech. Chat setup is
 * skipped when the process name can't be resolved. The user is stored as JSON in the default
 * SharedPreferences under PREF_USER and cached in a field. setUser writes it, resets the derived
 * member and broadcasts ACTION_LOGIN_STATE_CHANGED, and logout goes through setUser with null. The
 * send helpers build group messages and stamp them through addExtention with the sender's details.
 */
package com.ws.smarttravel.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.DbOpenHelper;
import com.easemob.chatuidemo.db.MemberDao;
import com.easemob.chatuidemo.receiver.VoiceCallReceiver;
import com.easemob.chatuidemo.utils.PreferenceUtils;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.fgmnt.LoadingDialogFgmnt;
import com.ws.smarttravel.service.MyPushIntentService;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.SharedPreferenceManager;
import com.ws.smarttravel.tools.StringTool;
import com.ws.smarttravel.volley.VolleyManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class WSAplication extends MultiDexApplication {
    /**
     * Attribute keys that addExtention puts on outgoing chat messages, next to the note attributes
     * set by sendWriteNoteMsg.
     */
    public static final String PIC_PATH = "picPath";
    public static final String NICKNAME = "nickName";
    public static final String ID = "id";
    public static final String START_DATE = "startDate";
    /**
     * One loading dialog fragment shared across the app, created in onCreate, so it is null until
     * the application has started.
     */
    public static LoadingDialogFgmnt mLoad;
    private static final String TAG = WSAplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application is
     * created.
     */
    private static WSAplication appContext;
    /**
     * Stays null if the font asset fails to load, and then setTypeface leaves views unchanged.
     */
    private static Typeface typeface;
    public static final String PREF_USER = "user";
    /**
     * Broadcast by setUser after each successful save, including the null save made by logout.
     */
    public static final String ACTION_LOGIN_STATE_CHANGED = "com.wiseljz.login_state_changed";

    public static WSAplication getInstance() {
        return appContext;
    }

    /**
     * Cache of the stored user: getCurrentUser fills it on demand and setUser replaces it.
     */
    private User user;
    /**
     * Derived from user by getMember and reset to null on every successful setUser, so it never
     * outlives the user it was built from.
     */
    private CommentsResult.Member member;

    /**
     * The unread counters exist only in memory, so they start at zero in each new process and are
     * kept current by whoever calls the setters.
     */
    public int getUnreadGroupMsgCount() {
        return unreadGroupMsgCount;
    }

    public void setUnreadGroupMsgCount(int unreadGroupMsgCount) {
        this.unreadGroupMsgCount = unreadGroupMsgCount;
    }

    @Deprecated
    private int unreadAddressCount;

    private int unreadPersonalMsgCount;

    private int unreadGroupMsgCount;

    public void onCreate() {
        super.onCreate();
        VolleyManager.getInstance().init(this);
        // appContext must be set before getCurrentUser(), which reads the default preferences through
        // it.
        WSAplication.appContext = this;
        user = getCurrentUser();
        // The per-user data store is opened only when a user was already stored at start-up.
        if (user != null)
            UserDataManager.init(user.getId());

        SharedPreferenceManager.init(appContext);
        // A missing or unreadable font is only logged; the app runs with the default typeface.
        try {
            typeface = Typeface.createFromAsset(getAssets(), "lthj.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLoad = new LoadingDialogFgmnt();
        initImageLoader();

        initUM();

        // The chat SDK is set up before the map and speech SDKs. It needs appContext, which was
        // assigned above.
        initHuanXin();
        SDKInitializer.initialize(this);
        // Speech setup and clearing the member table share one try block, so an exception from
        // createUtility also skips clearMembers.
        try {
            SpeechUtility.createUtility(WSAplication.this, "appid=" + "YOUR_IFLYTEK_APP_ID");
            new MemberDao(this).clearMembers();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers FeedbackActivity as the screen for feedback push, and MyPushIntentService as the
     * handler for incoming push messages.
     */
    private void initUM() {
        FeedbackPush.getInstance(this).init(FeedbackActivity.class, false);

        PushAgent.getInstance(this).setPushIntentServiceClass(
                MyPushIntentService.class);

    }

    /**
     * Configures the chat SDK from the user's saved notification settings, decides what
     * notifications say and what tapping them opens, and registers the connection and
     * incoming-call listeners.
     */
    private void initHuanXin() {
        // 设置初始化参数

        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // getAppName yields null when no running process matches this pid. Returning here leaves
        // the chat SDK, its listeners and the call receiver all unregistered.
        if (processAppName == null || processAppName.equals("")) {
            // 无法解析当前进程名时不初始化
            return;
        }
        EMChat.getInstance().init(appContext);
        EMChat.getInstance().setDebugMode(false);// 关闭debug模式
        Log.d("EMChat Demo", "initialize EMChat SDK");
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // 添加好友时需要验证
        options.setAcceptInvitationAlways(false);
        // 设置收到消息是否有新消息通知，设置为true后，收到消息将会有声音和震动提示
        options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(
                WSAplication.appContext).getSettingMsgNotification());
        // Sound and vibration are set separately, each from its own stored setting, on top of the
        // overall notify switch above.
        options.setNoticeBySound(PreferenceUtils.getInstance(
                WSAplication.appContext).getSettingMsgSound());
        options.setNoticedByVibrate(PreferenceUtils.getInstance(
                WSAplication.appContext).getSettingMsgVibrate());
        // 设置语音消息播放是否设置为扬声器播放
        options.setUseSpeaker(PreferenceUtils.getInstance(
                WSAplication.appContext).getSettingMsgSpeaker());
        // 设置notification消息点击时，跳转的intent
        options.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                // A single chat opens ChatActivity on the sender's id. Any other chat type is
                // treated as a group and opens on the recipient, so a group message sent to g1
                // gives groupId=g1 with CHATTYPE_GROUP.
                Intent intent = new Intent(appContext, ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("groupId", message.getTo());
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                }
                return intent;
            }
        });

        EMChatManager.getInstance().addConnectionListener(
                new MyConnectionListener());

        // 设置状态栏通知文字
        options.setNotifyText(new OnMessageNotifyListener() {
            @Override
            public String onNewMessageNotify(EMMessage message) {
                // 设置状态栏的消息提示，可以根据message的类型做相应提示
                return notifyText(message);
            }

            @Override
            public String onLatestMessageNotify(EMMessage message,
                                                int fromUsersNum, int messageNum) {
                return notifyText(message);
            }

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                return "想去·享趣";
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                // 设置小图标
                return 0;
            }

            // A group message names its group only when the local group manager knows that group.
            // Otherwise it falls through to the single-chat wording below. Text messages show
            // their own body, and every other type shows a fixed phrase.
            private String notifyText(EMMessage message) {
                String ticker = "";
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    EMGroup group = EMGroupManager.getInstance().getGroup(
                            message.getTo());
                    if (group != null) {
                        switch (message.getType()) {
                            case TXT:
                                ticker = ((TextMessageBody) message.getBody())
                                        .getMessage() + ",来自群" + group.getGroupName();
                                break;
                            case IMAGE:
                                ticker = "您收到一张图片消息,来自群" + group.getGroupName();
                                break;
                            case VOICE:
                                ticker = "您收到一条语音消息,来自群" + group.getGroupName();
                                break;
                            case LOCATION:
                                ticker = "您收到一个位置信息,来自群" + group.getGroupName();
                                break;
                            case FILE:
                                ticker = "您收到一个文件消息,来自群" + group.getGroupName();
                                break;
                            case VIDEO:
                                ticker = "你收到一段视频消息,来自群" + group.getGroupName();
                                break;
                            default:
                                ticker = "您收到一条消息,来自群" + group.getGroupName();
                                break;
                        }
                        return ticker;
                    }
                }
                // 单聊，或找不到所属的群
                switch (message.getType()) {
                    case TXT:
                        ticker = ((TextMessageBody) message.getBody())
                                .getMessage();
                        break;
                    case IMAGE:
                        ticker = "您收到一张图片消息";
                        break;
                    case VOICE:
                        ticker = "您收到一条语音消息";
                        break;
                    case LOCATION:
                        ticker = "您收到一个位置信息";
                        break;
                    case FILE:
                        ticker = "您收到一个文件消息";
                        break;
                    case VIDEO:
                        ticker = "你收到一段视频消息";
                        break;
                    default:
                        ticker = "您收到一条消息";
                        break;
                }
                return ticker;
            }
        });

        // 注册语音来电广播接收器
        IntentFilter callFilter = new IntentFilter(
                EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
        // The receiver is registered on the application context, so it is not tied to any
        // activity's lifetime.
        registerReceiver(new VoiceCallReceiver(), callFilter);
    }

    /**
     * 退出登录,清空数据
     */
    public void logout() {
        // Chat logout and the database close share one try block, so a failure in either is only
        // logged and the stored user is still cleared afterwards.
        try {
            EMChatManager.getInstance().logout();
            DbOpenHelper.getInstance(appContext).closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUser(null);
    }

    /**
     * Finds this process among the running app processes by pid and returns its process name; the
     * application label is looked up only for the log line. Returns null if no entry has the pid
     * or the lookup for it throws.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            try {
                if (info.pid == pID) {
                    CharSequence c = pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    Log.d("Process", "Id: " + info.pid + " ProcessName: "
                            + info.processName + "  Label: " + c.toString());
                    processName = c.toString();
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                // 继续查找下一个进程
            }
        }
        return processName;
    }

    // 图片加载的初始化
    private void initImageLoader() {
        // Every display defaults to memory and disk caching, and
        // denyCacheImageMultipleSizesInMemory keeps only one size of each image in the memory
        // cache.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);
    }

    public int getUnreadPersonalMsgCount() {
        return unreadPersonalMsgCount;
    }

    public void setUnreadPersonalMsgCount(int unreadMsgCount) {
        this.unreadPersonalMsgCount = unreadMsgCount;
    }

    public int getUnreadAddressCount() {
        return unreadAddressCount;
    }

    public void setUnreadAddressCount(int unreadAddressCount) {
        this.unreadAddressCount = unreadAddressCount;
    }

    /**
     * The stored JSON is read only while the cached user is null, so after a logout each call
     * reads preferences again. The preferences are reached through appContext, so onCreate must
     * have run first.
     */
    public User getCurrentUser() {
        if (this.user == null) {
            user = JSON.parseObject(PreferenceManager
                    .getDefaultSharedPreferences(appContext).getString(
                            PREF_USER, null), User.class);
        }
        return user;
    }

    public void setUser(User user) {
        SharedPreferences perf = PreferenceManager
                .getDefaultSharedPreferences(appContext);

        SharedPreferences.Editor editor = perf.edit();
        // commit is synchronous. If it fails, the cached user and member stay as they were and no
        // broadcast is sent.
        if (editor.putString(PREF_USER, JSON.toJSONString(user)).commit()) {
            this.user = user;
            member = null;
            sendBroadcast(new Intent(ACTION_LOGIN_STATE_CHANGED));
        }

    }

    /**
     * Built on the first call after each setUser, from the user of that time. With no user the
     * member is empty.
     */
    public CommentsResult.Member getMember() {
        if (member == null) {
            member = new CommentsResult.Member();
            // With no user the member keeps only the defaults of its constructor.
            if (user != null) {
                member.setId(user.getId());
                member.setPicPath(user.getPicPath());
                member.setNickName(user.getNickName());
            }
        }
        return member;
    }

    /**
     * Reacts only to disconnects; onConnected does nothing.
     */
    class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            // Only code -1014 is handled: it opens HomeActivity with conflict=true. NEW_TASK is
            // required because the activity is started from the application context. Every other
            // code is ignored.
            if (error == -1014) {
                // 显示帐号在其他设备登陆
                Intent intent = new Intent(appContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("conflict", true);
                startActivity(intent);
            }

        }
    }

    /**
     * 加群成功后发消息
     */
    public void sendJoinGroupMsg(String msg, String joinGroupId) {
        // Nothing is sent when either the text or the group id is empty.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(joinGroupId)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        TextMessageBody txtBody = new TextMessageBody(msg);
        message.addBody(txtBody);

        // The target group is set before addExtention, which looks up the plan by message.getTo().
        message.setReceipt(joinGroupId);
        addExtention(message);

        // The callbacks only log the result; callers get no feedback on success or failure.
        EMChatManager.getInstance().sendGroupMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "success");

            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "pro:" + progress + ":" + status);

            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "error:" + code + ":" + message);

            }
        });
        // Saved to the local conversation straight after the send call, without waiting for the
        // callback.
        EMChatManager.getInstance().saveMessage(message);
    }

    /**
     * Sends an image to a group, reading the file at imgPath, with the note id and text as message
     * attributes; the arguments are used as given.
     */
    public void sendWriteNoteMsg(String groupid, String imgPath, int noteId, String msg) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setChatType(EMMessage.ChatType.GroupChat);
        String toGroupid = groupid; //群ID
        message.setReceipt(toGroupid);

        ImageMessageBody body = new ImageMessageBody(new File(imgPath));
        message.addBody(body);
        message.setAttribute("noteId", noteId);

        message.setAttribute("message", msg);
        addExtention(message);

        EMChatManager.getInstance().sendGroupMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "success");

            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "pro:" + progress + ":" + status);

            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "error:" + code + ":" + message);

            }
        });
        EMChatManager.getInstance().saveMessage(message);
    }

    /**
     * Adds nothing when no user is stored, and each attribute is set only when its value is
     * non-null. For group chats the plan linked to the group supplies the start date with "
     * 00:00:00" removed, so a stored "D 00:00:00" is sent as "D".
     */
    public void addExtention(EMMessage message) {
        User user = getInstance().getCurrentUser();
        if (user != null) {
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                PlanListItem item = UserDataManager.getInstance().getPlanByGroupId(message.getTo());
                if (item != null && item.getStartDate() != null) {
                    message.setAttribute(START_DATE, item.getStartDate().replace(" 00:00:00", ""));
                }
            }

            if (user.getId() != null) {
                message.setAttribute(ID, user.getId());
            }

            if (user.getPicPath() != null) {
                message.setAttribute(PIC_PATH, StringTool.justiceImgPath(user.getPicPath()));
            }
            if (user.getNickName() != null) {
                message.setAttribute(NICKNAME, user.getNickName());
            }

        }
    }

    /**
     * Applies the asset font to TextViews only. A null view, any other kind of view or a font that
     * failed to load leaves the view unchanged.
     */
    public static void setTypeface(View v) {
        if (v != null && typeface != null && v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
