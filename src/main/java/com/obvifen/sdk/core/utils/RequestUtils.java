/*
 * Sends a BaseRequest to the server and delivers its parsed reply back to the same request.
 * Parameters are gathered on the caller's thread; the HTTP POST, the request's apply() and the
 * parse into the bean class run on an RxJava IO thread. observeOn then moves to an executor that
 * posts to the Android main looper, where onNext, onError and onComplete run. One OkHttpClient
 * serves every request.
 */
package com.obvifen.sdk.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.obvifen.sdk.core.log.QdJvLog;
import com.obvifen.sdk.core.net.BaseRequest;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RequestUtils {
    private static final String TAG = RequestUtils.class.getSimpleName();
    /**
     * Shared by all requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Posts each task to the main looper; Schedulers.from wraps it so the observer's callbacks run
     * there.
     */
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * 在 IO 线程以表单 POST 参数到 服务器地址 + getURLAction()，经 request.apply 处理后
     * 填充 bean，并在主线程回调 request.onNext
     */
    public static void sendRequest(final BaseRequest request, final Class<? extends JSONObject> bean) {
        Map<String, String> params = request.getURLParam();
        // A null map means the request is not sent, and none of its observer callbacks is called.
        if (params == null) {
            QdJvLog.debug(TAG, request.getClass().getSimpleName() + " 参数为空，不发送请求");
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out of the form, not sent as empty fields.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        final Request httpRequest = new Request.Builder().url(request.getURL()).post(form.build()).build();
        // Order: fetch, then request.apply on the raw body, then parse; all of this runs on the IO
        // thread, because subscribeOn places the source there and the maps run on the same thread.
        Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                // execute() blocks, which is why this runs on Schedulers.io(); a non-2xx status
                // still returns a body here, and only transport failures throw and reach onError.
                return client.newCall(httpRequest).execute().body();
            }
        }).subscribeOn(Schedulers.io())
                .map(request)
                .map(new Function<ResponseBody, JSONObject>() {
                    @Override
                    public JSONObject apply(ResponseBody body) throws Exception {
                        // Reflectively calls the bean's public String constructor, e.g.
                        // JSONObject(String); a bean without one, or a body that isn't JSON,
                        // throws, and the request gets onError.
                        return bean.getConstructor(String.class).newInstance(body.string());
                    }
                })
                .observeOn(Schedulers.from(mainThread))
                .subscribe(request);
    }

    /**
     * Passes straight through to Md5Utils.buildSign.
     */
    public static String buildSign(Map<String, String> params, String key) {
        return Md5Utils.buildSign(params, key);
    }
}
