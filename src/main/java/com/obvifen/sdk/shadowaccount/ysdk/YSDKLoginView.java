/*
 * Shows a dialog with no background, pinned to the bottom of the screen, holding two image
 * buttons. Each button starts YSDK login on the QQ or WX platform and then closes the dialog,
 * which receives no login result itself.
 */
package com.obvifen.sdk.shadowaccount.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.utils.ResUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

public class YSDKLoginView extends Dialog{

    private Context mContext;

    public YSDKLoginView(Context context) {
        // The style, layouts and button ids are all looked up by name through ResUtil, so those
        // resource names must exist in the host package.
        super(context, ResUtil.getStyleId(context,"dialogNoBg"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An orientation of "0" picks the tencent_lextra layout, and any other value picks the
        // portrait layout.
        if (QdSdkConfig.getgOrientation().equals("0")) {
            setContentView(ResUtil.getLayoutId(mContext, "tencent_lextra"));
        } else {
            setContentView(ResUtil.getLayoutId(mContext, "tencent_lextra_portrait"));
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // The width is 90% of the screen; for example, a screen 1080 px wide gives 972 px.
        lp.width = (int) (d.widthPixels * 0.9);
        // A zero dim amount leaves the content behind the dialog undimmed.
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCancelable(false);

        ImageView qqLogin = findViewById(ResUtil.getId(mContext,"qd_login_by_qq_btn"));
        ImageView wxLogin = findViewById(ResUtil.getId(mContext,"qd_login_by_wx_btn"));

        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YSDKApi.login(ePlatform.QQ);
                // The dialog closes right after login is started, so a failed login leaves no
                // picker on screen.
                YSDKLoginView.this.dismiss();
            }
        });

        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YSDKApi.login(ePlatform.WX);
                YSDKLoginView.this.dismiss();
            }
        });
    }
}
