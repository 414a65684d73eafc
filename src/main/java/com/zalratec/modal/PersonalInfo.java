/*
 * Keeps the signed-in user's account, server fields and task info in one object and mirrors them
 * to shared preferences. The constructor loads every key, falling back to empty values and "[]"
 * for task info. update() merges a server member record, and save() rewrites all keys in one
 * commit. Every mutator except setAccount saves at once, so after setAccount the caller must call
 * save() or another saving method, or the value will not survive a restart.
 */
package com.zalratec.modal;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.ReaderApplication;
import com.shuqi.cont1.R;

import proto.MemberResult;

/**
 * 当前用户的登录信息。全局只有一个实例（UCManager 持有），登录、修改和退出都在原对象上修改，
 * 持有它的界面因此总能看到最新状态；内容保存在 personal_info 配置里，重启后仍然登录。
 */
public class PersonalInfo {
    private static final String PREF_NAME = "personal_info";

    private boolean login;
    private String account;
    private String qid;
    private String q;
    private String t;
    private String nickName;
    private int sex;
    private int exp;
    private String headImg;
    private int lastModifyTime;
    private String taskInfo;

    public PersonalInfo() {
        SharedPreferences sp = getPrefs();
        // These keys must match the ones used in save(); a renamed key would load its default and
        // lose the stored value.
        login = sp.getBoolean("login", false);
        account = sp.getString("account", "");
        qid = sp.getString("qid", "");
        q = sp.getString("q", "");
        t = sp.getString("t", "");
        nickName = sp.getString("nick_name", "");
        sex = sp.getInt("sex", 0);
        exp = sp.getInt("exp", 0);
        headImg = sp.getString("head_img", "");
        lastModifyTime = sp.getInt("last_modify_time", 0);
        taskInfo = sp.getString("task_info", "[]");
    }

    private static SharedPreferences getPrefs() {
        return ReaderApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 用服务器返回的会员信息更新本对象；返回结果里没有的字段保持原值
     */
    public void update(MemberResult.Member member) {
        if (member.hasQid()) qid = member.getQid();
        if (member.hasQ()) q = member.getQ();
        if (member.hasT()) t = member.getT();
        if (member.hasNickName()) nickName = member.getNickName();
        if (member.hasSex()) sex = member.getSex();
        if (member.hasExp()) exp = member.getExp();
        if (member.hasHeadImgPath()) headImg = member.getHeadImgPath();
        if (member.hasLastModifyTime()) lastModifyTime = member.getLastModifyTime();
        if (member.hasTaskInfo()) taskInfo = member.getTaskInfo();
        // A single save follows the merge, so a partial update still rewrites every key once.
        save();
    }

    public void save() {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPrefs().edit()
                .putBoolean("login", login)
                .putString("account", account)
                .putString("qid", qid)
                .putString("q", q)
                .putString("t", t)
                .putString("nick_name", nickName)
                .putInt("sex", sex)
                .putInt("exp", exp)
                .putString("head_img", headImg)
                .putInt("last_modify_time", lastModifyTime)
                .putString("task_info", taskInfo)
                .commit();
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
        save();
    }

    /**
     * 退出登录：清掉帐号和令牌，对象本身保留
     */
    public void logout() {
        login = false;
        account = "";
        qid = "";
        q = "";
        t = "";
        nickName = "";
        sex = 0;
        exp = 0;
        headImg = "";
        lastModifyTime = 0;
        // These are the same values the constructor falls back to when a key is missing, so a
        // later reload also sees a signed-out user.
        taskInfo = "[]";
        save();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return nickName;
    }

    /**
     * 登录用的帐号就是邮箱
     */
    public String getMail() {
        return account;
    }

    public int getSexIndex() {
        return sex;
    }

    public CharSequence getSex() {
        // Maps the index into the sex_select labels. With three labels, 1 gives labels[1], and 5
        // or -1 gives an empty string.
        String[] labels = ReaderApplication.getInstance().getResources().getStringArray(R.array.sex_select);
        return sex >= 0 && sex < labels.length ? labels[sex] : "";
    }

    /**
     * 会员接口不提供手机号，绑定手机的界面也没有入口
     */
    public String getPhone() {
        return "";
    }

    public String getQid() {
        return qid;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
        save();
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
        save();
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getExp() {
        return exp;
    }

    public int getLastModifyTime() {
        return lastModifyTime;
    }

    public String getTaskInfo() {
        return taskInfo;
    }
}
