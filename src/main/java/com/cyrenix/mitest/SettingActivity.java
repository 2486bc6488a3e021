/*
 * Shows a settings screen that displays the installed version name, stores a sound on/off flag,
 * empties the app's cache directory and checks a server for a newer APK. onCreate binds the views,
 * sends clicks to onClick and toggle changes to onCheckedChanged, and restores the toggle from the
 * "sound" preferences. A check-update click posts to NetAddress.UPDATE_URL, parses the JSON reply
 * into an UpdateBean, compares its version code with the installed one and may show an update
 * dialog. Confirming that dialog goes through verifyStoragePermissions, and when write access must
 * first be requested, onRequestPermissionsResult resumes the download with the updateurl field
 * saved from the reply.
 */
package com.cyrenix.mitest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyrenix.mitest.base.NetAddress;
import com.cyrenix.mitest.base.Update;
import com.cyrenix.mitest.tool.DeleteDialog;
import com.cyrenix.mitest.tool.DeleteUpdateDialog;
import com.cyrenix.mitest.tool.StatusBarUtil;
import com.cyrenix.mitest.tool.UpdateDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageButton mImageBFinish;
    private LinearLayout mLlCheckUpdate;
    private LinearLayout mLlClearCache;
    private TextView mTvVersionName;
    private ToggleButton mToggleButton;
    private String updateurl;//下载地址
    private String serverVersionName;//版本名称
    /**
     * Filled in by the update reply, together with updateurl and serverVersionName; only "0" and
     * "1" lead to a dialog.
     */
    private String state;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must use this same value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The order matters: onRequestPermissionsResult reads only grantResults[0], which is the
     * result for the first entry here.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        /**设置内容布局xml*/
        setContentView(R.layout.activity_set);
        StatusBarUtil.setStatusBarMode(SettingActivity.this, true, R.color.white);

        mImageBFinish = findViewById(R.id.ib_back);
        mTvVersionName = findViewById(R.id.tv_version_name);
        mLlCheckUpdate = findViewById(R.id.ll_check_update);
        mLlClearCache = findViewById(R.id.ll_clear_cache);
        mToggleButton = findViewById(R.id.tb_wifi_flow);
        mLlClearCache.setOnClickListener(this);
        mLlCheckUpdate.setOnClickListener(this);
        mImageBFinish.setOnClickListener(this);
        mToggleButton.setOnCheckedChangeListener(this);

        /**获取版本名*/
        try {
            // The name shown is prefixed with "V", so a versionName of "1.2" is displayed as
            // "V1.2".
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mTvVersionName.setText("V"+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /**声音开关*/
        Boolean soundOn = getSharedPreferences("sound", MODE_PRIVATE).getBoolean("states", true);
        // Defaults to true when nothing was stored yet. The listener is already registered, so if
        // this changes the toggle's state, onCheckedChanged runs and writes the same value back.
        if (!soundOn) {
            mToggleButton.setChecked(false);
        }else{
            mToggleButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                /**点击返回结束此Activity*/
                finish();
                break;
            case R.id.ll_check_update:
                /**检查更新*/
                initAPK();
                break;
            case R.id.ll_clear_cache:
                /**清理缓存*/
                final DeleteDialog clearCacheDialog = new DeleteDialog(this);
                // The dialog's own text views are filled here, before show() is called.
                TextView tv_dialog_point = clearCacheDialog.getTv_dialog_point();
                TextView tv_dialog_content = clearCacheDialog.getTv_dialog_content();
                tv_dialog_point.setText("清理缓存");
                tv_dialog_content.setText("是否清理APP内缓存");
                // The positive listener only closes the dialog; the cache is cleared in the
                // negative listener below.
                clearCacheDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**消除清除缓存对话框*/
                        clearCacheDialog.dismiss();
                    }
                });
                clearCacheDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the contents of getCacheDir() are removed; the directory itself is
                        // kept because deleteFiles deletes children, never the folder it was
                        // given.
                        deleteFiles(getCacheDir());
                        Toast.makeText(SettingActivity.this, "缓存已清理！",Toast.LENGTH_SHORT).show();
                        clearCacheDialog.dismiss();
                    }
                });
                clearCacheDialog.show();
                break;
            default:
                break;
        }
    }

    /** 删除文件夹里的所有文件 */
    private static void deleteFiles(File dir) {
        // For a plain file listFiles returns null, which ends the recursion at leaf files.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recursing first empties a subfolder so the delete() that follows can remove it,
                // since a directory only deletes once empty.
                deleteFiles(file);
                file.delete();
            }
        }
    }

    /**
     * 检查APK更新
     * 获取服务器上对应apk的版本号
     */
    private void initAPK() {
        // An asynchronous POST with no body; the result arrives in onError for a failed request or
        // in onResponse with the raw reply text.
        OkHttpUtils.post()
                .url(NetAddress.UPDATE_URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("APK更新","更新"+call+e+id);
                        Toast.makeText(SettingActivity.this, "检查更新失败！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("APK更新","更新"+response);
                        try {
                            /**服务器上对应apk版本信息*/
                            UpdateBean updateBean = new Gson().fromJson(response, UpdateBean.class);
                            // The server sends the version code as a string, so it is compared
                            // with the local integer as text first and parsed only in the else-if.
                            String versionCode = updateBean.getVersionCode();//服务器上对应apk版本号
                            String upgradeinfo = updateBean.getUpgradeinfo();//服务器上对应apk升级信息
                            // Kept in a field rather than a local so onRequestPermissionsResult
                            // can still reach the URL after the permission prompt returns.
                            updateurl = updateBean.getUpdateurl();//服务器上对应apk下载地址
                            state = updateBean.getState();
                            serverVersionName = updateBean.getVersionName();
                            /**当前安装的apk版本信息*/
                            PackageInfo packageInfo = SettingActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);/*本地apk版本*/
                            String versionName = packageInfo.versionName;
                            // The int versionCode, not versionName, decides whether an update is
                            // offered.
                            int localVersionCode = packageInfo.versionCode;
                            Log.e("APK更新","名族"+versionName);
                            Log.e("APK更新","名族"+localVersionCode);
                            // Example: server "12" and local 12 match as text and show the
                            // up-to-date toast; server "12" and local 11 pass the next test and
                            // reach the dialogs.
                            if (versionCode.equals(String.valueOf(localVersionCode))){
                                Toast.makeText(SettingActivity.this, "当前已是最新版本！",Toast.LENGTH_SHORT).show();
                            }else if (localVersionCode < Integer.parseInt(versionCode)){
                                // State "0" uses DeleteUpdateDialog and state "1" uses
                                // UpdateDialog; both are filled the same way, and any other state
                                // shows nothing.
                                if (state.equals("0")){
                                    final DeleteUpdateDialog updateDialog = new DeleteUpdateDialog(SettingActivity.this);
                                    // Not cancelable, so the dialog closes only through one of its
                                    // two listeners.
                                    updateDialog.setCancelable(false);
                                    TextView tv_dialog_point = updateDialog.getTv_dialog_point();
                                    TextView tv_dialog_content = updateDialog.getTv_dialog_content();
                                    tv_dialog_point.setText("版本："+serverVersionName);
                                    tv_dialog_content.setText(upgradeinfo);
                                    updateDialog.setOnPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            /**消除更新对话框*/
                                            updateDialog.dismiss();
                                        }
                                    });
                                    updateDialog.setOnNegativeListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Starts the download path; the URL comes from the
                                            // field set when this reply was parsed.
                                            verifyStoragePermissions(SettingActivity.this, updateurl);
                                            updateDialog.dismiss();
                                        }
                                    });
                                    updateDialog.show();
                                }else if (state.equals("1")){
                                    // Same wiring as the state "0" branch, differing only in the
                                    // dialog class.
                                    final UpdateDialog updateDialog = new UpdateDialog(SettingActivity.this);
                                    updateDialog.setCancelable(false);
                                    TextView tv_dialog_point = updateDialog.getTv_dialog_point();
                                    TextView tv_dialog_content = updateDialog.getTv_dialog_content();
                                    tv_dialog_point.setText("版本："+serverVersionName);
                                    tv_dialog_content.setText(upgradeinfo);
                                    updateDialog.setOnPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            /**消除更新对话框*/
                                            updateDialog.dismiss();
                                        }
                                    });
                                    updateDialog.setOnNegativeListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            verifyStoragePermissions(SettingActivity.this, updateurl);
                                            updateDialog.dismiss();
                                        }
                                    });
                                    updateDialog.show();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException | JsonSyntaxException | NullPointerException e) {
                            // A reply that is not the version JSON, or is empty, fails the check.
                            e.printStackTrace();
                            Toast.makeText(SettingActivity.this, "检查更新失败！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** 判断读写权限 */
    public void verifyStoragePermissions(Activity activity, String url) {
        // Only the write permission is checked, while both entries of PERMISSIONS_STORAGE are
        // requested when it is missing.
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        // When permission is missing the download is not started here; it resumes in
        // onRequestPermissionsResult once the user answers.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }else {
            // With permission already held the download dialog opens at once for the given URL.
            Update update = new Update(this);
            update.showDownloadDialog(url,"计算器");
        }
    }

    /** 用户授权后，下载apk */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the super call made above.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // An empty grantResults array, as when the request is interrupted, counts as refused
            // and shows the failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Update update = new Update(this);
                update.showDownloadDialog(updateurl,"计算器");
            } else {
                Toast.makeText(this, "获取文件读写权限失败！",Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the toggle state under the "states" key of the "sound" preferences, the same pair
        // onCreate reads.
        if (isChecked){
            /**声音打开*/
            SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            editor.putBoolean("states",true);
            // commit() writes synchronously, so the value is stored before this callback returns.
            editor.commit();
        }else{
            /**声音关闭*/
            SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            editor.putBoolean("states",false);
            editor.commit();
        }
    }
}
