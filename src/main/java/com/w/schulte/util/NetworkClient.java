/*
 * Provides the app's one shared HTTP client, built on OkHttp with a 10 MiB response cache, a
 * logging interceptor and a network interceptor that rewrites cache headers. requestData sends an
 * asynchronous GET and turns the body into a String, a Gson object or a list of Gson objects. It
 * posts the resulting DataResponse to the main thread. downloadFile copies a URL into the app's
 * files directory on a background task and reports the path, or null, on the main thread. Calls
 * with a non-null tag stay in pendingCalls from enqueue until they fail or answer.
 */
package com.w.schulte.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.w.schulte.base.SApplication;
import com.app.utils.FilePathUtil;
import com.app.utils.TaskExecutor;
import com.w.utils.bean.DataResponse;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class NetworkClient {

    /**
     * Static, but assigned in initClient; initInstance creates only one instance, so all calls
     * share that instance's client.
     */
    private static OkHttpClient httpClient;
    private Gson gson = new Gson();
    /**
     * Bound to the looper of the thread that constructs the client; every listener and callback
     * below is posted through it.
     */
    private Handler mainHandler = new Handler();
    private static NetworkClient instance;
    /**
     * Calls grouped by the tag object passed to requestData, until they end. Null tags are never
     * stored.
     */
    private static Map<Object, List<Call>> pendingCalls = new ConcurrentHashMap();

    public NetworkClient(Context context) {
        initClient(context);
    }

    /**
     * Creates the client from the application context when called before SApplication's delayed
     * setup has run.
     */
    public static NetworkClient getInstance() {
        if (instance == null) {
            initInstance(SApplication.getInstance());
        }
        return instance;
    }

    /**
     * The first call for a tag creates a synchronized list, so adds and removes from several
     * OkHttp threads are serialized on it.
     */
    private void trackCall(Object tag, Call call) {
        if (tag == null) {
            return;
        }
        List<Call> list = pendingCalls.get(tag);
        if (list == null) {
            list = Collections.synchronizedList(new LinkedList<Call>());
            list.add(call);
            pendingCalls.put(tag, list);
            return;
        }
        list.add(call);
    }

    /**
     * Drops an ended call, and its tag with its last call, so the map holds no tag for good.
     */
    private void untrackCall(Object tag, Call call) {
        List<Call> list = tag == null ? null : pendingCalls.get(tag);
        if (list != null && list.remove(call) && list.isEmpty()) {
            // The two-argument remove drops the entry only while the tag still maps to this same
            // list.
            pendingCalls.remove(tag, list);
        }
    }

    /**
     * A null array and null entries are skipped; a close failure is printed and the remaining
     * streams are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void initInstance(Context context) {
        synchronized (NetworkClient.class) {
            // Creation runs under the class lock, so only the first call builds a client; later
            // calls, with any context, keep it.
            if (instance == null) {
                synchronized (NetworkClient.class) {
                    instance = new NetworkClient(context);
                }
            }
        }
    }

    public void initClient(Context context) {
        File cacheDir = context.getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of on-disk cache in the app's cache directory.
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
        // The logger is an application interceptor and sees each call once. The cache interceptor
        // runs on each network request, so it rewrites headers before OkHttp's cache stores the
        // response.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new CacheInterceptor())
                .cache(cache)
                .build();
    }

    /**
     * The target file is named by FilePathUtil.getFileName(url) inside the files directory. URLs
     * that map to the same name share one file.
     */
    public void downloadFile(String url, final DownloadListener downloadListener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = new File(SApplication.getInstance().getFilesDir(), FilePathUtil.getFileName(url));
                    // An existing file counts as already downloaded: onComplete gets its path
                    // without onStart, and nothing is fetched.
                    if (file.exists()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadListener.onComplete(file.getPath());
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onStart();
                        }
                    });
                    Request request = new Request.Builder().url(url).build();
                    // Runs synchronously on the executor thread, which is why the listener is only
                    // reached through mainHandler.
                    Response response = httpClient.newCall(request).execute();
                    // An error page is not the file: nothing is written and null is reported.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        // Opens in append mode; the file was just found missing, so it starts
                        // empty.
                        fileOutputStream = new FileOutputStream(file, true);
                        // Copies in 2048-byte chunks until read returns -1 at the end of the
                        // stream.
                        byte[] buffer = new byte[2048];
                        while (true) {
                            int i = inputStream.read(buffer);
                            if (i == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, i);
                        }
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        // A part file would pass for the whole one on the next call.
                        file.delete();
                        throw e;
                    } finally {
                        // Closing the body's stream also releases the response.
                        closeQuietly(inputStream, fileOutputStream);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onComplete(file.getPath());
                        }
                    });
                } catch (IOException e) {
                    // Only I/O errors, including the HTTP status error above, end here and give
                    // onComplete(null).
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onComplete(null);
                        }
                    });
                }
            }
        });
    }

    public void requestData(String url, Class<?> type, final ResponseCallback responseCallback, Object tag) {
        // Passes 0, so the request's cache control is max-age=0.
        requestData(url, type, responseCallback, tag, 0);
    }

    public void requestData(String url, final Class<?> type, final ResponseCallback responseCallback, Object tag, int maxAgeSeconds) {
        // Example: maxAgeSeconds 60 accepts a cached answer up to 60 s old, and CacheInterceptor
        // stamps the network response with max-age=60 so the cache keeps it that long.
        CacheControl cacheControl = new CacheControl.Builder().maxAge(maxAgeSeconds, TimeUnit.SECONDS).build();
        // The check below holds when url equals one of the two strings or is a prefix of one; a
        // null url becomes "null" and takes the plain branch.
        Request.Builder requestBuilder;
        // These endpoints are requested with a randomized mobile browser User-Agent
        if ("https://interface.meiriyiwen.com/article/today?dev=1".startsWith(String.valueOf(url))
                || "https://interface.meiriyiwen.com/article/random?dev=1".startsWith(String.valueOf(url))) {
            // nextInt(5) + 2 gives 2 to 6, so a draw of 3 yields "MI 5" in the header.
            Random random = new Random();
            requestBuilder = new Request.Builder()
                    .cacheControl(cacheControl)
                    .removeHeader("User-Agent")
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; MI " + (random.nextInt(5) + 2) + " Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36 Meiriyiwen-App-Client/1.0");
        } else {
            requestBuilder = new Request.Builder().cacheControl(cacheControl);
        }
        Request request = requestBuilder.url(url).tag(tag).build();
        Call call = httpClient.newCall(request);
        // The tag is used both for tracking and on the request builder.
        trackCall(tag, call);
        // enqueue runs the callbacks on OkHttp's threads; both branches untrack the call first,
        // then post to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                untrackCall(tag, call);
                if (responseCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The failure reaches the callback as a DataResponse built from
                                // null, false, a fixed message, -1 and the request URL. Exceptions
                                // thrown by the callback are printed.
                                responseCallback.onResponse(new DataResponse(null, false, "\u5931\u8d25", -1, call.request().url().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                untrackCall(tag, call);
                final DataResponse dataResponse = new DataResponse();
                boolean successful = response.isSuccessful();
                dataResponse.setMsg(response.message());
                int code = response.code();
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        // string() reads the whole body and closes it.
                        String responseStr = responseBody.string();
                        Object data = responseStr;
                        // Type String keeps the raw text. For other types, text starting with "{"
                        // becomes one object and anything else is read as a JSON array whose
                        // elements are each converted into an untyped List. Text that is not an
                        // array, such as plain words, makes parsing throw; the exception is
                        // printed and data stays unset.
                        if (type != String.class) {
                            if (responseStr.startsWith("{")) {
                                data = gson.fromJson(responseStr, type);
                            } else {
                                List arrayList = new ArrayList();
                                JsonArray jsonArray = new JsonParser().parse(responseStr).getAsJsonArray();
                                if (jsonArray != null) {
                                    for (JsonElement element : jsonArray) {
                                        arrayList.add(gson.fromJson(element, type));
                                    }
                                }
                                data = arrayList;
                            }
                        }
                        dataResponse.setData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The code is set whenever a body exists, even when parsing failed.
                    dataResponse.setCode(code);
                }
                // Success needs a 2xx answer and data whose toString is non-empty. Example: a 200
                // with body "[]" and a non-String type gives an empty list whose text is "[]", so
                // success is true. A 200 with an empty body and type String gives "", so success
                // is false.
                if (successful) {
                    if (dataResponse.getData() == null || TextUtils.isEmpty(dataResponse.getData().toString())) {
                        successful = false;
                    } else {
                        successful = true;
                    }
                    dataResponse.setSuccess(successful);
                } else {
                    dataResponse.setSuccess(false);
                }
                // encodedPath is only the path, such as "/article/today" for the first URL above,
                // while url keeps the full address with its query.
                dataResponse.setUrlPath(call.request().url().encodedPath());
                dataResponse.setUrl(call.request().url().toString());
                if (responseCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseCallback.onResponse(dataResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Log.v("NetworkClient", "request:" + chain.request().toString());
            long t1 = System.nanoTime();
            Response response = chain.proceed(chain.request());
            long t2 = System.nanoTime();
            // (t2 - t1) / 1e6 turns nanoseconds into milliseconds; for example, 2,500,000 ns
            // prints as 2.5ms.
            Log.v("NetworkClient", String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()));
            // peekBody copies up to 1048576 bytes (1 MiB) without consuming the body, so the
            // caller can still read all of it.
            Log.i("NetworkClient", "response body:" + response.peekBody(1048576L).string());
            return response;
        }
    }

    // Makes responses cacheable for the max-age of the request's cache control
    public static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            CacheControl cacheControl = request.cacheControl();
            Response response = chain.proceed(request);
            // Requests with no cache directives, such as downloadFile's, keep the server's
            // headers. Requests from requestData always carry max-age, so their responses are
            // rewritten.
            if (cacheControl == null || TextUtils.isEmpty(cacheControl.toString())) {
                return response;
            }
            return response.newBuilder()
                    .removeHeader("pragma")
                    .header("Cache-Control", "max-age=" + cacheControl.maxAgeSeconds())
                    .build();
        }
    }

    public interface DownloadListener {
        /**
         * Receives the local file path, or null when the download failed.
         */
        void onComplete(String path);

        void onStart();
    }

    public interface ResponseCallback {
        /**
         * Called on the main thread through mainHandler, with exceptions from it printed.
         */
        void onResponse(DataResponse dataResponse);
    }
}
