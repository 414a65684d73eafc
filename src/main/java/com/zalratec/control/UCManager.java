/*
 * Talks to the member service for login, registration, nickname, sex and avatar changes, and
 * member syncing. Each public action builds a URL from a UrlConfig template plus the local uid. It
 * runs that URL through request in a MemberTask on a background thread. On rescode 0 it merges the
 * returned Member into the single PersonalInfo before the caller's callback runs on the main
 * thread. syncMemberInfo instead calls request directly on the calling thread and also reconciles
 * experience with the server.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zalratec.ReaderApplication;
import com.zalratec.modal.PersonalInfo;
import com.zalratec.utils.StringUtils;
import com.utils.config.UrlConfig;
import com.utils.io.CloseUtils;
import com.utils.log.Logger;
import com.utils.net.http.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Response;

import proto.MemberResult;

/**
 * 用户中心：登录、注册、修改昵称/性别/头像以及会员信息同步，都通过会员接口（UrlConfig 中的
 * LOGIN_URL 等模板）完成，结果写回唯一的 PersonalInfo。
 */
public class UCManager {
    private static final String TAG = UCManager.class.getName();
    /**
     * Timeout passed to HttpUtils.request for every member request.
     */
    private static final int TIMEOUT = 10000;

    public enum ResultCode {
        /**
         * NET_ERR means no parsable answer arrived; the other three come from a non-zero rescode
         * via toResultCode.
         */
        NET_ERR, AUTH_ERR, DUPED_ERR, OTHER_ERR
    }

    public interface ModifyNameCallback {
        void onModifyFailed(ResultCode resultCode, String message);

        void onModifySucceeded();
    }

    public interface ModifySexCallback {
        void onSexModifySucceeded();

        void onSexModifyFailed(ResultCode resultCode);
    }

    public interface LoginCallback {
        void onLoginSucceeded();

        void onLoginFailed(ResultCode resultCode, String message);
    }

    public interface UploadHeadCallback {
        void onHeadUploaded();

        void onHeadUploadFailed();
    }

    private static UCManager instance;
    /**
     * Cached after the first getUid call, so the preferences are read at most once per process.
     */
    private static String uid;
    private final PersonalInfo personalInfo;

    public static synchronized UCManager getInstance() {
        if (instance == null) {
            instance = new UCManager();
        }
        return instance;
    }

    private UCManager() {
        personalInfo = new PersonalInfo();
    }

    /**
     * getPersonalInfo, getUserInfo and getAccount all return this same instance, which the tasks
     * update in place.
     */
    public PersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    public PersonalInfo getUserInfo() {
        return personalInfo;
    }

    public PersonalInfo getAccount() {
        return personalInfo;
    }

    /**
     * 本机用户标识，首次使用时生成并保存，随每个请求发送
     */
    public static synchronized String getUid() {
        if (uid == null) {
            SharedPreferences sp = ReaderApplication.getInstance().getSharedPreferences("uc_info", Context.MODE_PRIVATE);
            uid = sp.getString("uid", null);
            if (StringUtils.isEmpty(uid)) {
                // A random UUID with its dashes removed gives a 32-character hex id; commit writes
                // it synchronously, so the same id is found after a restart.
                uid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("uid", uid).commit();
            }
        }
        return uid;
    }

    /**
     * getUserId and getUrlParam are aliases that return the same uid.
     */
    public static String getUserId() {
        return getUid();
    }

    public static String getUrlParam() {
        return getUid();
    }

    static ResultCode toResultCode(int rescode) {
        // Called only for non-zero codes: 1 maps to DUPED_ERR, 2 to AUTH_ERR, and any other value,
        // for example 7, to OTHER_ERR.
        switch (rescode) {
            case 1:
                return ResultCode.DUPED_ERR;
            case 2:
                return ResultCode.AUTH_ERR;
            default:
                return ResultCode.OTHER_ERR;
        }
    }

