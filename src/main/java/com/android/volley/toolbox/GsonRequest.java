/*
 * Volley request that decodes the response body as JSON into mClass and hands the object to
 * mListener. Both public constructors feed one private constructor. The map form folds params into
 * the url through buildUrl for GET and drops them; for other methods it keeps them for getParams.
 * The string form keeps a raw body, which getBody and getBodyContentType then prefer over params.
 * Volley calls parseNetworkResponse before deliverResponse, and decoding failures come back as
 * ParseError instead of a result.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose response body is parsed with Gson into T. For GET the params go into the url;
 * for POST a map is sent as form params and a string as the request body.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Called for a request cancelled through RequestManager.cancelAll.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Sent only with a string body; map params keep Volley's form type.
     */
    private static final String BODY_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    private final CancelListener mCancelListener;
    private final Map<String, String> mParams;
    private final String mRequestBody;
    /**
     * Optional Gson date pattern; null keeps Gson's default date handling. It is read in
     * parseNetworkResponse, so it must be set before the response arrives.
     */
    private String mDateFormat;

    public GsonRequest(int method, String url, String requestBody, Class<T> clz,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            CancelListener cancelListener) {
        this(method, url, null, requestBody, clz, listener, errorListener, cancelListener);
    }

    public GsonRequest(int method, String url, Map<String, String> params, Class<T> clz,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            CancelListener cancelListener) {
        // For GET the params become the query string, and null is passed as params so getParams
        // adds no body. For other methods, such as POST, the url is kept and the map goes out as
        // form params. requestBody is null here, so getBody falls back to Volley's form encoding.
        this(method, method == Method.GET ? buildUrl(url, params) : url,
                method == Method.GET ? null : params, null, clz, listener, errorListener, cancelListener);
    }

    private GsonRequest(int method, String url, Map<String, String> params, String requestBody,
            Class<T> clz, Response.Listener<T> listener, Response.ErrorListener errorListener,
            CancelListener cancelListener) {
        super(method, url, errorListener);
        mClass = clz;
        mListener = listener;
        mCancelListener = cancelListener;
        mParams = params;
        mRequestBody = requestBody;
    }

    private static String buildUrl(String url, Map<String, String> params) {
        // Null or empty params leave the url unchanged, with no query part added.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Entries go in the map's iteration order, so a TreeMap gives sorted keys, as in a=1&b=2.
        UrlBuilder builder = new UrlBuilder(url).startParam();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendParam(param.getKey(), param.getValue());
        }
        return builder.toString();
    }

    public void setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
    }

    public CancelListener getCancelListener() {
        return mCancelListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public String getBodyContentType() {
        // A string body is labeled JSON; otherwise Volley's default form content type applies.
        return mRequestBody == null ? super.getBodyContentType() : BODY_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mRequestBody == null) {
            // With no string body, Volley encodes non-empty getParams as a form body, and gives
            // null otherwise, as for GET.
            return super.getBody();
        }
        try {
            return mRequestBody.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            // The encoding name comes from getParamsEncoding, UTF-8 unless overridden, so the
            // checked exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Charset from the Content-Type header, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A Gson is built per response, so the date format set at parse time applies.
            Gson gson = mDateFormat == null ? new Gson()
                    : new GsonBuilder().setDateFormat(mDateFormat).create();
            // Cache headers let Volley's cache keep the entry according to the server's caching
            // rules.
            return Response.success(gson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become ParseError, which Volley passes to the error listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
