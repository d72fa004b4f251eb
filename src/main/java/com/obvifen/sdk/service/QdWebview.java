/*
 * Shows one web page in a full-screen activity with close, back, forward and reload buttons, a
 * loading dialog and an error view. start stores the context, home URL and multi-page flag in
 * static fields and then launches the activity, so onCreate depends on start having run first. The
 * WebViewClient keeps links on the home page's host inside the view, where the page can reach the
 * QdJSLinker bridge, and hands other links to outside apps. The chrome client hides the loading
 * dialog on a timer once progress passes 80. It also answers page file inputs with a
 * camera-or-image chooser whose result onActivityResult passes back through the stored callback.
 */
package com.obvifen.sdk.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.utils.ResUtil;
import com.obvifen.sdk.service.utils.QdJSLinker;
import com.obvifen.sdk.service.utils.QdMakeLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class QdWebview extends Activity implements View.OnClickListener{

    private static String TAG = "QdWebview";
    /**
     * Replaced on each progress update above 80, so only the most recent dismissal task stays
     * scheduled; cancelled again on back and on destroy.
     */
    private Timer mTimer;
    private ImageView closeBtn;
    private ImageView backBtn;
    private ImageView forwardBtn;
    private ImageView reloadBtn;
    private WebView webView;
    /**
     * These three statics are written by start and read by onCreate, so every instance shares the
     * values of the last start call.
     */
    private static String homePage;         // 首页主页
    private static boolean multiplePages;   // 多页跳转标识
    private static Context mContext;
    private LinearLayout webError;
    /**
     * Shown when a page starts and dismissed when it finishes or when the progress timer fires;
     * cancelling it finishes the activity.
     */
    private Dialog dialog;              // 页面加载动画
    // file图片选择器
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * The two request codes tell onActivityResult which callback style, array or single URI, is
     * waiting for the result.
     */
    private final static int INPUT_FILE_REQUEST_CODE_Android4 = 2;

    /**
     * Pending callbacks from the page; each must be answered once and is set to null after
     * delivery so it is not answered twice.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    private ValueCallback<Uri> mUploadMessage4;

    /**
     * Output path handed to the camera; onActivityResult falls back to it when the result intent
     * carries no image data.
     */
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制竖屏
        if (QdSdkConfig.isOpenFloatWindow()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "obvifen_service_webview"));
        // The animation ids are resolved through the context saved by start, not through this
        // activity.
        overridePendingTransition(ResUtil.getAnimId(mContext, "obvifen_service_in_from_right"), ResUtil.getAnimId(mContext, "obvifen_service_out_to_right"));

        mTimer = new Timer();
        dialog = USLodeDialog.showWaitingDialog(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //在这里可以进行一些关闭时需要执行的操作
                finish();
            }
        });

        closeBtn = findViewById(ResUtil.getId(this, "qdservice_btn_close"));
        closeBtn.setOnClickListener(this);
        backBtn = findViewById(ResUtil.getId(this, "qdservice_btn_back"));
        backBtn.setOnClickListener(this);
        forwardBtn = findViewById(ResUtil.getId(this, "qdservice_btn_forward"));
        forwardBtn.setOnClickListener(this);
        reloadBtn = findViewById(ResUtil.getId(this, "qdservice_btn_reload"));
        reloadBtn.setOnClickListener(this);

        // In single-page mode the back and forward buttons are grayed and made unclickable, so
        // history navigation is not offered.
        if (!multiplePages){
            backBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this, "obvifen_service_backward_gray")));
            backBtn.setClickable(false);
            forwardBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this, "obvifen_service_forward_gray")));
            forwardBtn.setClickable(false);
        }

        webError = findViewById(ResUtil.getId(this, "qdservice_webview_error"));
        webError.setVisibility(View.GONE);

        webView = findViewById(ResUtil.getId(this, "qdservice_webview_page"));

        // Settings, clients and the JS bridge are installed before loadUrl so the very first page
        // already gets the callbacks and the bridge.
        setWebview();

        // 加载首页
        webView.loadUrl(homePage);
    }

	/**
	 * The fields are assigned before the uid check, so they change even when the launch is refused
	 * with a log and a toast.
	 */
	static void start(Context context, String url, String title, boolean isShowAdvertis, boolean isMultiple) {

        mContext = context;
        homePage = url;
        multiplePages = isMultiple;

        if (QdUserInfo.output("uid").equals("")){
            QdMakeLog.e(TAG, "uid is empty, check it out and try again");
            Toast.makeText(mContext, "\u529f\u80fd\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85", Toast.LENGTH_SHORT).show();
            return;
        }

        QdMakeLog.d(TAG, "start");
        Intent intent = new Intent();
        // NEW_TASK is needed because the caller's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, QdWebview.class);
        context.startActivity(intent);


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebview(){
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach QdJSLinker under the name ObvifenClientService; only pages on the
        // home host are loaded in this view.
        webView.addJavascriptInterface(new QdJSLinker(this), "ObvifenClientService");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 加载动画的展示
                if (!dialog.isShowing()){
                    dialog.show();
                }

                webError.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有首页的站点在本页打开（带 JS 桥），其他网站交给浏览器
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(homePage).getHost())){
                    view.loadUrl(url);
                }else{
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        QdMakeLog.e(TAG, "no app opens " + url);
                    }
                }
                // Returning true in both branches means the WebView never navigates on its own;
                // every load goes through the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 关闭动画
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                QdMakeLog.d(TAG, "load error");
                // The error layout stays visible until the next onPageStarted hides it.
                webError.setVisibility(View.VISIBLE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Delay is 500 ms plus 100 ms per point below 90: progress 81 waits 1400 ms, 85
                // waits 1000 ms, and 90 or more waits 500 ms.
                if (newProgress > 80){
                    long delayTime = 500;
                    if (newProgress < 90){
                        delayTime += (90 - newProgress) * 100;
                    }
                    // A cancelled Timer cannot schedule again, so a fresh one is made each time,
                    // which also drops the task scheduled by the previous update.
                    mTimer.cancel();
                    mTimer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs on the Timer thread, but the dialog may only be
                            // touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    QdMakeLog.d(TAG, "stop loading dialog on timer");
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    };
                    mTimer.schedule(task, delayTime);
                }
            }


            // 针对系统 Android5.0+ 的实现
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                Log.e(TAG, "onShowFileChooser");

                // 如果上次的callback没有掉用过，就先停掉它
                if (mUploadMessage != null) {
                    // An earlier request that was never answered gets null, so the page's previous
                    // file input finishes before the new one is stored.
                    mUploadMessage.onReceiveValue(null);
                }

                mUploadMessage = filePathCallback;

                Log.e("FileCooserParams => ", filePathCallback.toString());

                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE);

                // True tells the WebView that the app will answer filePathCallback itself.
                return true;
            }

            // 4.1实现openFileChooser
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e(TAG, "android 4.1 openFileChooser");
                //如果上次的callback没有掉用过，就先停掉它
                if (mUploadMessage4 != null) {
                    mUploadMessage4.onReceiveValue(null);
                }
                mUploadMessage4 = uploadMsg;

                Log.e("FileCooserParams => ", uploadMsg.toString());

                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE_Android4);
            }

        });
    }

    @Override
    public void onBackPressed() {

        finish();
        // The timer is cancelled so no pending dismissal runs against the closing activity.
        mTimer.cancel();
        if (dialog != null){
            dialog.dismiss();
        }

        QdMakeLog.d(TAG,"closed");
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(this, "qdservice_btn_close")){
            // History is cleared before closing through the same path as the back key.
            webView.clearHistory();

            onBackPressed();
        }else if (v.getId() == ResUtil.getId(this,"qdservice_btn_back")){
            if (webView.canGoBack()){
                webView.goBack();
            }
        }else if (v.getId() == ResUtil.getId(this,"qdservice_btn_forward")){
            if (webView.canGoForward()){
                webView.goForward();
            }
        }else if (v.getId() == ResUtil.getId(this,"qdservice_btn_reload")){
            webView.reload();
        }
    }

    protected void onResume() {
        // Portrait is requested again on each resume even when onCreate skipped it.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    //webview 的上传图片的选择，包括拍照和选择本地文件2种方式
    private void openCameraOrAlbum(int requestCode){
        // 相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File imageFile = createImageFile();
        fileUri = imageFile == null ? null : Uri.fromFile(imageFile);

        Log.e(TAG, String.valueOf(fileUri));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // 相册
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        // 处理兼容多选的部分
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        i.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // If no file path could be built, the camera option is left out and only the picker is
        // offered.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, fileUri == null ? new Intent[0] : new Intent[]{intent});

        startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), requestCode);
    }

    // 产生一个新的file
    private File createImageFile(){
        // Create an image file name

        File imageStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName());

        if (!imageStorageDir.exists()) {
            if (!imageStorageDir.mkdirs()) { //If it doesn't exist, try to create it and if this fails
                Log.e(TAG, "Failed to create storage directory.");
                return null;
            }
        }
        // The name has one-second resolution, so two calls within the same second yield the same
        // path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.US);
        String timeStamp = sdf.format(new Date());
        String imagePath = imageStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";

        return new File(imagePath);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are checked in order: cancelled gives null, a ClipData gives every picked item,
        // getData gives one item, then the camera file, and otherwise a single Uri.EMPTY; picking
        // three images gives a three-element array.
        if (requestCode == INPUT_FILE_REQUEST_CODE){
            Uri[] uriPath = new Uri[0];

            if (resultCode != RESULT_OK){ // cancelled
                uriPath = null;
            } else if (intent != null && intent.getClipData() != null){ // several from album
                uriPath = new Uri[intent.getClipData().getItemCount()];
                for (int i = 0; i < uriPath.length; i++){
                    uriPath[i] = intent.getClipData().getItemAt(i).getUri();
                }
            } else if (intent != null && intent.getData() != null){ // from album
                uriPath = new Uri[]{intent.getData()};
            } else if (fileUri != null){ // from camera
                uriPath = new Uri[]{Uri.fromFile(new File(fileUri.getPath()))};
            } else{
                uriPath = new Uri[]{Uri.EMPTY};
            }

            // The callback is cleared after delivery so the next chooser request starts with
            // nothing pending.
            mUploadMessage.onReceiveValue(uriPath);
            mUploadMessage = null;
        }else if (requestCode == INPUT_FILE_REQUEST_CODE_Android4){
            // Stays Uri.EMPTY when the result is OK but there is neither an intent nor a camera
            // file.
            Uri uri = Uri.EMPTY;

            if (resultCode != RESULT_OK){ // cancelled
                uri = null;
            }else if (intent != null){
                ClipData clipData = intent.getClipData();
                if (clipData != null){
                    // The single-URI callback takes only the first item when several were picked.
                    uri = clipData.getItemAt(0).getUri();
                }else{
                    uri = intent.getData();
                }
            }else if (fileUri != null){
                uri = Uri.fromFile(new File(fileUri.getPath()));
            }

            mUploadMessage4.onReceiveValue(uri);
            mUploadMessage4 = null;
        }

    }
}
