/*
 * Runs one HTTP API request on a new background thread and reports the outcome through a single
 * ApiTaskCallbackListener. setListener must be called before runThread, because every path in the
 * worker calls the listener. The callback fires on that worker thread, so any UI work inside it
 * must be moved to the main thread. The randomCode argument is passed back unchanged so one
 * listener can tell several requests apart.
 */
package com.dalvitix.catholic.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.dalvitix.catholic.MyApp;
import com.dalvitix.catholic.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CallApiRunOnThread {
    private ApiTaskCallbackListener listener;

    public void setListener(ApiTaskCallbackListener listener) {
        this.listener = listener;
    }

    public void runThread(final MyApp myApp, final Context context, final String url, final String method, final JSONObject jsonObject, final List<NameValuePair> nameValuePairs, final boolean isJson, final int randomCode) {
        Thread th = new Thread(new Runnable() {
            public void run() {
                // Starts from the generic failure text, so any error before the server sends a
                // message still produces a readable reason.
                String message = context.getResources().getString(R.string.request_failed);

                if (myApp.isNetworkAvailable()) {
                    JSONObject jsonResult = null;
                    String result = null;

                    try {
                        // Only the exact string "GET" takes this path; any other method goes
                        // through PostData.
                        if (method.equals("GET")) {
                            GetData getData = new GetData();
                            result = getData.GET(url);
                            jsonResult = new JSONObject(result);
                            message = jsonResult.getString("message");
                        } else {
                            PostData postData = new PostData();

                            if (isJson) {
                                // Both POST branches send to Constant.url; isJson chooses between
                                // a JSON body and form name-value pairs.
                                URL apiUrl = new URL(Constant.url);
                                result = postData.JSON_POST(apiUrl, jsonObject, method);
                            } else {
                                URL apiUrl = new URL(Constant.url);
                                result = postData.POST(apiUrl, nameValuePairs, method);
                            }

                            // An empty or null POST response leaves jsonResult null, so the check
                            // below reports a failure with the default message.
                            if (!TextUtils.isEmpty(result)) {
                                jsonResult = new JSONObject(result);
                                message = jsonResult.getString("message");
                            }
                        }

                        // Success needs a "result" field equal to "OK" in any case. For
                        // {"result":"ok","message":"Saved"} the listener gets true together with
                        // the whole raw JSON text, while a failure passes only the message string.
                        if (jsonResult != null && jsonResult.getString("result").equalsIgnoreCase("OK")) {
                            listener.onResult(true, result, randomCode);
                        } else {
                            listener.onResult(false, message, randomCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onResult(false, message, randomCode);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        listener.onResult(false, message, randomCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onResult(false, message, randomCode);
                    }
                } else {
                    // With no network no request is made, and the listener receives the
                    // NETWORK_ERROR constant so callers can tell this case apart.
                    message = Constant.NETWORK_ERROR;
                    listener.onResult(false, message, randomCode);
                }
            }
        });

        th.start();
    }
}
