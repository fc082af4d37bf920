package com.android.volley.http;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BitmapLruCache;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.tianwan.tianwanframe.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求管理类
 */
public class RequestManager {
    
    /**  RequestQueue  */
    private RequestQueue mRequestQueue = null;
    /**  ImageLoader  */
    private ImageLoader mImageLoader = null;
    /**  Context  */
    private Context mContext = null;
    /**  http header  */
    private Map<String, String> mHttpHeader = null;
    /**  date format for json deserialize  */
    private String mDateFormat;
    /**  retry times  */
    private int mRetryTimes = RETRY_TIMES;
    /**  timeout count  */
    private int mTimeoutCount = TIMEOUT_COUNT;
    
    /** 超时时间*/
    private static final int TIMEOUT_COUNT = 10 * 1000;
    
    /**  重试次数  */
    private static final int RETRY_TIMES = 1;
    
    /**  the mCharset of request  */
    private static final String CHARSET_UTF_8 = "UTF-8";
    
    /**  网络错误  */
    public static final int RET_CODE_NETWORK_ERROR = -1;
    /**  Parse错误  */
    public static final int RET_CODE_PARSE_ERROR = -3;
    
    /**
     *  请求回调接口
     */
    public static abstract class RequestListener<T> {
        /**  无网络  */
        public static final int ERROR_NO_NET = -2;
        
        Request<T> request = null;
        
        public RequestListener<T> setRequest(Request<T> request) {
            this.request = request;
            return this;
        }
        
        /**
         * Null until setRequest is called when the request is sent.
         */
        public Request<T> getRequst() {
            return this.request;
        }
        
        /**
         * 请求成功回调
         * @param response response
         * @param url url
         * @param requestBody requestBody
         */
        public abstract void onSuccess(T response, String url, Map<String, String> requestBody);
        
        public abstract void onError(String errorMsg, int errorCode);
        
        public abstract void onRequest();
        
        public abstract void onTimeout();
        
        /**
         * Empty by default; it runs for requests cancelled through cancelAll.
         */
        public void onCancel() {
            
        }
        
    }
    
    /**
     * to check the request result 
     */
    public static interface RetListener {
        
        /**
         * the result be handled or not
         * @param response the http response
         * @return true if be handled ,false otherwise
         */
        boolean handleRet(Object response);
        
    }
    
    /**
     * the time out callback 
     */
    public static interface TimeoutListener {
        
        /**
         * handle the time out response
         * @return true if be handled ,false otherwise
         */
        boolean handleTimeout();
        
    }
    
    private static volatile RequestManager mInstance = null;
    
    /**
     * Instantiates a new request manager.
     */
    private RequestManager() {
        
    }
    
    /**
     * 初始化. 
     * @param ctx 上下文 
     */
    public void init(Context ctx) {
        mRequestQueue = Volley.newRequestQueue(ctx);
        mContext = ctx;
        
        /** initialized the ImageLoader */
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // One eighth of the per-app memory class, in bytes; a memory class of 64 gives 1048576 *
        // 64 / 8 = 8388608 bytes for the bitmap cache.
        int cacheSize = (1024 * 1024) * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }
    
