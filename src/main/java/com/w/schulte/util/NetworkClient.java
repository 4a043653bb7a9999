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

import d.aa;
import d.ab;
import d.t;
import d.v;
import d.y;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Shared client for HTTP requests and file downloads. All listener and callback invocations are
 * posted to mainHandler.
 */
public class NetworkClient {

    /**
     * Static, so each new NetworkClient replaces the client used by every instance.
     */
    private static v httpClient;
    private Gson gson = new Gson();
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so construct this on a
     * Looper thread; callbacks run on that thread.
     */
    private Handler mainHandler = new Handler();
    private static NetworkClient instance;
    /**
     * Calls grouped by the tag object passed to requestData. Null tags are never stored.
     */
    private static Map<Object, List<d.e_2>> pendingCalls = new ConcurrentHashMap();

    public NetworkClient(Context context) {
        initClient(context);
    }

    /**
     * When nothing has been created yet, the instance is built from the application object.
     * SApplication.instance must already be set.
     */
    public static NetworkClient getInstance() {
        if (instance == null) {
            initInstance(SApplication.getInstance());
        }
        return instance;
    }

    /**
     * A new tag gets a fresh list holding this call. Later calls with the same tag append to that
     * list.
     */
    private void trackCall(Object obj, d.e_2 call) {
        if (obj == null) {
            return;
        }
        List<d.e_2> list = pendingCalls.get(obj);
        if (list == null) {
            list = new LinkedList();
            list.add(call);
            pendingCalls.put(obj, list);
            return;
        }
        list.add(call);
    }

    /**
     * Skips a null array and null entries. An IOException from one close is printed and the
     * remaining entries are still closed.
     */
    public static void closeQuietly(Closeable... closeableArr) {
        if (closeableArr == null) {
            return;
        }
        for (Closeable closeable : closeableArr) {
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
            if (instance == null) {
                synchronized (NetworkClient.class) {
                    instance = new NetworkClient(context);
                }
            }
        }
    }

    public void initClient(Context context) {
        File cacheDir = context.getCacheDir();
        // Built over the app cache directory with a size of 10 * 1024 * 1024 = 10,485,760 bytes.
        d.c_2 cache = new d.c_2(cacheDir, 10 * 1024 * 1024);
        httpClient = new v.a_2()
                .a(new LoggingInterceptor())
                .b(new CacheInterceptor())
                .a(cache)
                .a();
    }