    /**
     * 请求会员接口（有 body 时 POST）并解析返回的 Member，网络或解析失败返回 null；在后台线程调用
     */
    static MemberResult.Member request(String url, byte[] body) {
        Response response = HttpUtils.request(url, TIMEOUT, body != null, null, body, null);
        if (response == null) {
            return null;
        }
        try {
            // Protobuf parse errors are IOExceptions too, so a malformed answer also yields null;
            // the finally block closes the response on every path past the null check.
            return MemberResult.Member.parseFrom(response.body().bytes());
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
            return null;
        } finally {
            response.close();
        }
    }

    /**
     * 请求在后台执行，结果在主线程回调
     */
    abstract class MemberTask extends AsyncTask<Void, Void, MemberResult.Member> {
        private final String url;
        private final byte[] body;

        MemberTask(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }

        @Override
        protected MemberResult.Member doInBackground(Void... params) {
            return request(url, body);
        }

        @Override
        protected void onPostExecute(MemberResult.Member member) {
            // A null member becomes NET_ERR with no message, since there is no server text to pass
            // on.
            if (member == null) {
                onFailed(ResultCode.NET_ERR, null);
            } else if (member.getRescode() == 0) {
                // PersonalInfo is updated before onSucceeded, so subclasses and callbacks already
                // see the server's new values.
                personalInfo.update(member);
                onSucceeded();
            } else {
                onFailed(toResultCode(member.getRescode()), member.getErrorMessage());
            }
        }

        abstract void onSucceeded();

        abstract void onFailed(ResultCode resultCode, String message);

        /**
         * Starts the task and returns it, so the public methods can hand the running AsyncTask
         * back to their caller.
         */
        MemberTask start() {
            execute();
            return this;
        }
    }

    public AsyncTask login(final String id, String pwd, final LoginCallback callback) {
        // id and pwd are URL-encoded into the template's slots, followed by the uid.
        String url = UrlConfig.getInstance().getFormattedUrl("LOGIN_URL",
                StringUtils.encode(id), StringUtils.encode(pwd), getUrlParam());
        return new AccountTask(url, id, callback).start();
    }

    public AsyncTask register(String id, String pwd, String nick, LoginCallback callback) {
        // Registration reuses UPLOAD_USER_URL with id, pwd and nick as one query string; for id a,
        // pwd b and nick c the slot receives id=a&pwd=b&nick=c.
        String params = "id=" + StringUtils.encode(id) + "&pwd=" + StringUtils.encode(pwd)
                + "&nick=" + StringUtils.encode(nick);
        String url = UrlConfig.getInstance().getFormattedUrl("UPLOAD_USER_URL", params, getUrlParam());
        return new AccountTask(url, id, callback).start();
    }

    /**
     * 登录和注册成功后都进入登录状态，并按返回的任务信息刷新任务表
     */
    class AccountTask extends MemberTask {
        private final String account;
        private final LoginCallback callback;

        AccountTask(String url, String account, LoginCallback callback) {
            super(url, null);
            this.account = account;
            this.callback = callback;
        }

        @Override
        void onSucceeded() {
            // The account stored is the id the user typed, not a value from the answer.
            personalInfo.setAccount(account);
            personalInfo.setLogin(true);
            // Runs after update in onPostExecute, so getTaskInfo already holds the server's task
            // list.
            TaskManager.getInstance().setTasks(personalInfo.getTaskInfo());
            callback.onLoginSucceeded();
        }

        @Override
        void onFailed(ResultCode resultCode, String message) {
            callback.onLoginFailed(resultCode, message);
        }
    }

    /**
     * 会员接口没有单独的改名地址，昵称随“上传用户信息”（UPLOAD_USER_URL）带上 q/t 提交
     */
    public AsyncTask modifyName(String name, final ModifyNameCallback callback) {
        // q and t are read from PersonalInfo when the call is made and URL-encoded with the new
        // name into the parameter string.
        String params = "q=" + StringUtils.encode(personalInfo.getQ()) + "&t="
                + StringUtils.encode(personalInfo.getT()) + "&nick=" + StringUtils.encode(name);
        String url = UrlConfig.getInstance().getFormattedUrl("UPLOAD_USER_URL", params, getUrlParam());
        return new MemberTask(url, null) {
            @Override
            void onSucceeded() {
                // The new nickname reaches PersonalInfo only through the server's Member, which
                // the base class merges before this call.
                callback.onModifySucceeded();
            }

            @Override
            void onFailed(ResultCode resultCode, String message) {
                callback.onModifyFailed(resultCode, message);
            }
        }.start();
    }

