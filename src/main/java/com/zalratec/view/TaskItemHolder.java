/*
 * Builds and updates one task row: inflation fills the name and experience text once, and bindTask
 * later refreshes only the status text.
 */
package com.zalratec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.modal.DBTask;
import com.shuqi.cont1.R;

public class TaskItemHolder {
    RelativeLayout itemView;
    private Context context;
    TextView statusView;

    /**
     * The context is kept because each status update reads strings and colors from it.
     */
    public TaskItemHolder(Context context, DBTask task) {
        this.context = context;
        initView(task);
    }

    public void bindTask(DBTask task) {
        updateStatus(task);
    }

    private void initView(DBTask task) {
        itemView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.listview_item_task, null);

        TextView taskName = (TextView) itemView
                .findViewById(R.id.text_view_task_name);
        taskName.setText(task.getTaskName());

        TextView taskExp = (TextView) itemView
                .findViewById(R.id.text_view_task_exp);
        // Prefixes the experience value with the Chinese word for "experience".
        taskExp.setText("经验" + task.getExp());

        statusView = (TextView) itemView
                .findViewById(R.id.text_view_task_status);
        updateStatus(task);
    }

    /**
     * Three cases: a completed task shows the done text in gray. A task allowing at most one
     * completion shows the to-do text in green. Otherwise progress shows as a count, for example 1
     * of 3 as "1/3" in green.
     */
    private void updateStatus(DBTask task) {
        if (task.isCompleted()) {
            statusView.setText(context.getString(R.string.task_status_done));
            statusView.setTextColor(context.getResources().getColor(R.color.gray));
            // Color 0 is fully transparent, so the row background shows through in every case.
            statusView.setBackgroundColor(0);
        } else if (task.getMaxCompleteTime() <= 1) {
            statusView.setText(context.getString(R.string.task_status_todo));
            statusView.setTextColor(context.getResources().getColor(R.color.green));
            statusView.setBackgroundColor(0);
        } else {
            statusView.setText(task.getCompleteTime() + "/"
                    + task.getMaxCompleteTime());
            statusView.setTextColor(context.getResources().getColor(R.color.green));
            statusView.setBackgroundColor(0);
        }
    }

    public View getView() {
        return itemView;
    }
}
