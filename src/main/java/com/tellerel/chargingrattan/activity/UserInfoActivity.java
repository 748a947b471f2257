/*
 * Shows the signed-in user's profile (nickname, real name, gender and avatar) and lets the user
 * edit it. Both the read-only text views and the edit fields are filled from login info cached in
 * SharedPreferences, and the top bar's right title switches the screen between viewing and
 * editing. Saving posts a JSON body to Url.USER_INFO; on success the profile is fetched again by
 * GET, the cache is overwritten and the views are redrawn. Tapping the avatar opens a photo popup
 * whose camera or gallery result goes through CropHelper back into the CropHandler callbacks,
 * where the cropped file is uploaded and the returned image name is cached and shown. Every
 * request sends an Authorization header built from the cached token.
 */
package com.tellerel.chargingrattan.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.tools.AnimationUtil;
import com.tellerel.chargingrattan.tools.ImageLoaderOptionsUtils;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.tools.photocrop.BitmapUtil;
import com.tellerel.chargingrattan.tools.photocrop.CropHandler;
import com.tellerel.chargingrattan.tools.photocrop.CropHelper;
import com.tellerel.chargingrattan.tools.photocrop.CropParams;
import com.tellerel.chargingrattan.widget.CircleImageView;
import com.tellerel.chargingrattan.widget.SelectPhotoPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        SelectPhotoPopupWindow.OnButtonClickListener, CropHandler {

    private CircleImageView civ_header;
    private EditText et_nickname;
    private TextView tv_nickname;
    private LinearLayout ll_reset;
    private Button btn_reset_pwd;
    private Button btn_reset_phone;
    private ToggleButton tog_gender;
    private TextView tv_gender;
    private EditText et_real_name;
    /**
     * False while the read-only text views are shown; true while the edit fields are shown and the
     * next tap on the right title saves.
     */
    private boolean isEdit = false;
    private TextView tv_real_name;
    private SelectPhotoPopupWindow popupWindow;
    /**
     * Overlay faded in when the photo popup opens and faded out on cancel or once a crop result is
     * uploaded.
     */
    private View viewMask;
    /**
     * Shared between the two photo-source handlers, which reset it, and the crop callbacks, which
     * read its compress flag to decide between uploading and only showing a local bitmap.
     */
    private CropParams mCropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The popup and crop params are created before initView so they exist before any click
        // listener can reach them. initView must run before initListener because the listeners are
        // attached to the buttons it looks up.
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_user_info);
        setTopbar("我的资料", "修改", new RightTitleClickListener() {

            @Override
            public void rightTitleClick() {
                // In edit mode this tap saves; otherwise it swaps the text views for the edit
                // fields and renames the title to 保存.
                if (isEdit) {
                    String nickname = et_nickname.getText().toString().trim();
                    String name = et_real_name.getText().toString().trim();
                    boolean gender = tog_gender.isChecked();
                    if (!TextUtils.isEmpty(nickname)) {
                        if (!TextUtils.isEmpty(name)) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("other_name", nickname);
                                params.put("name", name);
                                // The toggle maps to the server's sex value: checked sends 1 and
                                // unchecked sends 0. This matches initUserData, which treats "0"
                                // as 女 and any other value as 男.
                                if (gender) {
                                    params.put("sex", 1);
                                } else {
                                    params.put("sex", 0);
                                }
                                // Only sends the request. The title goes back to 修改 and the fields
                                // go back to text views only when the server reports success.
                                editUserInfo(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showShortToast("真实姓名不能为空~");
                            // Returning here skips the isEdit flip at the end, so an empty
                            // nickname or real name keeps the screen in edit mode.
                            return;
                        }
                    } else {
                        showShortToast("昵称为不能为空~");
                        return;
                    }
                } else {
                    tv_right_title.setText("保存");
                    tv_gender.setVisibility(View.GONE);
                    tv_real_name.setVisibility(View.GONE);
                    tv_nickname.setVisibility(View.GONE);
                    et_real_name.setVisibility(View.VISIBLE);
                    et_nickname.setVisibility(View.VISIBLE);
                    tog_gender.setVisibility(View.VISIBLE);
                    et_nickname.requestFocus();
                }
                // Runs after entering edit mode and after a save request is sent. In the second
                // case the flag is already false before the server answers.
                isEdit = !isEdit;
            }
        });
        popupWindow = new SelectPhotoPopupWindow(this);
        popupWindow.setOnButtonClickListener(this);
        mCropParams = new CropParams(this);
        initView();
        initListener();
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // The response is a JSON array whose first object carries err_code and, on success, the
        // profile under data.
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String t, Response<String> response) {
                super.onSuccess(t, response);
                try {
                    JSONArray jsonArray = new JSONArray(t);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int error_code = jsonObject.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Overwrites the cached login info before initUserData runs, because
                            // initUserData reads from that cache rather than from the response.
                            SharedPreferencesUtil.setUserLoginInfo(UserInfoActivity.this, data);
                            initUserData();
                            // Switches back to the read-only views only once fresh data has been
                            // stored. Codes other than SUCCESS and PARAM_ERROR produce no
                            // feedback.
                            tv_gender.setVisibility(View.VISIBLE);
                            tv_real_name.setVisibility(View.VISIBLE);
                            tv_nickname.setVisibility(View.VISIBLE);
                            et_real_name.setVisibility(View.GONE);
                            et_nickname.setVisibility(View.GONE);
                            tog_gender.setVisibility(View.GONE);
                            break;
                        case ErrorCode.PARAM_ERROR:
                            showShortToast("参数错误~");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        Map<String, String> header = new HashMap<String, String>();
        // The token is read from the same cached login info that initUserData uses.
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Get,
                Url.USER_INFO, header, null, listener);
    }

    /**
     * 初始化用户数据
     */
    private void initUserData() {
        // Fills both the edit fields and the text views from the same cached values, so the two
        // modes agree. For example, a sex of "1" checks the toggle and shows 男.
        Map<String, String> userInfo = SharedPreferencesUtil.getUserLoginInfo(this);
        et_nickname.setText(userInfo.get("other_name"));
        et_real_name.setText(userInfo.get("name"));
        String gender = userInfo.get("sex");
        tv_nickname.setText(userInfo.get("other_name"));
        tv_real_name.setText(userInfo.get("name"));
        if (gender.equals("0")) {
            tog_gender.setChecked(false);
            tv_gender.setText("女");
        } else {
            tog_gender.setChecked(true);
            tv_gender.setText("男");
        }
        // The default avatar is passed for all three image-loader states, so a missing or failed
        // user_image still shows a placeholder.
        ImageLoader.getInstance().displayImage(userInfo.get("user_image"), civ_header,
                ImageLoaderOptionsUtils.getDisplayImageOptions(R.drawable.default_avatar, R.drawable.default_avatar,
                        R.drawable.default_avatar));
    }

    private void editUserInfo(JSONObject params) {
        showLoadingDialog("正在修改，请稍后...");
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onSuccess(String t, Response<String> response) {
                // The dialog is dismissed first in both callbacks so it never outlives the
                // request, whatever the response holds.
                dismissLoadingDialog();
                super.onSuccess(t, response);
                try {
                    JSONArray jsonArray = new JSONArray(t);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int error_code = jsonObject.optInt("err_code");
                    switch (error_code) {
                        case ErrorCode.SUCCESS:
                            showShortToast("保存成功！");
                            tv_right_title.setText("修改");
                            // Refetches instead of reusing the submitted params, so the views and
                            // cache show what the server stored.
                            getUserInfo();
                            break;
                        case ErrorCode.PARAM_ERROR:
                            showShortToast("参数错误~");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                dismissLoadingDialog();
                super.onFailure(e, response);
                mHttpExceptionHandler.handleException(e);
            }
        };
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
        LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
                Url.USER_INFO, header, params, listener);
    }

    @Override
    protected void initView() {
        civ_header = (CircleImageView) findViewById(R.id.civ_header);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tog_gender = (ToggleButton) findViewById(R.id.tog_gender);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        ll_reset = (LinearLayout) findViewById(R.id.ll_reset);
        btn_reset_pwd = (Button) findViewById(R.id.btn_reset_pwd);
        btn_reset_phone = (Button) findViewById(R.id.btn_reset_phone);
        viewMask = findViewById(R.id.viewMask);
        // Shows cached data right away; this screen contacts the server only after a successful
        // save.
        initUserData();
    }

    @Override
    protected void initListener() {
        btn_reset_pwd.setOnClickListener(this);
        btn_reset_phone.setOnClickListener(this);
        civ_header.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is created for every click, but only the two reset buttons give it a target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.civ_header:// 选择头像
                AnimationUtil.showAlpha(viewMask);
                // Anchored to the root view at the bottom center, so the popup sits over the whole
                // screen with the mask behind it.
                popupWindow.showAtLocation(civ_header.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_reset_pwd://重置密码
                intent.setClass(UserInfoActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_reset_phone://重置手机号
                intent.setClass(UserInfoActivity.this, ResetPhoneActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void takePhotoClick() {
        // A fresh URI is made for each capture, and compress is turned off so that onPhotoCropped
        // takes the upload path.
        mCropParams.refreshUri();
        mCropParams.enable = true;
        mCropParams.compress = false;
        Intent intent = CropHelper.buildCameraIntent(mCropParams);
        // Camera results return under REQUEST_CAMERA, gallery results under REQUEST_CROP. Both
        // reach CropHelper through onActivityResult.
        startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
    }

    @Override
    public void pickPhotoClick() {
        // Same setup as takePhotoClick, so the upload behaves the same whichever photo source is
        // chosen.
        mCropParams.refreshUri();
        mCropParams.enable = true;
        mCropParams.compress = false;
        Intent intent = CropHelper.buildGalleryIntent(mCropParams);
        startActivityForResult(intent, CropHelper.REQUEST_CROP);
    }

    @Override
    public void cancel() {
        popupWindow.dismiss();
        AnimationUtil.hideAlpha(viewMask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes this activity to CropHelper as its CropHandler, which gives it access to the
        // params and callbacks below.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Any intent started here returns through onActivityResult and so goes back into
        // CropHelper.handleResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // The upload only runs when compress is false, as both photo-source handlers set it.
        // Otherwise this callback does nothing.
        if (!mCropParams.compress) {
            popupWindow.dismiss();
            AnimationUtil.hideAlpha(viewMask);
            showLoadingDialog("头像上传中...");
            // Unlike the profile requests, this response carries image_name at the top level of
            // the first array element. err_code is read with getInt, so a missing field throws and
            // is caught below.
            HttpListener<String> listener = new HttpListener<String>() {
                @Override
                public void onSuccess(String t, Response<String> response) {
                    dismissLoadingDialog();
                    super.onSuccess(t, response);
                    try {
                        JSONArray jsonArray = new JSONArray(t);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        int error_code = jsonObject.getInt("err_code");
                        if (error_code == ErrorCode.SUCCESS) {
                            String user_image = jsonObject.getString("image_name");
                            // The new avatar name is written into the cache so initUserData shows
                            // it later without refetching.
                            SharedPreferencesUtil.setUserHeadImage(UserInfoActivity.this, user_image);
                            ImageLoader.getInstance().displayImage(user_image, civ_header,
                                    ImageLoaderOptionsUtils.getDisplayImageOptions(R.drawable.default_avatar,
                                            R.drawable.default_avatar, R.drawable.default_avatar));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<String> response) {
                    dismissLoadingDialog();
                    mHttpExceptionHandler.handleException(e);
                    super.onFailure(e, response);
                }
            };
            Map<String, String> header = new HashMap<String, String>();
            header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
            MultipartBody body = new MultipartBody();
            try {
                // only read the image bounds to obtain its MIME type
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only the size and outMimeType
                // fields and allocates no pixel memory.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), opts);
                String type = opts.outMimeType;
                // The part name "file" and the detected MIME type go with the raw cropped file,
                // which is sent uncompressed.
                body.addPart("file", new File(uri.getPath()), type);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String url = Url.UPLOAD_USER_IMAGE;
            LiteHttpRestfulWebService.CallWebServiceUpLoadImage(this, HttpMethods.Post, url, header, body, listener);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCompressed(Uri uri) {
        // Only reached for compressed results, which are shown locally and not uploaded.
        civ_header.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
    }

    @Override
    public void onFailed(String message) {
    }
}
