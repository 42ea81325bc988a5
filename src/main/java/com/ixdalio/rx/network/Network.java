package com.ixdalio.rx.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixdalio.rx.network.questionbank.AnswerStatusAdapter;
import com.ixdalio.rx.network.questionbank.ExamAnalysisTypeAdapter;
import com.ixdalio.rx.network.questionbank.PaperStatusAdapter;
import com.ixdalio.rx.network.questionbank.PaperTypeAdapter;
import com.ixdalio.rx.network.questionbank.QuestionSourceAdapter;
import com.ixdalio.rx.network.questionbank.QuestionTypeAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The app's HTTP client. {@code load} builds Retrofit services that parse with Gson,
 * {@code createApi} ones that parse with Moshi (with the question bank's enum adapters). Replies
 * reach the callbacks on the main thread.
 * <p>
 * The system property {@value #SERVER_PROPERTY} (for example {@code http://127.0.0.1:8080/}) sends
 * every request to that server instead, with the original host as the first path segment:
 * {@code https://api.example/user/login} goes to {@code http://127.0.0.1:8080/api.example/user/login}.
 */
public class Network {

    public static final Network INSTANCE = new Network();

    public static final String SERVER_PROPERTY = "network.server";

    private static final String BASE_URL = "https://api.example/";

    /** Token, default arguments and cache folder, set by the application. */
    public static NetworkConfig networkConfig = new NetworkConfig();

    /** Root of the H5 pages (without a trailing slash). */
    public static String h5Url = route("https://h5.example");

    /** Prefix of relative resource paths (images, files). */
    public static String resUrl = route("https://res.example/");

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final Moshi MOSHI = new Moshi.Builder()
            .add(new AnswerStatusAdapter())
            .add(new ExamAnalysisTypeAdapter())
            .add(new PaperStatusAdapter())
            .add(new PaperTypeAdapter())
            .add(new QuestionSourceAdapter())
            .add(new QuestionTypeAdapter())
            .build();

    private static OkHttpClient client;

    public static NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public static String getH5Url() {
        return h5Url;
    }

    public static String getResUrl() {
        return resUrl;
    }

    /**
     * The address that a URL is really fetched from: itself, or the server of
     * {@value #SERVER_PROPERTY} with the host as the first path segment.
     */
    public static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null || url.startsWith(server)) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        return (server.endsWith("/") ? server : server + "/") + url.substring(scheme + 3);
    }

    /**
     * Whether a page's address is one of the app's own H5 pages (same scheme, host, port and root
     * as {@link #h5Url}): only those may use the web bridge or get the login name.
     */
    public static boolean isH5Page(String url) {
        HttpUrl page = url == null ? null : HttpUrl.parse(url);
        HttpUrl h5 = HttpUrl.parse(h5Url);
        return page != null && h5 != null && page.scheme().equals(h5.scheme()) && page.host().equals(h5.host())
                && page.port() == h5.port() && page.encodedPath().startsWith(h5.encodedPath());
    }

    public static <T> T load(Class<T> service) {
        return load(service, BASE_URL);
    }

    public static <T> T load(Class<T> service, String baseUrl) {
        return retrofit(baseUrl).addConverterFactory(GsonConverterFactory.create(new Gson())).build().create(service);
    }

    public static <T> T createApi(Class<T> service) {
        return createApi(service, BASE_URL);
    }

    public static <T> T createApi(Class<T> service, String baseUrl) {
        return retrofit(baseUrl).addConverterFactory(MoshiConverterFactory.create(MOSHI)).build().create(service);
    }

    public static <T> String modelListToJson(List<T> list, Class<T> type) {
        return MOSHI.<List<T>>adapter(Types.newParameterizedType(List.class, type)).toJson(list);
    }

    /**
     * @return the list, or null when the text is empty or no list of that type
     */
    public static <T> List<T> jsonToModelList(String json, Class<T> type) {
        JsonAdapter<List<T>> adapter = MOSHI.adapter(Types.newParameterizedType(List.class, type));
        return fromJson(adapter, json);
    }

    /**
     * @return the model, or null when the text is empty or no model of that type
     */
    public static <T> T jsonToModel(String json, Class<T> type) {
        return fromJson(MOSHI.adapter(type), json);
    }

    private static <T> T fromJson(JsonAdapter<T> adapter, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return adapter.fromJson(json);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Retrofit.Builder retrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client())
                .callbackExecutor(MAIN::post);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        HttpUrl.Builder url = HttpUrl.get(route(request.url().toString())).newBuilder();
                        for (Map.Entry<String, String> arg : networkConfig.getDefaultArgs().invoke().entrySet()) {
                            if (request.url().queryParameter(arg.getKey()) == null) {
                                url.addQueryParameter(arg.getKey(), arg.getValue());
                            }
                        }
                        Request.Builder routed = request.newBuilder().url(url.build());
                        String token = networkConfig.getToken().invoke();
                        if (!token.isEmpty()) {
                            routed.header("token", token);
                        }
                        return chain.proceed(routed.build());
                    });
            File cacheDir = networkConfig.getCacheFile().invoke();
            if (cacheDir.getPath().length() > 0) {
                builder.cache(new Cache(cacheDir, 10 * 1024 * 1024));
            }
            client = builder.build();
        }
        return client;
    }

    /** Failure callbacks common to every listener: a status from the server, or no reply. */
    public interface OnResponseListener {
        void onFailure(int status, String message);

        void onError(String message);
    }

    public interface OnResponseBaseListener extends OnResponseListener {
        void onSuccess();
    }

    public interface OnResponseModelListener<T> extends OnResponseListener {
        void onSuccess(T model);
    }

    public interface OnResponseModel2Listener<T1, T2> extends OnResponseListener {
        void onSuccess(T1 model1, T2 model2);
    }

    public interface OnResponseListListener<T> extends OnResponseListener {
        void onSuccess(List<? extends T> list);
    }

    public interface OnResponseList2Listener<T1, T2> extends OnResponseListener {
        void onSuccess(List<? extends T1> list1, List<? extends T2> list2);
    }

    public interface OnResponseStringListener extends OnResponseListener {
        void onSuccess(String text);
    }

    public interface OnResponseImageStringListener extends OnResponseListener {
        void onSuccess(String images);
    }
}