    /**
     * 获取实例.
     * @param cxt 上下文 
     * @return the single instance of RequestManager
     */
    public static RequestManager getInstance(Context cxt) {
        if (null == mInstance) {
            synchronized (RequestManager.class) {
                // Only the first caller's Context is kept; later calls ignore the argument and
                // share the same queue, headers, timeout and retry settings.
                if (null == mInstance) {
                    RequestManager manager = new RequestManager();
                    manager.init(cxt);
                    mInstance = manager;
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 获取实例. 
     * @param cxt 上下文 
     * @return RequestManager 
     */
    public static RequestManager newInstance(Context cxt) {
        // Each call builds its own queue and image cache, with default headers, timeout and
        // retries, separate from the shared instance.
        RequestManager res = new RequestManager();
        res.init(cxt);
        return res;
    }
    
    /**
     * 添加http header. 
     * @param maps header列表 
     * @return RequestManager
     */
    public RequestManager addHttpHeader(Map<String, String> maps) {
        // Replaces any headers set earlier rather than merging them; the entries are copied, so
        // later edits to the caller's map are not seen.
        mHttpHeader = new HashMap<String, String>();
        mHttpHeader.putAll(maps);
        return this;
    }
    
    /**
     * 设置重试次数. 
     * @param retryTime 重试次数
     * @return RequestManager
     */
    public RequestManager setRetryTime(int retryTime) {
        // Read when a request is built, so only later requests use the new count.
        this.mRetryTimes = retryTime;
        return this;
    }
    
    /**
     * 设置超时间. 
     * @param timeoutCount 超时间(毫秒) 
     * @return RequestManager
     */
    public RequestManager setTimeoutCount(int timeoutCount) {
        // Milliseconds; like the retry count, it is only applied to requests built after this
        // call.
        this.mTimeoutCount = timeoutCount;
        return this;
    }
    
    /**
     * 获取请求队列. 
     * @return RequestQueue 请求队列
     */
    public RequestQueue getRequestQueue() {
        if (null != mRequestQueue) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
    
    /**
     * 获取ImageLoader. 
     * @return ImageLoader
     */
    public ImageLoader getImageLoader() {
        if (null != mImageLoader) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
    
    /**
     * 设置时间格式. 
     * @param dateFormat 时间格式
     */
    public void setDateFormat(String dateFormat) {
        // Null leaves the GsonRequest date format untouched.
        this.mDateFormat = dateFormat;
    }
    
    /**
     * 取消请求. 
     * @param tag 标识 
     */
    public void cancelAll(final Object tag) {
        if (null != mRequestQueue) {
            // Only GsonRequest instances get a cancel callback; other cancelled requests are
            // dropped silently. Nothing happens before init.
            final ArrayList<Request<?>> lst = new ArrayList<Request<?>>();
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if (request.getTag() == tag) {
                        lst.add(request);
                        return true;
                    }
                    return false;
                }
            });
            
            // onCancel callback
            for (Request<?> req : lst) {
                if (req instanceof GsonRequest) {
                    ((GsonRequest)req).getCancelListener().onCancel();
                }
            }
        }
    }
    
    /**
     * 发送http post请求. 
     * @param <T> 获取结果类型 
     * @param clz 传入Class类型操作 
     * @param url 请求地址 
     * @param requestBody 请求参数 
     * @param requestListener 请求回掉监听接口 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonPost(Class<T> clz, String url, Map<String, String> requestBody, RequestListener<T> requestListener) throws IllegalArgumentException {
        // A null tag means cancelAll cannot remove this request, and null hooks send every
        // response to onSuccess and every failure to onError.
        gsonPost(clz, url, requestBody, requestListener, null, null);
    }
    
    /**
     * 发送http post请求. 
     * @param <T> 获取结果类型 
     * @param tag tag标识 
     * @param clz 传入Class类型操作 
     * @param url 请求地址 
     * @param requestBody 请求参数 
     * @param requestListener 请求回掉监听接口 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonPost(Object tag, Class<T> clz, String url, Map<String, String> requestBody, RequestListener<T> requestListener) throws IllegalArgumentException {
        gsonPost(tag, clz, url, requestBody, requestListener, null, null);
    }
    
    /**
     * 发送http post请求. 
     * @param <T> 获取结果类型 
     * @param clz 传入Class类型操作 
     * @param url 请求地址 
     * @param requestBody 请求参数 
     * @param requestListener 请求回掉监听接口 
     * @param retListener 返回处理类 
     * @param timeoutListener 超时处理类 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonPost(Class<T> clz, String url, String requestBody, RequestListener<T> requestListener, RetListener retListener, TimeoutListener timeoutListener) throws IllegalArgumentException {
        gsonPost(null, clz, url, requestBody, requestListener, retListener, timeoutListener);
    }
    
    /**
     * 发送http post请求. 
     * @param <T> 获取结果类型 
     * @param tag tag标识 
     * @param clz 传入Class类型操作 
     * @param url 请求地址 
     * @param requestBody 请求参数 
     * @param requestListener 请求回掉监听接口 
     * @param retListener 返回处理类 
     * @param timeoutListener 超时处理类 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonPost(Object tag, Class<T> clz, String url, String requestBody, RequestListener<T> requestListener, RetListener retListener, TimeoutListener timeoutListener) throws IllegalArgumentException {
        // Checked before anything is logged or queued, so a null listener sends nothing.
        if (null == requestListener) {
            throw new IllegalArgumentException("Request listener is null");
        }
        // request for post and dynamic headers
        LogUtil.d("gsonPost, url = " + url);
        LogUtil.d("gsonPost, request body = " + requestBody);
        
        GsonRequest<T> gr = new GsonRequest<T>(Request.Method.POST, url, requestBody, clz, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A retListener returning true swallows the response, so onSuccess is not called
                // for it.
                if (null != retListener && retListener.handleRet(response)) {
                    // 返回已被处理，不进入响应的后续处理
                    return;
                } else {
                    // A string body has no fields, so onSuccess gets a one-entry map holding the
                    // raw body under the key "requestBody".
                    Map<String, String> requestBodyMap = new HashMap<String, String>();
                    requestBodyMap.put("requestBody", requestBody);
                    requestListener.onSuccess(response, url, requestBodyMap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The timeout hook is asked only for a TimeoutError, which arrives after the retry
                // policy is used up; returning false falls through to onError with the network
                // code.
                if (null != timeoutListener && (error instanceof TimeoutError) && timeoutListener.handleTimeout()) {
                    // Time out,不进入响应的后续处理
                    return;
                }
                
                // network error
                String msg = error.getMessage();
                // With no message, a response with status 500 gives "Server Response Error (500)";
                // with no network response the lookup throws and the plain text stays.
                if (null == msg) {
                    msg = "Server Response Error";
                    try { // networkResponse may be null
                        msg = "Server Response Error" + " (" + error.networkResponse.statusCode + ")";
                    } catch (Exception e) {
                        
                    }
                }
                
                // Only a ParseError maps to -3; every other failure, including an unhandled
                // timeout, reports -1. ERROR_NO_NET is never produced here.
                if (error instanceof ParseError) {
                    requestListener.onError(msg, RET_CODE_PARSE_ERROR);
                } else {
                    requestListener.onError(msg, RET_CODE_NETWORK_ERROR);
                }
            }
        }, new GsonRequest.CancelListener() {
            @Override
            public void onCancel() {
                requestListener.onCancel();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The field is read each time Volley asks for headers, so a later addHttpHeader
                // call changes requests already queued but not yet sent.
                Map<String, String> headers = RequestManager.this.mHttpHeader;
                if (null == headers) {
                    return super.getHeaders();
                }
                return headers;
            }
        };
        
        // set the format for json deserialize
        if (null != mDateFormat) {
            gr.setDateFormat(mDateFormat);
        }
        // set the retry policy
        // DefaultRetryPolicy(int initialTimeoutMs,int maxNumRetries,float backoffMultiplier)
        RetryPolicy retryPolicy = new DefaultRetryPolicy(this.mTimeoutCount, this.mRetryTimes, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gr.setRetryPolicy(retryPolicy);
        // set the tag for dropping
        if (null != tag) {
            gr.setTag(tag);
        }
        // The request is attached before queuing so callbacks can reach it through getRequst;
        // reusing one listener for two requests overwrites it.
        requestListener.setRequest(gr);
        
        // Fails if the queue was never set; both factory methods call init first.
        mRequestQueue.add(gr);
        // Runs after add returns, so it is skipped if queuing throws.
        requestListener.onRequest();
    }
    
    /**
     * 发送http post请求（比较全）. 
     * @param <T> 获取结果类型 
     * @param clz 传入Class类型操作 
     * @param url 请求地址 
     * @param requestBody 发送参数 
     * @param requestListener 请求回掉监听接口 
     * @param retListener 返回处理类 
     * @param timeoutListener 超时处理类 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonPost(Class<T> clz, String url, Map<String, String> requestBody, RequestListener<T> requestListener, RetListener retListener, TimeoutListener timeoutListener) throws IllegalArgumentException {
        gsonPost(null, clz, url, requestBody, requestListener, retListener, timeoutListener);
    }
    
    /**
     * 发送http post请求（比较全）. 
     * @param <T> 获取结果类型 
     * @param tag tag标识 
     * @param clz 传入Class类型操作 
     * @param url 请求地址 
     * @param requestBody 发送参数 
     * @param requestListener 请求回掉监听接口 
     * @param retListener 返回处理类 
     * @param timeoutListener 超时处理类 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonPost(Object tag, Class<T> clz, String url, Map<String, String> requestBody, RequestListener<T> requestListener, RetListener retListener, TimeoutListener timeoutListener) throws IllegalArgumentException {
        if (null == requestListener) {
            throw new IllegalArgumentException("Request listener is null");
        }
        // request for post and dynamic headers
        LogUtil.d("gsonPost, url = " + url);
        // A JSONObject is built from a non-null body on every call just for this log line.
        LogUtil.d("mRequestBody: " + (null == requestBody ? null : new JSONObject(requestBody)));
        
        GsonRequest<T> gr = new GsonRequest<T>(Request.Method.POST, url, requestBody, clz, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (null != retListener && retListener.handleRet(response)) {
                    // 返回已被处理，不进入响应的后续处理
                    return;
                } else {
                    // onSuccess gets the caller's own map, not a copy, so later changes to it show
                    // up here.
                    requestListener.onSuccess(response, url, requestBody);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != timeoutListener && (error instanceof TimeoutError) && timeoutListener.handleTimeout()) {
                    // Time out,不进入响应的后续处理
                    return;
                }
                
                // network error
                String msg = error.getMessage();
                if (null == msg) {
                    msg = "Server Response Error";
                    try { // networkResponse may be null
                        msg = "Server Response Error" + " (" + error.networkResponse.statusCode + ")";
                    } catch (Exception e) {
                        
                    }
                }
                
                if (error instanceof ParseError) {
                    requestListener.onError(msg, RET_CODE_PARSE_ERROR);
                } else {
                    requestListener.onError(msg, RET_CODE_NETWORK_ERROR);
                }
            }
        }, new GsonRequest.CancelListener() {
            @Override
            public void onCancel() {
                requestListener.onCancel();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = RequestManager.this.mHttpHeader;
                if (null == headers)
                    return super.getHeaders();
                return headers;
            }
        };
        
        // set the format for json deserialize
        if (null != mDateFormat) {
            gr.setDateFormat(mDateFormat);
        }
        // set the retry policy
        // DefaultRetryPolicy(int initialTimeoutMs,int maxNumRetries,float backoffMultiplier)
        RetryPolicy retryPolicy = new DefaultRetryPolicy(this.mTimeoutCount, this.mRetryTimes, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gr.setRetryPolicy(retryPolicy);
        // set the tag for dropping
        if (null != tag) {
            gr.setTag(tag);
        }
        requestListener.setRequest(gr);
        
        mRequestQueue.add(gr);
        requestListener.onRequest();
    }
    
    /**
     * 发送http get请求. 
     * @param <T> 结果类型 
     * @param clz Class类型操作 
     * @param url 请求地址 
     * @param requestBody 发送参数 
     * @param requestListener 请求回掉监听接口 
     * @param retListener 返回处理类 
     * @param timeoutListener 超时处理类 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonGet(Class<T> clz, String url, Map<String, String> requestBody, RequestListener<T> requestListener, RetListener retListener, TimeoutListener timeoutListener) throws IllegalArgumentException {
        gsonGet(null, clz, url, requestBody, requestListener, retListener, timeoutListener);
    }
    
    /**
     * 发送http get请求. 
     * @param <T> 结果类型 
     * @param tag tag标识 
     * @param clz Class类型操作 
     * @param url 请求地址 
     * @param requestBody 发送参数 
     * @param requestListener 请求回掉监听接口 
     * @param retListener 返回处理类 
     * @param timeoutListener 超时处理类 
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public <T> void gsonGet(Object tag, Class<T> clz, String url, Map<String, String> requestBody, RequestListener<T> requestListener, RetListener retListener, TimeoutListener timeoutListener) throws IllegalArgumentException {
        if (null == requestListener) {
            throw new IllegalArgumentException("Request listener is null");
        }
        
        GsonRequest<T> gr = new GsonRequest<T>(Request.Method.GET, url, requestBody, clz, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (null != retListener && retListener.handleRet(response)) {
                    // 返回已被处理，不进入响应的后续处理
                    return;
                } else {
                    // This is the url as passed in, not one with the body added.
                    requestListener.onSuccess(response, url, requestBody);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != timeoutListener && (error instanceof TimeoutError) && timeoutListener.handleTimeout()) {
                    // Time out,不进入响应的后续处理
                    return;
                }
                
                // network error
                String msg = error.getMessage();
                if (null == msg) {
                    msg = "Server Response Error";
                    try { // networkResponse may be null
                        msg = "Server Response Error" + " (" + error.networkResponse.statusCode + ")";
                    } catch (Exception e) {
                        
                    }
                }
                
                if (error instanceof ParseError) {
                    requestListener.onError(msg, RET_CODE_PARSE_ERROR);
                } else {
                    requestListener.onError(msg, RET_CODE_NETWORK_ERROR);
                }
            }
        }, new GsonRequest.CancelListener() {
            @Override
            public void onCancel() {
                requestListener.onCancel();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = RequestManager.this.mHttpHeader;
                if (null == headers)
                    return super.getHeaders();
                return headers;
            }
        };
        
        // set the format for json deserialize
        if (null != mDateFormat) {
            gr.setDateFormat(mDateFormat);
        }
        // set the retry policy
        // DefaultRetryPolicy(int initialTimeoutMs,int maxNumRetries,float backoffMultiplier)
        RetryPolicy retryPolicy = new DefaultRetryPolicy(this.mTimeoutCount, this.mRetryTimes, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gr.setRetryPolicy(retryPolicy);
        // set the tag for dropping
        if (null != tag) {
            gr.setTag(tag);
        }
        requestListener.setRequest(gr);
        
        mRequestQueue.add(gr);
        requestListener.onRequest();
    }
    
}
