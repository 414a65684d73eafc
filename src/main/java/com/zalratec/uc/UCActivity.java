package com.zalratec.uc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratec.activity.BaseActivity;
import com.zalratec.activity.LoadingDialog;
import com.zalratec.control.UCManager;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * 登录/注册页：帐号和密码提交到会员接口，注册时可填昵称；成功后 PersonalInfo 进入登录状态并关闭本页
 */
public class UCActivity extends BaseActivity implements View.OnClickListener, UCManager.LoginCallback {

    @AutoFind(id = R.id.actionbar_content)
    TextView titleView;
    @AutoFind(id = R.id.edit_text_uc_account)
    EditText accountEdit;
    @AutoFind(id = R.id.edit_text_uc_password)
    EditText passwordEdit;
    @AutoFind(id = R.id.edit_text_uc_nick)
    EditText nickEdit;
    @AutoFind(id = R.id.button_uc_submit)
    TextView submitButton;
    @AutoFind(id = R.id.text_view_uc_switch)
    TextView switchView;

    private boolean registerMode = false;
    private AsyncTask loginTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_uc, false);
        findViewById(R.id.actionbar_imagebutton_left).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        switchView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        showMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DensityUtils.cancelTask(loginTask);
    }

    private void showMode() {
        titleView.setText(registerMode ? R.string.uc_register : R.string.uc_login);
        submitButton.setText(registerMode ? R.string.uc_register : R.string.uc_login);
        switchView.setText(registerMode ? R.string.uc_to_login : R.string.uc_to_register);
        nickEdit.setVisibility(registerMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_imagebutton_left:
                finish();
                break;
            case R.id.text_view_uc_switch:
                registerMode = !registerMode;
                showMode();
                break;
            case R.id.button_uc_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            showHint(R.string.uc_input_empty);
            return;
        }
        loadingDialog.show();
        DensityUtils.cancelTask(loginTask);
        if (registerMode) {
            loginTask = UCManager.getInstance().register(account, password,
                    nickEdit.getText().toString().trim(), this);
        } else {
            loginTask = UCManager.getInstance().login(account, password, this);
        }
    }

    @Override
    public void onLoginSucceeded() {
        loadingDialog.hide();
        showHint(registerMode ? R.string.uc_register_success : R.string.uc_login_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFailed(UCManager.ResultCode resultCode, String message) {
        loadingDialog.hide();
        if (!StringUtils.isEmpty(message)) {
            showMessage(message);
        } else if (resultCode == UCManager.ResultCode.NET_ERR) {
            showHint(R.string.uc_net_error);
        } else {
            showHint(registerMode ? R.string.uc_register_fail : R.string.uc_login_fail);
        }
    }
}
