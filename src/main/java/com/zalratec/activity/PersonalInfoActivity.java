/*
 * Profile screen that shows the current user's avatar, name, mail, sex and phone from UCManager
 * and lets the user change the name, avatar and sex. The name comes back from EditorActivity
 * through onActivityResult, and the sex comes from a bottom selection dialog. Each change shows a
 * loading dialog, cancels the previous task of that field through DensityUtils.cancelTask, and
 * starts a new UCManager request. Clicks, and all activity results except request 203, first check
 * the login state and close the screen if the user is logged out. Other results are forwarded to
 * the AvatarPicker.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.control.UCManager;
import com.zalratec.modal.PersonalInfo;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.AvatarPicker;
import com.zalratec.widget.BottomSelectDialog;
import com.zalratec.widget.CircleImageView;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.LogUtils;

public class PersonalInfoActivity extends BaseActivity implements
        View.OnClickListener, FitSystemWindowsLinearLayout.FitSystemWindowsListener {

    private static final String TAG = PersonalInfoActivity.class.getName();
    CircleImageView headImage;
    View headLayout;
    TextView nameText;
    TextView nameText2;
    View nameLayout;
    TextView mailText;
    TextView sexText;
    View sexLayout;
    BottomSelectDialog sexDialog;
    TextView phoneText;
    View phoneLayout;
    View modifyPwdLayout;

    @AutoFind(id = R.id.view_status)
    private View statusView;

    private AvatarPicker avatarHelper;

    /**
     * Last started sex and name requests, kept so that a new edit of the same kind can cancel the
     * earlier one.
     */
    private AsyncTask sexTask = null;
    private AsyncTask nameTask = null;

    /**
     * Called from onActivityResult only for a trimmed, non-empty name that differs from the
     * current one; NameModifyListener is given newName along with the activity.
     */
    private void updateName(final String newName) {
        loadingDialog.show();
        DensityUtils.cancelTask(nameTask);
        nameTask = UCManager.getInstance().modifyName(newName,
                new NameModifyListener(this, newName));
    }

    /**
     * Follows the same show, cancel, start order as updateName, passing the sex code straight to
     * UCManager.
     */
    void updateSex(int sex) {
        loadingDialog.show();
        DensityUtils.cancelTask(sexTask);
        sexTask = UCManager.getInstance().modifySex(sex, new SexModifyListener(this));
    }

    void bindViews() {
        nameLayout = findViewById(R.id.layout_personal_name);
        headLayout = findViewById(R.id.layout_personal_head);
        sexLayout = findViewById(R.id.layout_personal_sex);
        phoneLayout = findViewById(R.id.layout_personal_phone);
        modifyPwdLayout = findViewById(R.id.layout_modify_pwd);

        nameText = (TextView) findViewById(R.id.text_view_personal_name);
        nameText2 = (TextView) findViewById(R.id.text_view_personal_name2);
        mailText = (TextView) findViewById(R.id.text_view_personal_mail);
        sexText = (TextView) findViewById(R.id.text_view_personal_sex);
        phoneText = (TextView) findViewById(R.id.text_view_personal_phone);
        headImage = (CircleImageView) findViewById(R.id.img_view_personal_head);
        // Hands the head image to the avatar picker, so avatarHelper must be created before
        // bindViews runs.
        avatarHelper.setAvatarView(headImage);
    }

    /**
     * Reads every field from UCManager at call time, so calling it again after a change shows the
     * current values.
     */
    void refreshInfo() {
        avatarHelper.loadAvatar();
        nameText.setText(UCManager.getInstance().getPersonalInfo().getUserName());
        nameText2.setText(UCManager.getInstance().getPersonalInfo().getUserName());
        mailText.setText(UCManager.getInstance().getPersonalInfo().getMail());
        sexText.setText(UCManager.getInstance().getPersonalInfo().getSex());
        phoneText.setText(UCManager.getInstance().getPersonalInfo().getPhone());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PersonalInfo personalInfo = UCManager.getInstance().getPersonalInfo();
        // Except for request 203, a logged-out user is told so and the screen finishes.
        if (requestCode != 203) {
            if (!personalInfo.isLogin()) {
                showToast(R.string.notlogin);
                finish();
                return;
            }
        }
        switch (requestCode) {
            case 200:
                if (data != null) {
                    // The edited name is trimmed and applied only if it is non-empty and
                    // different: " abc " when the current name is abc sends nothing.
                    String newName = data.getStringExtra("data").trim();
                    if (!StringUtils.isEmpty((CharSequence)newName) && !newName.equals(personalInfo.getUserName())) {
                        updateName(newName);
                    }
                }
                break;

            case 202:
                // resultCode 1 stores the returned Q and T values on the personal info; resultCode
                // 2 shows a failure toast and logs the returned error number and message.
                if (resultCode == 1) {
                    if (data != null) {
                        String q = data.getStringExtra("Q");
                        String t = data.getStringExtra("T");
                        personalInfo.setQ(q);
                        personalInfo.setT(t);
                    }
                } else if (resultCode == 2) {
                    String errNo = data.getStringExtra("errno");
                    String errMsg = data.getStringExtra("errmsg");
                    showToast(R.string.err_bind_phone_fail);
                    LogUtils.Logger.error(TAG, "errorNo:" + errNo + " errorMessage:"
                            + errMsg);
                }
                // Whatever the result code, request 202 is also passed on to the avatar picker.
                avatarHelper.onActivityResult(requestCode, resultCode, data);
                break;

            case 203:
                if (resultCode == 1) {
                    if (data != null) {

                        String q = data.getStringExtra("Q");
                        String t = data.getStringExtra("T");

                        // If either value comes back empty, the user is marked logged out and the
                        // screen closes; otherwise both values are stored.
                        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                            personalInfo.setLogin(false);
                            finish();
                        } else {
                            personalInfo.setQ(q);
                            personalInfo.setT(t);
                        }
                    }
                }
                break;

            default:
                avatarHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        PersonalInfo personalInfo = UCManager.getInstance().getPersonalInfo();
        // A logged-out user is told so and the screen closes without handling the click.
        if (!personalInfo.isLogin()) {
            showToast(R.string.notlogin);
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.layout_personal_name:
                // The editor opens with the current name and reports back under request code 200,
                // which onActivityResult handles.
                EditorActivity.start(this,
                        200, getString(R.string.modify_name),
                        nameText.getText().toString(), 1, 14);
                break;
            case R.id.layout_personal_head:
                avatarHelper.showChooser();
                break;
            case R.id.layout_personal_sex:
                // The chosen option goes to PickerSelectListener, which bindClicks registers.
                sexDialog.show();
                break;
            case R.id.layout_personal_phone:
                String phone = personalInfo.getPhone();
                StringUtils.isEmpty(phone);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. The layout is set before findViewById. sexDialog and avatarHelper
        // are created before bindViews and bindClicks, which use them. refreshInfo runs only after
        // the text views are bound.
        StatusBarUtils.setStatusBarColor(PersonalInfoActivity.this, R.color.transparent);
        setContentLayout(R.layout.activity_personal_info, false);
        FitSystemWindowsLinearLayout windowView = findViewById(R.id.main_layout);
        windowView.setFitsListener(this);
        sexDialog = new BottomSelectDialog(this, getResources().getStringArray(
                R.array.sex_select));
        avatarHelper = new AvatarPicker(this, this);
        bindViews();
        bindClicks();
        refreshInfo();
        // Created last; updateName and updateSex show it when they are reached later through
        // results and dialog selections.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the bottom dialog here keeps it from outliving the activity's window.
        if (sexDialog != null)
            sexDialog.dismiss();
    }

    @Override
    public boolean applyInsets(Rect insets) {
        // Sizes the status spacer to the top inset so content starts below the transparent status
        // bar.
        if (statusView != null) {
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            if (lp != null) {
                lp.height = insets.top;
                statusView.setLayoutParams(lp);
            }
        }
        return true;
    }

    void bindClicks() {
        // The action bar's left button gets its own listener instead of this activity's onClick.
        findViewById(R.id.actionbar_imagebutton_left)
                .setOnClickListener(
                        new PersonalInfoClickListener(this));
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);

        sexDialog.setItemSelectListener(new PickerSelectListener(this));
    }
}
