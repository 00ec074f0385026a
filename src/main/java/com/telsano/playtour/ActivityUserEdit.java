/*
 * Shows the signed-in user's portrait, nickname, email and phone for editing, with buttons to
 * change the password and to log out. onCreate loads the record through the controller's user
 * manager into userInfo, which is the state everything else shares. A portrait pick writes its new
 * path into userInfo and stores it at once. The Done menu item validates the three text fields,
 * copies them in and stores the record. Text typed but not saved survives recreation through
 * onSaveInstanceState, and a save or a logout closes the screen with RESULT_OK.
 */
package com.telsano.playtour;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;

import java.io.InputStream;

// 用户信息: 头像, 昵称, 邮箱, 电话; 修改密码; 注销
public class ActivityUserEdit extends ActivityChildBase {
    /**
     * Request code that onActivityResult checks to tell the image picker's result apart from any
     * other.
     */
    private static final int REQ_PICK_PORTRAIT = 100;

    /**
     * Filled by GetSecondaryInfo in onCreate and written back whole by SetSecondaryInfo, so the
     * portrait path and the three text fields always travel together.
     */
    private OLUserSecondaryInfo userInfo = new OLUserSecondaryInfo();

    private ImageView portraitImage = null;
    private TextView accountText = null;
    private EditText nickNameInput = null;
    private EditText emailInput = null;
    private EditText telInput = null;
    private Button modifyPasswordButton = null;
    private Button logoutButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_user_edit);
        setupToolbar(toolbar);

        // 获取控件
        portraitImage = (ImageView) findViewById(R.id.iv_portrait);
        accountText = (TextView) findViewById(R.id.tv_account);
        nickNameInput = (EditText) findViewById(R.id.et_nickname);
        emailInput = (EditText) findViewById(R.id.et_email);
        telInput = (EditText) findViewById(R.id.et_tel);
        modifyPasswordButton = (Button) findViewById(R.id.btn_modify_pw);
        logoutButton = (Button) findViewById(R.id.btn_logout);

        // 读取用户信息
        OLMgrCtrl.GetCtrl().mMgrUser.GetSecondaryInfo(userInfo);
        // The account name comes from the controller rather than from userInfo and is only shown,
        // never edited or saved.
        accountText.setText(OLMgrCtrl.GetCtrl().GetCurAccount());
        nickNameInput.setText(userInfo.nickName);
        emailInput.setText(userInfo.email);
        telInput.setText(userInfo.tel);
        // Must run after GetSecondaryInfo, because showPortrait reads portraitFilePath from
        // userInfo.
        showPortrait();

        // 读取临时保存的
        if (savedInstanceState != null) {
            nickNameInput.setText(savedInstanceState.getString("mETNickName"));
            emailInput.setText(savedInstanceState.getString("mETEmail"));
            telInput.setText(savedInstanceState.getString("mETTel"));
        }

        portraitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for one picture from the shared image collection; the chosen URI comes back
                // to onActivityResult under REQ_PICK_PORTRAIT.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_PICK_PORTRAIT);
            }
        });

        modifyPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityUserEdit.this, ActivityUserModifyPW.class);
                startActivity(intent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ActivityUserEdit.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.UserEditLogoutTiShi)
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 注销后主界面由 OnUserLogout 刷新
                                OLMgrCtrl.GetCtrl().LogoutAccount();
                                // Same result code the save path returns, so the caller sees both
                                // the same way.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Falls back to the bundled user_photo drawable when no path is stored, the path is empty or
     * loading returns null; either bitmap is then passed through toCircleBitmap.
     */
    private void showPortrait() {
        Bitmap bitmap = null;
        if (userInfo.portraitFilePath != null && userInfo.portraitFilePath.length() > 0) {
            bitmap = ToastUtil.loadBitmapFromFile(userInfo.portraitFilePath);
        }
        if (bitmap == null) {
            bitmap = ToastUtil.decodeRawBitmap(this, R.drawable.user_photo);
        }
        portraitImage.setImageBitmap(ToastUtil.toCircleBitmap(bitmap));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action_done_black item in this menu is the one that triggers saveUserInfo below.
        getMenuInflater().inflate(R.menu.activity_vehicle_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The Up arrow closes without saving, so edits still in the fields are dropped.
            case android.R.id.home: {
                finish();
            }
            break;

            case R.id.action_done_black: {
                saveUserInfo();
            }
            break;

            // Unhandled items go to the base class, and its result is passed on.
            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or a missing URI does nothing and leaves the portrait
        // as it was.
        if (requestCode == REQ_PICK_PORTRAIT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            try {
                // decodeStream gives null for data that is not an image; that case and any
                // exception thrown here both end at the failure toast below.
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_SHORT);
                return;
            }
            // 头像缩到 200x200 保存到工作目录
            Bitmap headBitmap = ToastUtil.fitBitmapToSize(bitmap, 200, 200);
            String path = ToastUtil.newHeadImgPath(this);
            // If saving fails, the old portrait and stored path stay as they were and no message
            // is shown.
            if (ToastUtil.saveBitmapAsJpeg(headBitmap, path)) {
                userInfo.portraitFilePath = path;
                // The portrait is stored right away, without waiting for Done; the text fields are
                // only copied into userInfo by saveUserInfo, so this write carries the values
                // loaded in onCreate.
                OLMgrCtrl.GetCtrl().mMgrUser.SetSecondaryInfo(userInfo);
                showPortrait();
            }
        }
    }

    /**
     * Keeps the screen on only while this screen is in front and the setting asks for it; onPause
     * clears the flag again.
     */
    protected void onResume() {
        super.onResume();
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * These keys are read back in onCreate when the activity is recreated.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mETNickName", nickNameInput.getText().toString());
        outState.putString("mETEmail", emailInput.getText().toString());
        outState.putString("mETTel", telInput.getText().toString());
    }

    /**
     * Returns the message of the first check that fails, or null.
     */
    private String validateInput() {
        // Checks run in the order nickname length, email, phone. For example, a bad nickname
        // together with a bad email reports only the nickname message.
        String err = null;
        if (!ToastUtil.isWithinMaxLength32(nickNameInput.getText().toString())) {
            err = getResources().getString(R.string.UserInfoInputError_NickNameRegule);
        }
        else if (!ToastUtil.isValidEmail(emailInput.getText().toString())) {
            err = getResources().getString(R.string.UserInfoInputError_EmailRegule);
        }
        else if (!ToastUtil.isValidPhone(telInput.getText().toString())) {
            err = getResources().getString(R.string.UserInfoInputError_TelRegule);
        }
        return err;
    }

    private void saveUserInfo() {
        // Nothing is copied into userInfo until all three checks pass, so a failed check leaves
        // the record untouched.
        String err = validateInput();
        if (err != null) {
            ToastUtil.showToastText(err, Toast.LENGTH_LONG);
            return;
        }
        userInfo.nickName = nickNameInput.getText().toString();
        userInfo.email = emailInput.getText().toString();
        userInfo.tel = telInput.getText().toString();
        // 保存用户信息
        if (OLMgrCtrl.GetCtrl().mMgrUser.SetSecondaryInfo(userInfo)) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);
        }
    }
}
