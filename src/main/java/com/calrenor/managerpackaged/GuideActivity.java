/*
 * The splash activity asks the server which screen to open, using a POST with an appid form field.
 * It tries URL1 with APPID1 first and falls back to URL2 with APPID2. Replies go through
 * onMainResponse into disposeData, which turns them into one of three states. Errors go through
 * onFailure. Both paths end in sendMessage, which hands the state to requestNext to act on the UI
 * thread. The isAlive flag is set in onCreate and cleared in onDestroy, so any callback that
 * arrives after the activity is gone does nothing.
 */
package com.calrenor.managerpackaged;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class GuideActivity extends AppCompatActivity {

    /* 0只显服务器维护中，1直接跳转，2跳转content页面 */
    private final int ERROR = 0;
    private final int JUMP_MAIN = 1;
    private final int JUMP_WEB = 2;
    /**
     * Filled only when the server state is neither blank nor 1; jumpPackActivity reads it, so it
     * must be set before JUMP_WEB is sent.
     */
    private PackBean bean;
    private boolean isAlive;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not being the task root after a launcher start means the app is already running beneath,
        // so this copy closes; a non-launcher start that is not the task root neither shows the
        // layout nor sends a request.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        } else {
            setContentView(R.layout.activity_splash);
            isAlive = true;
            init();
        }
    }

    public void init() {
        getRequestMain(Constants.URL1, Constants.APPID1);
    }

    /**
     * A rejected reply from the first endpoint retries on the second; a rejected reply from any
     * other URL shows the maintenance toast and closes.
     */
    protected void judge(String url) {
        if (url.equals(Constants.URL1)) {
            getRequestMain(Constants.URL2, Constants.APPID2);
        } else {
            sendMessage(ERROR, "Database maintenance. . .");
        }
    }

    protected void sendMessage(int state, String content) {
        Message message = new Message();
        message.what = state;
        message.obj = content;
        requestNext(message);
    }

    public void onFailure(VolleyError e, String url) {
        if (!isAlive) {
            return;
        }
        Cuslogs.log("----onfailure");
        String message = e.getMessage();
        // A message containing "timeout" resends to the same endpoint with no counter, so repeated
        // timeouts keep retrying while the activity lives; other errors move from the first
        // endpoint to the second, and an error on the second shows its text and closes.
        if (message != null && message.contains("timeout")) {
            if (url.equals(Constants.URL1)) {
                getRequestMain(Constants.URL1, Constants.APPID1);
            } else {
                getRequestMain(Constants.URL2, Constants.APPID2);
            }
            return;
        }

        // 判断哪个链接
        if (url.equals(Constants.URL1)) {
            getRequestMain(Constants.URL2, Constants.APPID2);
        } else {
            // The message may be null here, in which case requestNext skips the toast and only
            // finishes.
            sendMessage(ERROR, message);
        }
    }

    public void onMainResponse(String s, String url) {
        if (!isAlive) {
            return;
        }
        // A blank body and an unparsable body are both handled like a rejected reply, through
        // judge.
        if (Cuslogs.isBlank(s)) {
            judge(url);
        } else {
            try {
                disposeData(s, url);
            } catch (JsonParseException | NumberFormatException e) {
                judge(url);
            }
        }
    }

    public void disposeData(String response, String url) {
        Gson gson = new Gson();
        PackBean bean = gson.fromJson(response, PackBean.class);
        // A reply is accepted only with code 200 and a non-null data object; anything else counts
        // as a rejection from this endpoint.
        if (bean != null && bean.getCode() == 200 && bean.getData() != null) {
            PackBean.DataBean data = bean.getData();
            // A blank state defaults to JUMP_MAIN; any other number, such as "2", "0" or "5", goes
            // to the content page, since only 1 means main.
            int state = Cuslogs.isBlank(data.getState()) ? JUMP_MAIN : Integer.parseInt(data.getState());
            if (state != JUMP_MAIN) {
                this.bean = bean;
                sendMessage(JUMP_WEB, null);
            } else {
                sendMessage(JUMP_MAIN, null);
            }
        } else {
            judge(url);
        }
    }

    public void requestNext(Message msg) {
        if (!isAlive) {
            return;
        }
        // Posting to the UI thread keeps finish and startActivity on the main thread whatever
        // thread sendMessage runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (msg.what) {
                    case ERROR:
                        // 提示信息后关闭
                        if (msg.obj != null) {
                            Cuslogs.toast(GuideActivity.this, (String) msg.obj);
                        }
                        finish();
                        break;
                    case JUMP_MAIN:
                        // 直接跳转
                        jumpMainActivity();
                        break;
                    case JUMP_WEB:
                        // 跳转content页面
                        jumpPackActivity();
                        break;
                }
            }
        });
    }

    /**
     * 跳转function
     */
    public void jumpMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void jumpPackActivity() {
        // Needs bean to have been stored by disposeData; the receiving activity has to read these
        // exact extra keys, such as "discount_url".
        PackBean.DataBean data = bean.getData();
        startActivity(new Intent(this, PackActivity.class)
                .putExtra("url", data.getUrl())
                .putExtra("url1", data.getUrl1())
                .putExtra("share", data.getShare())
                .putExtra("content", data.getContent())
                .putExtra("discount_url", data.getDiscountUrl())
                .putExtra("handsel_url", data.getHandselUrl())
                .putExtra("safety_url", data.getSafetyUrl())
                .putExtra("download_url", data.getDownloadUrl())
                .putExtra("goweb", data.getGoweb())
                .putExtra("version", data.getVersion()));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cleared, late Volley callbacks return early instead of starting activities;
        // stopping the queue then halts its dispatchers.
        isAlive = false;
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            jumpMainActivity();
        }
    };

    /**
     * The queue is created once and reused for every retry; the url captured by both listeners
     * tells onMainResponse and onFailure which endpoint answered.
     */
    private void getRequestMain(String url, String appid) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        onMainResponse(s, url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Cuslogs.log(volleyError.getMessage());
                onFailure(volleyError, url);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("appid", appid);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
}
