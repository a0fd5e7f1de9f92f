/*
 * Shows a user's profile for the uid passed in the intent. If that uid is the logged-in user, the
 * stored UserInfoObj is shown directly. Otherwise loadUserInfo fetches the profile from the server
 * and the success callback passes it to initUserInfo. Both paths fill the nickname and phone
 * views.
 */
package com.iot.logisticstrack.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.enums.IdentityType;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserAuthItem;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterActivity extends ToolBaseActivity implements View.OnClickListener {

    private TextView nicknameView;
    private TextView genderView;
    private TextView phoneView;

    private String uid;

    private String REQUESTS_USER_INFO_TAG = "requestsUserInfo";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        // A missing or empty uid ends the activity before any view is bound.
        if (StringUtil.isEmpty(uid)) {
            finish();
        } else {
            nicknameView = findViewById(R.id.nickname_view);
            genderView = findViewById(R.id.gender_view);
            phoneView = findViewById(R.id.phone_view);

            findViewById(R.id.nickname_root_view).setOnClickListener(this);
            findViewById(R.id.gender_root_view).setOnClickListener(this);
            findViewById(R.id.phone_root_view).setOnClickListener(this);

            UserInfoObj userInfoObj = AccountUtil.getUserInfoObj(this);
            // Matching the stored user shows one's own profile without a network request.
            if (userInfoObj.getId().equals(uid)) {
                initUserInfo(userInfoObj);
            } else {
                loadUserInfo();
            }
        }
    }

    private void initUserInfo(UserInfoObj userInfoObj) {
        nicknameView.setText(userInfoObj.getNickname());

        // The phone is the identifier of an auth item whose identity type equals
        // IdentityType.PHONE. With several such items the last one wins; with none, the view keeps
        // its layout text.
        List<UserAuthItem> userAuthItems = userInfoObj.getUserAuthItems();

        if (userAuthItems != null) {
            for (UserAuthItem item : userAuthItems) {
                if (item.getIdentityType() == IdentityType.PHONE.getIdentityType()) {
                    phoneView.setText(item.getIdentifier());
                }
            }
        }

    }

    @Override
    public int getLayout() {
        return R.layout.activity_personal_center;
    }

    @Override
    public String getToolBarTitleText() {
        return "个人资料";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void loadUserInfo() {
        RequestQueue requestQueue = getRequestQueue();

        Map<String, String> parameters = new HashMap<>();

        // Only uid is sent; the same tag is given to the listener and to the request.
        parameters.put("uid", uid);

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_USER_INFO_TAG,
                true, "数据加载中...") {
            @Override
            public void onSuccess(String response) {
                // Replies that arrive once the activity is finishing are ignored. A success code
                // shows the returned user; any other code shows the server message as a toast.
                if (!isFinishing()) {
                    ResponseResult<UserInfoObj> result = JSON.parseObject(response,
                            new TypeReference<ResponseResult<UserInfoObj>>() {
                            });
                    if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                        UserInfoObj data = result.getData();
                        initUserInfo(data);
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getUserInfoUrl(), parameters, customListener,
                REQUESTS_USER_INFO_TAG);
    }
}
