/*
 * Base for every server request: a subclass supplies the form parameters and the action path, and
 * RequestUtils posts them to the configured server URL. The same object then acts as the mapper of
 * the raw body (apply, which returns the body unchanged unless overridden) and as the observer
 * that gets the parsed JSON on the main thread; the defaults here only log each event.
 */
package com.obvifen.sdk.core.net;

import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.log.QdJvLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 网络请求基类：参数、接口地址、原始数据处理（apply）和结果回调（主线程）
 */
public abstract class BaseRequest implements Observer<JSONObject>, Function<ResponseBody, ResponseBody> {

    /**
     * The subclass's simple name, so log lines show which request they came from.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Extra parameters gathered across addExtraParams calls; a later put with the same key
     * overwrites the earlier value.
     */
    protected Map extraParams = new HashMap();

    protected void addExtraParams(Map params) {
        extraParams.putAll(params);
    }

    /**
     * Returning null makes RequestUtils skip the request, and entries with null values are left
     * out of the form.
     */
    public abstract Map<String, String> getURLParam();

    protected abstract String getURLAction();

    /**
     * Plain concatenation, e.g. base "B/" and action "login" give "B/login", so the separator must
     * sit on one side or the other.
     */
    public String getURL() {
        return QdSdkConfig.getgServerUrl() + getURLAction();
    }

    @Override
    public ResponseBody apply(ResponseBody responseBody) throws Exception {
        return responseBody;
    }

    @Override
    public void onSubscribe(Disposable d) {
        QdJvLog.debug(TAG, "onSubscribe");
    }

    @Override
    public void onNext(JSONObject object) {
        QdJvLog.debug(TAG, "onNext " + object);
    }

    @Override
    public void onError(Throwable e) {
        QdJvLog.debug(TAG, "onError " + e);
    }

    @Override
    public void onComplete() {
        QdJvLog.debug(TAG, "onComplete");
    }
}
