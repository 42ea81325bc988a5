/*
 * Turns Retrofit's two-argument callbacks into two simpler hooks, onResponse(T) and onFailure(int,
 * String). A reply is first sorted by its raw HTTP status. For a 200 or 201 whose body is a
 * BaseModel or BaseResp, the body's own status is checked as well, and only status 0 counts as
 * success. Transport exceptions are mapped to local codes 505 to 508, each with a readable
 * message.
 */
package com.ixdalio.rx.network.callback;

import android.util.Log;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.BaseResp;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description： 自定义回调函数
 */
public abstract class RxCallback<T> implements Callback<T> {

    /**
     * Local codes for transport failures. An HTTP 505 reply also reaches onFailure with 505,
     * through the default branch, so the code alone does not show which path produced it.
     */
    private final static int TIME_OUT_EXCEPTION = 505;
    private final static int CONNECT_EXCEPTION = 506;
    private final static int RUNTIME_EXCEPTION = 507;
    private final static int UNKNOWN_HOST_EXCEPTION = 508;


    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Every status other than 200, 201, 500, 502, 503, 504 and 404 falls to the default
        // failure message, including other 2xx codes such as 204.
        int code = response.raw().code();
        switch (code) {
            case 200:
            case 201:
                T object = response.body();
                // A null body matches neither instanceof check, so it reaches requireNonNull in
                // the last branch, which throws instead of calling either hook.
                if (object instanceof BaseModel) {
                    BaseModel baseModel = (BaseModel) object;
                    // For a BaseModel, any nonzero status becomes a failure whose message ends
                    // with the status in parentheses. For example, status 3 with message m gives
                    // "m(3)".
                    if (baseModel.getStatus() == 0) {
                        onResponse(Objects.requireNonNull(object));
                    } else {
                        onFailure(baseModel.getStatus(), baseModel.getMessage() + "(" + baseModel.getStatus() + ")");
                    }
                } else if (object instanceof BaseResp) {
                    BaseResp baseResp = (BaseResp) object;
                    // Unlike the BaseModel branch, a failing BaseResp passes its message without
                    // the status suffix.
                    if (baseResp.getStatus() == 0)
                        onResponse(object);
                    else onFailure(baseResp.getStatus(), baseResp.getMessage());
                } else
                    onResponse(Objects.requireNonNull(object));
                break;
            case 500:
                onFailure(response.raw().code(),"服务器出问题了,请稍后再试("+response.raw().code()+")");
                break;
            case 502:
            case 503:
                onFailure(response.raw().code(),"服务器出问题了,请稍后再试("+response.raw().code()+")");
                break;
            case 504:
                onFailure(response.raw().code(),"服务器连接超时("+response.raw().code()+")");
                break;
            case 404:
                onFailure(response.raw().code(), "没有找到对应的接口("+response.raw().code()+")");
                break;
            default:
                onFailure(response.raw().code(), "大概是出错了吧("+response.raw().code()+")");
                break;
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // The last branch reuses code 508, so an unknown host and any unrecognised exception reach
        // the hook with the same code.
        if(throwable instanceof SocketTimeoutException){
            onFailure(TIME_OUT_EXCEPTION,"与服务器连接超时,请检查网络("+TIME_OUT_EXCEPTION+")");
        }else if(throwable instanceof ConnectException){
            onFailure(CONNECT_EXCEPTION,"与服务器连接出问题了,请稍后再试("+CONNECT_EXCEPTION+")");
        }else if(throwable instanceof RuntimeException){
            onFailure(RUNTIME_EXCEPTION,"服务器可能出现了异常("+RUNTIME_EXCEPTION+")");
        }else if(throwable instanceof UnknownHostException){
            onFailure(UNKNOWN_HOST_EXCEPTION,"无法连接到服务器,请检查网络("+UNKNOWN_HOST_EXCEPTION+")");
        }else
            onFailure(UNKNOWN_HOST_EXCEPTION,"服务器可能出现了异常("+UNKNOWN_HOST_EXCEPTION+")");
        // The original exception message goes only to the log, after the hook has run; the hook
        // sees just the mapped code and text.
        Log.w("RxCallback", "onFailure : " + throwable.getMessage());
    }

    public abstract void onResponse(T t);

    public abstract void onFailure(int code, String message);
}
