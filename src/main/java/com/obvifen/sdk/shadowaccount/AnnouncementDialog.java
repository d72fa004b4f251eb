/*
 * Shows the announcement text from YsdkConfig and keeps the confirm button disabled during a
 * countdown. A Timer posts one message per second to a Handler, which updates the button label; at
 * zero the Handler enables the button, switches its background and cancels the timer. Clicking the
 * enabled button dismisses the dialog, stores the first-in status as Status.NO through
 * SharedPreferencesService and then calls the DialogCallback.
 */
package com.obvifen.sdk.shadowaccount;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvifen.sdk.core.service.SharedPreferencesService;
import com.obvifen.sdk.core.service.Status;
import com.obvifen.sdk.core.utils.ResUtil;
import com.obvifen.sdk.shadowaccount.config.YsdkConfig;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AnnouncementDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private String contentStr;
    private TextView content;
    private TextView btn;
    private Context cxtbase;
    private Handler handler;
    private Timer timer;
    private DialogCallback mCallback;

    public AnnouncementDialog(Context context, DialogCallback callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    public AnnouncementDialog(Context context, int themeResId, DialogCallback callback) {
        super(context, themeResId);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentStr = YsdkConfig.getInstance().getShowAnnouncementStr();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtil.getLayoutId(mContext, "obvifen_dialog_announcement"));
        content = findViewById(ResUtil.getId(mContext, "content"));

        // A null or empty string leaves the layout's own text in place.
        if (contentStr != null && !contentStr.equals("")) {
            content.setText(contentStr);
        }
        btn = findViewById(ResUtil.getId(mContext, "btn"));
        btn.setOnClickListener(this);
        // Disabled until the countdown reaches zero.
        btn.setEnabled(false);
        initTimer();
    }

    private void initTimer() {
        /**倒计时**/
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what holds the seconds left; %02d shows 5 as 05.
                if (msg.what > 0) {
                    btn.setText(String.format(Locale.getDefault(), "确定（%02d秒）", msg.what));
                } else {
                    btn.setText("\u3000\u3000\u3000确定\u3000\u3000\u3000");
                    btn.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_circleround_orange"));
                    btn.setEnabled(true);
                    timer.cancel();
                }
            }
        };
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // The first run happens at once and later runs follow each second, posting 5, 4, 3, 2,
            // 1 and then 0, so the button unlocks after about five seconds.
            int countdown = 5;
            @Override
            public void run() {
                Message message = new Message();
                message.what = countdown--;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(mContext, "btn")) {
            // The isShowing guard makes the dismissal, the preference write and the callback
            // happen only while the dialog is visible.
            if (isShowing()) {
                dismiss();

                SharedPreferencesService.setFirstIn(Status.NO);

                Log.e("openloginact", "openloginact");
                // The callback may be null, in which case the click only dismisses the dialog and
                // stores the status.
                if (mCallback != null){
                    mCallback.HandleClick();
                }

            }
        }
    }

}