    /**
     * The target file is named by FilePathUtil.getFileName(str) inside the files directory. URLs
     * that map to the same name share one file.
     */
    public void downloadFile(String str, final DownloadListener downloadListener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = new File(SApplication.getInstance().getFilesDir(), FilePathUtil.getFileName(str));
                    // An existing file is reported as complete at once, and onStart is never sent
                    // for it.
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
                    y request = new y.a_2().a(str).a();
                    aa response = httpClient.a(request).b();
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = response.h().d();
                        fileOutputStream = new FileOutputStream(file, true);
                        byte[] buffer = new byte[2048];
                        while (true) {
                            int i = inputStream.read(buffer);
                            if (i == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, i);
                        }
                        fileOutputStream.flush();
                    } finally {
                        closeQuietly(inputStream, fileOutputStream);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onComplete(file.getPath());
                        }
                    });
                } catch (IOException e) {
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

    /**
     * Delegates with 0 as the seconds value for the request's cache setting.
     */
    public void requestData(String str, Class<?> type, final ResponseCallback responseCallback, Object obj) {
        requestData(str, type, responseCallback, obj, 0);
    }

    public void requestData(String str, final Class<?> type, final ResponseCallback responseCallback, Object obj, int i) {
        d.d_2 build = new d.d_2.a_2().a(i, TimeUnit.SECONDS).c();
        y.a_2 requestBuilder;
        // These endpoints are requested with a randomized mobile browser User-Agent
        if ("https://interface.meiriyiwen.com/article/today?dev=1".startsWith(String.valueOf(str))
                || "https://interface.meiriyiwen.com/article/random?dev=1".startsWith(String.valueOf(str))) {
            // The model number in the agent is random.nextInt(5) + 2, so it is one of 2 to 6.
            Random random = new Random();
            requestBuilder = new y.a_2()
                    .a(build)
                    .b("User-Agent")
                    .a("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; MI " + (random.nextInt(5) + 2) + " Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36 Meiriyiwen-App-Client/1.0");
        } else {
            requestBuilder = new y.a_2().a(build);
        }
        y request = requestBuilder.a(str).a(obj).a();
        d.e_2 call = httpClient.a(request);
        // The tag obj is used both for tracking and on the request builder.
        trackCall(obj, call);
        call.a(new d.f() {
            @Override
            public void a(d.e_2 call, IOException exception) {
                if (responseCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Code -1 marks a transport failure, and the request URL is still
                                // passed along. Exceptions thrown by the callback are caught so
                                // they do not escape the handler.
                                responseCallback.onResponse(new DataResponse(null, false, "\u5931\u8d25", -1, call.a().a().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void a(d.e_2 call, aa response) {
                final DataResponse dataResponse = new DataResponse();
                boolean successful = response.d();
                dataResponse.setMsg(response.e());
                int code = response.c();
                ab responseBody = response.h();
                if (responseBody != null) {
                    try {
                        String responseStr = responseBody.e();
                        Object data = responseStr;
                        // String.class keeps the raw body. A body starting with "{" becomes one
                        // object of type. Any other body is read as a JSON array and becomes a
                        // List of type. A body that is not an array throws, the exception is
                        // caught, and data stays null.
                        if (type != String.class) {
                            if (responseStr.startsWith("{")) {
                                data = gson.fromJson(responseStr, type);
                            } else {
                                List arrayList = new ArrayList();
                                JsonArray jsonArray = new JsonParser().parse(responseStr).getAsJsonArray();
                                if (jsonArray != null) {
                                    Iterator it = jsonArray.iterator();
                                    while (it.hasNext()) {
                                        arrayList.add(gson.fromJson((JsonElement) it.next(), type));
                                    }
                                }
                                data = arrayList;
                            }
                        }
                        dataResponse.setData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The code is only set when a body exists. With no body it keeps
                    // DataResponse's default.
                    dataResponse.setCode(code);
                }
                if (successful) {
                    // Success needs the response flag plus data whose string form is non-empty. An
                    // empty body string therefore reports false.
                    if (dataResponse.getData() == null || TextUtils.isEmpty(dataResponse.getData().toString())) {
                        successful = false;
                    } else {
                        successful = true;
                    }
                    dataResponse.setSuccess(successful);
                } else {
                    dataResponse.setSuccess(false);
                }
                dataResponse.setUrlPaht(call.a().a().h());
                dataResponse.setUrl(call.a().a().toString());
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

    /**
     * Logs each request, its round-trip time and the response body.
     */
    private class LoggingInterceptor implements t {
        @Override
        public aa a(t.a_2 chain) throws IOException {
            Log.v("NetworkClient", "request:" + chain.a().toString());
            long t1 = System.nanoTime();
            aa response = chain.a(chain.a());
            long t2 = System.nanoTime();
            // The elapsed nanoseconds are divided by 1e6 to give ms. For example, 12,500,000 ns
            // logs as 12.5ms.
            Log.v("NetworkClient", String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s", new Object[]{response.a().a(), Double.valueOf(((double) (t2 - t1)) / 1.0E6d), response.g()}));
            // 1048576 is 1024 * 1024.
            Log.i("NetworkClient", "response body:" + response.a(1048576L).e());
            return response;
        }
    }

    // Makes responses cacheable for the max-age of the request's cache control
    public static class CacheInterceptor implements t {
        @Override
        public aa a(t.a_2 chain) throws IOException {
            y request = chain.a();
            d.d_2 cacheControl = request.f();
            aa response = chain.a(request);
            // Requests without a cache setting, or whose setting prints as empty, pass the
            // response through unchanged.
            if (cacheControl == null || TextUtils.isEmpty(cacheControl.toString())) {
                return response;
            }
            return response.i()
                    .b("pragma")
                    .a("Cache-Control", "max-age=" + cacheControl.c())
                    .a();
        }
    }

    public interface DownloadListener {
        void onComplete(String str);

        void onStart();
    }

    public interface ResponseCallback {
        void onResponse(DataResponse dataResponse);
    }
}
