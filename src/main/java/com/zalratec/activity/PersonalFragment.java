/*
 * Personal tab fragment that shows either the signed-in user's panel with a logout button and a
 * list of task rows, or a logged-out panel with no tasks. Views are bound in onCreateView, and
 * onResume re-runs refreshUser and updatePointIndicator so the screen follows login changes made
 * elsewhere. Avatar picking is delegated to an AvatarPicker created in onCreate, so it already
 * exists when bindViews hands it the head image view.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalratec.control.MoreMenuManager;
import com.zalratec.control.TaskManager;
import com.zalratec.control.UCManager;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.DBTask;
import com.zalratec.modal.PersonalInfo;
import com.zalratec.view.AvatarPicker;
import com.zalratec.view.PersonalPanel;
import com.zalratec.view.TaskItemHolder;
import com.shuqi.cont1.R;

import java.util.List;

public class PersonalFragment extends Fragment implements View.OnClickListener 
{
	Activity activity;
	/**
	 * Captured once in onCreate; refreshUser checks its login flag but displays the info freshly
	 * fetched from UCManager.
	 */
	PersonalInfo personalInfo;
	
	private AvatarPicker avatarHelper;
    private PersonalPanel personalPanel;
    private View pointIndicator;
    private View logoutButton; 
    private LinearLayout taskLayout;
    private View taskHeadLayout;
    /**
     * Task row holders outlive view recreation and are reused while the task count stays the same.
     */
    private TaskItemHolder [] taskItems;
    private String itemKeys[] = new String[] {"follow", "collection", "static-item-publish", "static-item-reply", "static-item-favor"};
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result except request code 500 is forwarded to the avatar picker.
		if (requestCode != 500) 
		{
			avatarHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activity = getActivity();
		avatarHelper = new AvatarPicker(activity, this);
		personalInfo = UCManager.getInstance().getPersonalInfo();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.fragment_personal, container, false);
        bindViews(view);
        bindListeners();
        return view;
	}
	
	@Override
	public void onDestroyView()
	{
	    // Detaches the reused task rows from this view's container. Otherwise their views would
	    // keep the old parent, and adding them to a new container after recreation would throw
	    // IllegalStateException.
	    taskLayout.removeAllViews();
	    super.onDestroyView();
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    refreshUser();
	    updatePointIndicator();
	}

	/**
	 * Shows the dot only while MoreMenuManager reports new items; the null check covers calls made
	 * before onCreateView has bound the views.
	 */
	public void updatePointIndicator() 
	{
		if (pointIndicator != null)
		{
		    pointIndicator.setVisibility(MoreMenuManager.getInstance(getActivity()).hasNewItems() ? View.VISIBLE : View.GONE);
		}
	}
	
	public void refreshUser()
	{
        // Only logged-in users get a clickable head image, which opens the avatar chooser through
        // onClick, along with the logout button and the task list.
        if (personalInfo.isLogin())
        {
            personalPanel.showUser(UCManager.getInstance().getPersonalInfo());
            personalPanel.getHeadImageView().setOnClickListener(this);
            logoutButton.setVisibility(View.VISIBLE);
            showTasks();
        }
        else
        {
            personalPanel.showLoggedOut();
            personalPanel.getHeadImageView().setOnClickListener(null);
            logoutButton.setVisibility(View.GONE);
            hideTasks();
        }
	}
	
	private void showTasks()
	{
	    taskHeadLayout.setVisibility(View.VISIBLE);
	    // The container is cleared first so rows are never added twice when this runs on each
	    // resume.
	    taskLayout.removeAllViews();
	    
	    List<DBTask> taskList = TaskManager.getInstance().getTasks();
	    // The holder array is replaced only when the task count changes; going from 3 to 4 tasks,
	    // for example, drops all old holders. With the same count, each existing holder is rebound
	    // to the task at its index.
	    if(taskItems == null || taskList.size() != taskItems.length)
	        taskItems = new TaskItemHolder[taskList.size()];
	    for(int i = 0; i < taskList.size(); i++)
	    {
	        DBTask t = taskList.get(i);
	        if(taskItems[i] == null)
	            taskItems[i] = new TaskItemHolder(activity, t);
	        else
    	        taskItems[i].bindTask(t);
	        taskLayout.addView(taskItems[i].getView());
	    }
	}
	
	private void hideTasks()
	{
	    taskHeadLayout.setVisibility(View.GONE);
	    taskLayout.removeAllViews();
	}
	
	private void bindViews(View view) 
	{
		pointIndicator = view.findViewById(R.id.point_indicator);
        personalPanel = view.findViewById(R.id.layout_personal_info);
        taskHeadLayout = view.findViewById(R.id.layout_task_head);
        taskLayout = view.findViewById(R.id.layout_task);
        
        // avatarHelper is already set here because onCreate runs before onCreateView.
        avatarHelper.setAvatarView(personalPanel.getHeadImageView());
        logoutButton = view.findViewById(R.id.text_view_logout);
	}

	private void bindListeners() 
	{
        personalPanel.setOnClickListener(new PersonalLoginClickListener(this));
        logoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// img_view_personal is the head image, whose listener is set only while logged in.
		switch(v.getId())
		{
		case R.id.img_view_personal:
			avatarHelper.showChooser();
			break;
		case R.id.text_view_logout:
			// Logout asks for confirmation first: the confirm button runs LogoutClickListener, and
			// the cancel button has no listener.
			MessageDialog dialog = new MessageDialog(getActivity());			
			dialog.setMessageResource(R.string.logout_notify);
			dialog.setTitle(R.string.alert_title);
			dialog.setRechargeFinishButton(R.string.confirm, new LogoutClickListener(this));
			dialog.setSecondButton(R.string.cancel, null);
			dialog.show();
			break;
		}
	}
}
