/*
 * Stores the user's task list. setTasks parses the taskInfo JSON array into DBTask rows and
 * replaces the Task table with them, while getTasks reads every row back. Both methods synchronize
 * on the singleton, so a read cannot interleave with the delete-and-insert of a replacement.
 */
package com.zalratec.control;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zalratec.ReaderApplication;
import com.zalratec.database.DataBaseHelper;
import com.zalratec.modal.DBTask;
import com.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户任务列表：会员信息里的 taskInfo（JSON 数组）保存到 Task 表，个人中心从表中读取
 */
public class TaskManager {
    private static final String TAG = TaskManager.class.getName();
    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Looks up the database helper from OpenHelperManager on every call and returns its Task DAO.
     */
    private RuntimeExceptionDao<DBTask, String> getDao() {
        return OpenHelperManager.getHelper(ReaderApplication.getContext(), DataBaseHelper.class).getTaskDao();
    }

    /**
     * 用服务器返回的任务信息替换整张表；格式错误时保留原有任务
     */
    public synchronized void setTasks(String taskInfo) {
        List<DBTask> tasks = new ArrayList<DBTask>();
        // The whole array is parsed before the table is touched, so one malformed item, such as a
        // missing name or a non-object element, returns early and leaves the old rows in place.
        try {
            JSONArray array = new JSONArray(taskInfo);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Only name is required; exp and count default to 0 and max to 1, so {"name":"a"}
                // becomes a task with exp 0, count 0 and max 1.
                tasks.add(new DBTask(item.getString("name"), item.optInt("exp"),
                        item.optInt("count"), item.optInt("max", 1)));
            }
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
            return;
        }
        RuntimeExceptionDao<DBTask, String> dao = getDao();
        // Every existing row is deleted first, so tasks absent from the new array disappear, and
        // an empty array leaves the table empty.
        dao.delete(dao.queryForAll());
        for (DBTask task : tasks) {
            dao.createOrUpdate(task);
        }
    }

    public synchronized List<DBTask> getTasks() {
        return getDao().queryForAll();
    }
}
