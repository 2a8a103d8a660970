/*
 * Sends GET and POST requests through one lazily created Volley queue, adding the
 * Constant.X_AUTH_TOKEN header when asked and giving each request a 30-second timeout with no
 * retries. Successful bodies go to a caller's Listener or HttpCallBack. Failures pass through
 * wrapperCustomerizeErr, which can hand auth, server and no-connection errors to defaultError
 * (dismiss the progress dialog, then show the relogin dialog or a toast) and forwards only other
 * error types to the caller. init must run with a Context before getInstance returns non-null,
 * because getRequestQueue builds the queue from that stored Context. Shared state lives in static
 * fields here and in Constant (token, progress dialog, relogin dialog).
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import brileno.forzadata.com.brileno_patient.ui.LoginActivity;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class VolleyHttp {

    /**
     * Set only by the constructor, so it holds the Context passed to the first init call.
     */
    private static Context cxt;
    private static VolleyHttp instance;

    private VolleyHttp(Context cxt) {
        super();
        VolleyHttp.cxt = cxt;
    }

    /**
     * Returns null until init has been called.
     */
    public static VolleyHttp getInstance() {
        return instance;
    }

    public static VolleyHttp init(Context cxt) {
        // Later calls return the existing instance and ignore their Context argument.
        if (instance == null) instance = new VolleyHttp(cxt);
        return instance;
    }

    private RequestQueue mRequestQueue;

    /**
     * Dismisses the progress dialog first, then routes the three handled error types to the shared
     * listeners; for any other type it does nothing beyond the dismissal.
     */
    public Response.ErrorListener defaultError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (Constant.PROGRESS_DIALOG != null) {
                ViewInject.dismissProgressDialog();
            }
            if (error instanceof AuthFailureError) {
                reloginErr.onErrorResponse(error);
            } else if (error instanceof ServerError) {
                serverError.onErrorResponse(error);
            } else if (error instanceof NoConnectionError) {
                noConnError.onErrorResponse(error);
            }
        }
    };

    /**
     * Matches exactly the types defaultError routes, so that the wrapper never passes the same
     * error both to the shared handling and to the caller.
     */
    public boolean handled(VolleyError error) {
        return (error instanceof AuthFailureError) ||
                (error instanceof ServerError) ||
                (error instanceof NoConnectionError);
    }

    /**
     * A null listener gets defaultError directly, whatever customer is. Otherwise, with customer
     * true, a timeout first goes through defaultError (which only dismisses the dialog) and then
     * reaches the caller; with customer false, a ServerError is dropped with no toast and no call
     * to the caller.
     */
    private Response.ErrorListener wrapperCustomerizeErr(final Response.ErrorListener errorListener, final boolean customer) {
        return errorListener == null ? defaultError : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KJLoger.debug("customer=" + customer);
                if (customer) {
                    defaultError.onErrorResponse(error);
                }
                if (!handled(error)) {
                    errorListener.onErrorResponse(error);
                }
            }
        };
    }

    /**
     * Errors always go through the shared handling (customer true), and the caller's listener
     * receives the raw body without a JSON check.
     */
    @Deprecated
    public void get(final String url, final boolean needToken, final Response.Listener<String> listener,
                    Response.ErrorListener errorListener, Map<String, String> params) {
        String tmpUrl = url;
        // Keys are appended as given and values URL-encoded, in the map's iteration order.
        // For example, {a=1, b=2} turns url into url?a=1&b=2.
        if (params != null && !params.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(url);
            Iterator<Map.Entry<String, String>> iterator = new LinkedHashMap<String, String>(params).entrySet().iterator();
            int i = 1;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (i == 1) {
                    stringBuilder.append("?" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
                } else {
                    stringBuilder.append("&" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
                }
                // Removes from a copy as it goes, so the caller's map stays as it was.
                iterator.remove();
                i++;
            }
            tmpUrl = stringBuilder.toString();
        }
        KJLoger.debug(tmpUrl);
        // This constructor issues a GET.
        StringRequest sr = new StringRequest(tmpUrl,
                listener,
                wrapperCustomerizeErr(errorListener, true)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map per call; with needToken false, no extra header is sent.
                Map<String, String> headers = new HashMap<String, String>();
                if (needToken) {
                    // Constant.TOKEN is read each time Volley asks for the headers, not when get
                    // is called.
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                }
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                return getCustomerRetryPolicy();
            }
        };
        getRequestQueue().add(sr);
    }

    /**
     * 30000 ms timeout and zero retries, so each request makes one attempt; the 1.0 backoff
     * multiplier has no effect with no retries.
     */
    private RetryPolicy getCustomerRetryPolicy() {
        return new DefaultRetryPolicy(
                30 * 1000, 0, 1.0f);
    }

    /**
     * Created on first use from the stored Context, which is why init must come first.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(cxt);
        return mRequestQueue;
    }

    /**
     * Marks the stored login status as logged out before anything else, even when the dialog is
     * already showing, and shows the dialog on the top activity from KJActivityStack when there is
     * one, else on the stored Context.
     */
    public Response.ErrorListener reloginErr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Context aty = cxt;
            PreferenceUtils.setLogoutStatus(cxt, true);
            if (KJActivityStack.create() != null && KJActivityStack.create().topActivity() != null) {
                aty = KJActivityStack.create().topActivity();
            }
            // The anonymous click handler can only capture a final variable.
            final Context finalAty = aty;
            // Dismissed without the null check defaultError does; when reached through
            // defaultError, the dialog has already been dismissed there.
            ViewInject.dismissProgressDialog();
            // Kept in Constant.DIALOG so that the click handler can cancel it; while it shows, later
            // auth failures add no second one.
            if (Constant.DIALOG != null && Constant.DIALOG.isShowing()) return;
            Constant.DIALOG = UIHelper.create().getCommonDialogView(aty,
                    "验证失效，请重新登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog, sets BEFORE_LOGIN, then opens LoginActivity from
                            // the same context the dialog was shown on.
                            Constant.DIALOG.cancel();
                            Constant.BEFORE_LOGIN = true;
                            Intent loginIntent = new Intent(cxt, LoginActivity.class);
                            finalAty.startActivity(loginIntent);
                        }
                    });
        }
    };
    public Response.ErrorListener serverError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.toast("服务器挂了");
        }
    };
    /**
     * Only logs the error; the setter lets callers swap in another listener.
     */
    public Response.ErrorListener emptyErr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            KJLoger.debug("log:" + error.toString());
        }
    };
    /**
     * This is the listener defaultError calls for NoConnectionError.
     */
    public Response.ErrorListener noConnError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.toast("请检查网络");
        }
    };
    private Dialog dialog;

    public Response.ErrorListener getEmptyErr() {
        return emptyErr;
    }

    public void setEmptyErr(Response.ErrorListener emptyErr) {
        this.emptyErr = emptyErr;
    }

    /**
     * Shows the same toast as noConnError but is a separate field, so replacing it through
     * setNetworkErr leaves defaultError's behaviour unchanged.
     */
    public Response.ErrorListener networkErr = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ViewInject.toast("请检查网络");
        }
    };

    public Response.ErrorListener getNetworkErr() {
        return networkErr;
    }

    public void setNetworkErr(Response.ErrorListener networkErr) {
        this.networkErr = networkErr;
    }

    /**
     * The JSONObject is the request body. A success passes the response object's string form to
     * onParse, and every error the wrapper forwards reaches onError with the same fixed message.
     */
    public void postJson(final String url, JSONObject param, final boolean needToken,
                         final HttpCallBack httpCallBack, final Map<String, String> params) {
        KJLoger.debug(url);
        if (param != null) KJLoger.debug(param.toString());
        // Auth, server and no-connection failures reach the user only through defaultError; other
        // types, such as a timeout, reach httpCallBack.onError.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        KJLoger.debug(jsonObject.toString());
                        httpCallBack.onParse(jsonObject.toString());
                    }
                }, wrapperCustomerizeErr(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                httpCallBack.onError("请检查网络");
            }
        }, true)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (needToken) {
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                }
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                return getCustomerRetryPolicy();
            }
        };
        getRequestQueue().add(request);
    }

    /**
     * Sends the token and no form parameters.
     */
    public void postJson(String url, JSONObject param, HttpCallBack httpCallBack) {
        postJson(url, param, true, httpCallBack);
    }

    /**
     * Passes null form parameters.
     */
    public void postJson(String url, JSONObject param, boolean needToken, HttpCallBack httpCallBack) {
        postJson(url, param, needToken, httpCallBack, null);
    }

    /**
     * Keeps the shared error handling on (customerListener true).
     */
    public void get(final String url, final boolean needToken, final HttpCallBack httpCallBack,
                    Map<String, String> params) {
        get(url, needToken, httpCallBack, params, true);
    }

    /**
     * With customerListener false, auth, server and no-connection errors produce no toast, relogin
     * dialog or dialog dismissal. Other transport errors, such as a timeout, reach
     * httpCallBack.onError.
     */
    public void get(final String url, final boolean needToken, final HttpCallBack httpCallBack,
                    Map<String, String> params, boolean customerListener) {
        String tmpUrl = url;
        if (params != null && !params.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(url);
            Iterator<Map.Entry<String, String>> iterator = new LinkedHashMap<String, String>(params).entrySet().iterator();
            int i = 1;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (i == 1) {
                    stringBuilder.append("?" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
                } else {
                    stringBuilder.append("&" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
                }
                // Same query building as the deprecated get, on a copy of the caller's map.
                iterator.remove();
                i++;
            }
            tmpUrl = stringBuilder.toString();
        }
        KJLoger.debug(tmpUrl);

        // The raw body reaches onParse only if it parses as a JSON object; a body such as OK makes
        // the parse fail, and onError receives the exception's message instead.
        StringRequest sr = new StringRequest(tmpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);

                try {
                    // only checks that the response is valid JSON
                    new JSONObject(response);
                    httpCallBack.onParse(response);
                } catch (JSONException e) {
                    httpCallBack.onError(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, wrapperCustomerizeErr(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The message is the same whatever the actual error type.
                httpCallBack.onError("请检查网络");
            }
        }, customerListener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (needToken) {
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                }
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                return getCustomerRetryPolicy();
            }
        };
        getRequestQueue().add(sr);
    }

    /**
     * Token on, shared error handling on.
     */
    public void get(String url, HttpCallBack httpCallBack, Map<String, String> params) {
        get(url, true, httpCallBack, params);
    }

    /**
     * Token on, no query string.
     */
    public void get(String url, HttpCallBack httpCallBack) {
        get(url, true, httpCallBack, null);
    }

    /**
     * Form parameters come from params through getParams, and Volley sends them as the POST body;
     * errors always go through the shared handling.
     */
    public void post(String url, final boolean needToken, final HttpCallBack httpCallBack, final Map<String, String> params) {
        KJLoger.debug(url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);


                try {
                    // only checks that the response is valid JSON
                    new JSONObject(response);
                    httpCallBack.onParse(response);
                } catch (JSONException e) {
                    httpCallBack.onError(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, wrapperCustomerizeErr(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                httpCallBack.onError("请检查网络");
            }
        }, true)) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Produces the same headers as the other requests, only split into two return
                // paths.
                if (needToken) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                    return headers;
                }
                return new HashMap<String, String>();
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                return getCustomerRetryPolicy();
            }
        };
        getRequestQueue().add(sr);
    }

    /**
     * Sends the token.
     */
    public void post(String url, HttpCallBack httpCallBack, Map<String, String> params) {
        post(url, true, httpCallBack, params);
    }

}
