/*
 * Runs the daily check-in screen: seven reward marks joined by six connector lines, a sign button
 * and a note about the streak. onCreate first shows the cached reward values and streak days from
 * preferences via load, then calls signIn(false) to read the live state. Pressing the sign button
 * while it is selected calls signIn(true) to check in. Both paths fill the shared list and days
 * fields and then call setViews, which redraws the marks, button and note. The title bar's right
 * text opens the credit page, and returning from it refreshes user info on a background thread.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends MyBasicActivity implements View.OnClickListener {
    /**
     * One mark per day of a seven-day cycle; lines has one fewer entry, and line i sits after mark
     * i.
     */
    private int[] marks = new int[]{R.id.mark_0, R.id.mark_1, R.id.mark_2, R.id.mark_3, R.id.mark_4, R.id.mark_5, R.id.mark_6};
    private int[] lines = new int[]{R.id.line_0, R.id.line_1, R.id.line_2, R.id.line_3, R.id.line_4, R.id.line_5};
    private View signBtn;
    private TextView note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setTitle("签到");
        // Needs a logged-in user with a mobile number of at least 11 characters; otherwise it
        // sends the user to login or phone binding. The button stays disabled until the request
        // finishes, so repeated taps cannot send more requests. The returned url opens
        // CreditActivity with request code 768, which onActivityResult handles.
        setRightTxt(getString(R.string.money_withdrawals), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UserManager.isLoggedIn()) {
                    UserManager.login(SignActivity.this);
                } else {
                    if (ApiClient.currentUser.mobile != null && ApiClient.currentUser.mobile.length() >= 11) {
                        setRightTxtEnable(false);
                        ApiClient.request(ApiUrls.CREDIT_URL, null,
                                new ResponseCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        Intent intent = new Intent(SignActivity.this, CreditActivity.class);
                                        intent.putExtra("url", response.optString("url", null));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivityForResult(intent, 768);

                                    }

                                    @Override
                                    public void onFinish() {
                                        setRightTxtEnable(true);
                                    }
                                });
                    } else {
                        startActivity(new Intent(SignActivity.this, BindPhoneActivity.class));
                    }
                }

            }
        });
        signBtn = findViewById(R.id.signBtn);
        signBtn.setOnClickListener(this);
        note = (TextView) findViewById(R.id.note);
        WebView mWebView = (WebView) findViewById(R.id.mWebView);
        mWebView.loadUrl("http://api.app.example/share/signrule");
        // load dereferences currentUser.uid, so it runs only when a user is set; signIn(false)
        // then asks the server for the current state without checking in.
        if (ApiClient.currentUser != null)
            load();
        signIn(false);

    }

    /**
     * Reward value per day, filled from award_list. Both fillers require at least 7 entries before
     * calling setViews, which needs a non-empty list.
     */
    private List<Integer> list = new ArrayList<Integer>();

    /**
     * Consecutive days signed, taken from the server or from the cached ContinuedDays_ preference
     * for the user's uid.
     */
    private int days = 0;

    private void setViews() {
        for (int i = 0; i < marks.length && i < list.size(); i++) {
            TextView mark = (TextView) findViewById(marks[i]);
            mark.setText("+" + String.valueOf(list.get(i)));
            if (i + 1 <= days) {
                mark.setSelected(true);
                if (i < lines.length)
                    findViewById(lines[i]).setSelected(true);
            } else {
                mark.setSelected(false);
                if (i < lines.length)
                    findViewById(lines[i]).setSelected(false);
            }
        }
        int showMark;
        if (days >= list.size()) showMark = list.get(list.size() - 1);
        else showMark = list.get(days);

        // The button is selected while today is unsigned; onClick uses that selection to choose
        // between signing and opening invites.
        signBtn.setSelected(!UserManager.hasSignedToday());
        if (days >= 7) {
            note.setText("您签到已满" + 7 + "天，下次签到奖励" + showMark + "金币");
        } else
            note.setText("您已连续签到" + days + "天，下次签到奖励" + showMark + "金币");
    }

    @Override
    public void onClick(View v) {
        // A selected button means today is not yet signed, so the tap checks in; otherwise the tap
        // leads to the invite screen, requiring login first.
        if (v.isSelected()) {
            MobclickAgent.onEvent(this, "26sign");
            signIn(true);
        } else {
            MobclickAgent.onEvent(this, "26event_categorytypeinvite");
            if (!UserManager.isLoggedIn()) {
                UserManager.login(this);
            } else {
                Intent intent = new Intent(this, InviteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed or cancelled login closes the screen, since the sign state needs a user; a
        // successful login reloads the state.
        if (requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE) {
            if (resultCode == RESULT_OK) {
                signIn(false);
            } else {
                finish();
            }
        } else if (requestCode == 768) {
            SignTask st = new SignTask();
            st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }

    /**
     * Type 1 refreshes user info (UserManager.refreshUserInfo, which answers on the main thread).
     */
    private class SignTask extends AsyncTask<Integer, Integer, Boolean> {
        private int taskType = 1;
        private String errorMessage = "";

        @Override
        protected Boolean doInBackground(Integer... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTaskResult(result);
        }

        /**
         * Runs on a pool thread through doInBackground. taskType is stored here so that
         * onTaskResult, on the main thread, can switch on it.
         */
        protected Boolean runTask(Integer... params) {
            taskType = params[0];
            switch (taskType) {
                case 1:
                    UserManager.refreshUserInfo();
                    break;
                default:
                    break;
            }
            return true;
        }

        protected void onTaskResult(Boolean success) {
            switch (taskType) {
                case 1:
                    if (!success)
                        ToastUtils.showToastAtCenter(errorMessage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * status "1" performs the check-in and "0" only queries. The success toast appears only when a
     * check-in was asked for and the reply says today_signed is 1.
     */
    private void signIn(final boolean sign) {
        CustomRequestParams params = new CustomRequestParams();
        if (sign) {
            params.put("status", "1");
        } else {
            params.put("status", "0");
        }
        ApiClient.request(ApiUrls.SIGN_IN, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!UserManager.isLoggedIn()) {
                            UserManager.login(SignActivity.this);
                        } else {
                            int allOfGold = response.optInt("allgloden", 0);
                            days = response.optInt("continued_days", 0);
                            int today_signed = response.optInt("today_signed", 0);
                            JSONArray awardArray = response.optJSONArray("award_list");
                            // A reply with fewer than 7 awards changes nothing on screen, which
                            // keeps setViews from indexing an empty list.
                            if (awardArray != null && awardArray.length() >= 7) {
                                if (sign && today_signed == 1) {
                                    CustomToast.showIconToast(SignActivity.this, "签到成功",
                                            R.mipmap.toast_icon_success);
                                }
                                // Caches the award array, the streak and today's flag before
                                // redrawing, then stores the total gold reported as allgloden on
                                // the current user.
                                UserManager.saveSignInfo(awardArray.toString(), days, today_signed == 1);
                                list.clear();
                                for (int i = 0; i < awardArray.length(); i++) {
                                    list.add(awardArray.optInt(i));
                                }
                                setViews();
                                ApiClient.currentUser.integral = (allOfGold);
                            }
                        }
                    }

                    @Override
                    public void onError(int statusCode) {
                        super.onError(statusCode);
                        UserManager.login(SignActivity.this);
                    }
                });
    }

    /**
     * Reads the cached award JSON and the streak stored for this uid. A missing, malformed or
     * short array leaves the views untouched.
     */
    private void load() {
        String signJson = ConfigValues.getPrefs().getString("SignJson", null);
        days = ConfigValues.getPrefs().getInt("ContinuedDays_" + ApiClient.currentUser.uid, 0);
        if (!TextUtils.isEmpty(signJson)) {
            try {
                JSONArray awardArray = new JSONArray(signJson);
                if (awardArray != null && awardArray.length() >= 7) {
                    list.clear();
                    for (int i = 0; i < awardArray.length(); i++) {
                        list.add(awardArray.optInt(i));
                    }
                    setViews();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