    /**
     * sex 是 R.array.sex_select 中的序号
     */
    public AsyncTask modifySex(int sex, final ModifySexCallback callback) {
        // sex goes into the URL as the plain index, without encoding.
        String url = UrlConfig.getInstance().getFormattedUrl("MODIFY_SEX_URL",
                StringUtils.encode(personalInfo.getQ()), StringUtils.encode(personalInfo.getT()), sex, getUrlParam());
        return new MemberTask(url, null) {
            @Override
            void onSucceeded() {
                callback.onSexModifySucceeded();
            }

            @Override
            void onFailed(ResultCode resultCode, String message) {
                // The server's message is dropped; only the code reaches the callback.
                callback.onSexModifyFailed(resultCode);
            }
        }.start();
    }

    /**
     * 上传裁剪好的头像（JPEG 原始字节），成功后 PersonalInfo 的头像地址换成服务器返回的地址
     */
    public AsyncTask uploadHead(File headFile, final UploadHeadCallback callback) {
        String url = UrlConfig.getInstance().getFormattedUrl("UPLOAD_HEAD_URL",
                personalInfo.getQid() + ".jpg", getUrlParam());
        // The file is read here, on the calling thread, before the task starts, and its bytes
        // become the POST body.
        return new MemberTask(url, readFile(headFile)) {
            @Override
            void onSucceeded() {
                callback.onHeadUploaded();
            }

            @Override
            void onFailed(ResultCode resultCode, String message) {
                callback.onHeadUploadFailed();
            }
        }.start();
    }

    private static byte[] readFile(File file) {
        // The buffer is sized from file.length() cast to int; a missing file reports length 0 and
        // yields an empty array.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            // A read call may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                    break;
                read += n;
            }
        } catch (IOException e) {
            // On an error or an early end of stream, the unread tail stays zero and the partial
            // array is still returned.
            Logger.e(TAG, e.getMessage());
        } finally {
            CloseUtils.closeQuietly(in);
        }
        return data;
    }

    /**
     * 同步会员信息、经验和任务（WorkPool 的 CHECK_PERSONAL_INFO，在后台线程调用）。本地经验比服务器的新时
     * 用 MODIFY_EXP_URL 提交，否则采用服务器的数据。
     */
    public void syncMemberInfo() {
        // Without a login there are no q and t to send, so nothing is synced.
        if (!personalInfo.isLogin()) {
            return;
        }
        UrlConfig urlConfig = UrlConfig.getInstance();
        String q = StringUtils.encode(personalInfo.getQ());
        String t = StringUtils.encode(personalInfo.getT());
        // Local exp, sex index, last modify time and task info are sent with the query; any
        // failure returns with PersonalInfo untouched.
        MemberResult.Member member = request(urlConfig.getFormattedUrl("USER_INFO_URL", q, t,
                personalInfo.getExp(), personalInfo.getSexIndex(), personalInfo.getLastModifyTime(),
                StringUtils.encode(personalInfo.getTaskInfo()), getUrlParam()), null);
        if (member == null || member.getRescode() != 0) {
            return;
        }
        // Local data wins only when strictly newer. With a local time of 200 against the server's
        // 150, the local exp is submitted; with equal times such as 150 and 150, the server's
        // Member is adopted.
        if (personalInfo.getLastModifyTime() > member.getLastModifyTime()) {
            member = request(urlConfig.getFormattedUrl("MODIFY_EXP_URL", q, t, personalInfo.getExp(),
                    personalInfo.getLastModifyTime(), getUrlParam()), null);
            // A failed submit returns before update, so the local values stay as they were.
            if (member == null || member.getRescode() != 0) {
                return;
            }
        }
        personalInfo.update(member);
        // Refreshes the Task table from the merged task info, as a successful login does.
        TaskManager.getInstance().setTasks(personalInfo.getTaskInfo());
    }
}
