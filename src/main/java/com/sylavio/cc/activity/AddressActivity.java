/*
 * Edits the user's shipping address: name, phone, a region chosen in a picker dialog, and a detail
 * line. On open, a background thread fills the static cityList from a SQLite file bundled in
 * assets, and an AddressTask in mode 2 loads the saved address through ApiClient into the fields.
 * Save checks the four fields in order and runs AddressTask in mode 1 to upload. On success the
 * screen returns RESULT_OK and finishes. The address field is shared by the picker callback, the
 * task's UI-thread steps and its background step.
 */
package com.sylavio.cc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.dialog.AddressPickerDialog;
import com.sylavio.cc.model.AddressBean;
import com.sylavio.cc.model.ValueBean;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 收货地址
 */
public class AddressActivity extends MyBasicActivity implements View.OnClickListener {

    private EditText name, phone, info;
    private TextView city;
    /**
     * Holds the region parts set by the picker, plus the text fields copied in by onPreExecute. A
     * mode 2 load replaces it with the server's copy.
     */
    public AddressBean address = new AddressBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setTitle("收货地址");

        // initDB starts its own thread, so the region data loads in parallel with view setup and
        // the address fetch.
        initDB();

        name = (EditText) findViewById(R.id.name);
        name.addTextChangedListener(new InputWatcher(name));
        phone = (EditText) findViewById(R.id.phone);
        city = (TextView) findViewById(R.id.city);
        info = (EditText) findViewById(R.id.info);
        info.addTextChangedListener(new InputWatcher(info));
        findViewById(R.id.save).setOnClickListener(this);
        city.setOnClickListener(this);

        // Mode 2 loads the saved address. Using THREAD_POOL_EXECUTOR runs the task in parallel
        // instead of queuing it behind other AsyncTasks.
        new AddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
    }

    /**
     * Static, so the list is filled once per process and kept for every later instance of this
     * screen.
     */
    public static ArrayList<ValueBean> cityList = new ArrayList<ValueBean>();

    private void initDB() {
        // Loading is skipped whenever the list already has entries, for example on a second visit
        // to this screen.
        if (cityList.size() <= 0) {
            new Thread(new Runnable() {

                public void run() {

                    String dbPath = getApplicationContext().getDatabasePath("PublicCityData.s3db").getAbsolutePath();
                    // The asset is copied to the app database path only until the "citydb_init"
                    // preference is set; later runs open the existing copy.
                    if (!ConfigValues.getPrefs().getBoolean("citydb_init", false)) {
                        InputStream is;
                        FileOutputStream fs;
                        try {
                            is = getAssets().open("PublicCityData.s3db");
                            fs = new FileOutputStream(dbPath);
                            // Each read may return fewer than 1024 bytes, so only count bytes are
                            // written per pass.
                            byte[] buffer = new byte[1024];
                            while (is.available() > 0) {
                                int count = is.read(buffer);
                                if (count > 0) {
                                    fs.write(buffer, 0, count);
                                }
                            }
                            // The flag is written only after the copy loop completes. An exception
                            // before this point leaves it false, so the next open copies again.
                            ConfigValues.getPrefs().edit().putBoolean("citydb_init", true).apply();
                            is.close();
                            fs.close();
                        } catch (Exception e) {
                            // Any failure while copying closes the screen.
                            finish();
                            return;
                        }
                    }

                    SQLiteDatabase db = null;
                    try {
                        // Opened read-only, since the rows are only queried.
                        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                        if (db == null)
                            return;
                    } catch (Exception e) {
                        finish();
                        return;
                    }
                    // Distinct rows from tCity, with no filter, sorted by sCode.
                    Cursor cursor = db.query(true, "tCity", new String[]{"sCode", "sName", "sBelongCode"}, null,
                            null, null, null, "sCode", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            ValueBean value = new ValueBean();
                            // first holds the region code, label its name, and second the code it
                            // belongs to.
                            value.first = cursor.getInt(0);
                            value.label = cursor.getString(1);
                            value.second = cursor.getInt(2);
                            // Only labels longer than 5 characters are shortened, by deleting a
                            // fixed list of substrings in order. "自治区" is removed before "自治"; in
                            // the reverse order "自治区" would leave a stray "区".
                            if (value.label != null && value.label.length() > 5) {//简化行政区名称
                                value.label = value.label
                                        .replace("佤族", "")
                                        .replace("黎族", "")
                                        .replace("仡佬族", "")
                                        .replace("瑶族", "")
                                        .replace("苗族", "")
                                        .replace("哈尼族", "")
                                        .replace("布依族", "")
                                        .replace("布朗族", "")
                                        .replace("白族", "")
                                        .replace("侗族", "")
                                        .replace("羌族", "")
                                        .replace("撒拉族", "")
                                        .replace("拉祜族", "")
                                        .replace("彝族", "")
                                        .replace("蒙古族", "")
                                        .replace("朝鲜族", "")
                                        .replace("藏族", "")
                                        .replace("斡尔族", "")
                                        .replace("土族", "")
                                        .replace("满族", "")
                                        .replace("傣族", "")
                                        .replace("壮族", "")
                                        .replace("回族", "")
                                        .replace("维吾尔族", "")
                                        .replace("特别行政区", "")
                                        .replace("自治区", "")
                                        .replace("自治", "")
                                        .replace("土家族", "")
                                        .replace("保安族东乡族", "")
                                        .replace("哈萨克族", "")
                                        .replace("独龙族怒族", "")
                                ;
                            }
                            // Entries are appended to the shared static list as each row is read,
                            // while this thread is still running.
                            cityList.add(value);
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }).start();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.save:
                // The checks run in order and the first failure shows its toast and stops. The
                // phone check is only a length of at least 10 characters, so a 9-character entry
                // fails and any 10 characters pass.
                if (name.getText().toString().length() == 0) {
                    ToastUtils.showToastAtCenter("请填写姓名");
                    break;
                }
                if (phone.getText().toString().length() < 10) {
                    ToastUtils.showToastAtCenter("请填写正确的电话");
                    break;
                }
                if (city.getText().toString().length() == 0) {
                    ToastUtils.showToastAtCenter("请填写省市");
                    break;
                }
                if (info.getText().toString().length() == 0) {
                    ToastUtils.showToastAtCenter("请填写详细地址");
                    break;
                }
                // Mode 1 uploads; onPreExecute first copies the current text fields into address.
                new AddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.city:
                final AddressPickerDialog picker = new AddressPickerDialog(this, null, null, null);
                AlertDialog dA = picker.createDialog(new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this,dialog,which);
                        String tmp = "";
                        // The picker's choice is stored in address right away, but it is only
                        // uploaded on the next save.
                        address.province = picker.getSelectedProvince();
                        address.city = picker.getSelectedCity();
                        address.region = picker.getSelectedCounty();
                        // Each level is appended only when it differs from the one above. For
                        // example, province "A", city "A", county "B" gives "A/B".
                        if (address.province != null)
                            tmp = tmp + address.province;
                        if (address.city != null && !address.city.equals(address.province))
                            tmp = tmp + "/" + address.city;
                        if (address.region != null && !address.region.equals(address.city))
                            tmp = tmp + "/" + address.region;
                        city.setText(tmp);
                    }
                });
                if (!(dA instanceof AlertDialog)) {
                    dA.show();
                    break;
                }
                VdsAgent.showDialog(dA);
                break;
        }
    }

    /**
     * Runs one of two jobs chosen by the integer argument: 1 uploads address, and 2 fetches the
     * saved one. message carries a ToastException's text back to the UI thread.
     */
    private class AddressTask extends AsyncTask<Integer, Void, Boolean> {

        int mode = 1;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before either mode. For the mode 2 load at startup it copies
            // the still-empty fields, so a null server result leaves empty strings in address.
            address.mobile = phone.getText().toString();
            address.name = name.getText().toString();
            address.address = info.getText().toString();
        }


        @Override
        protected Boolean doInBackground(Integer... params) {
            // The mode is stored in a field because onPostExecute needs it to pick its branch.
            mode = params[0];
            switch (mode) {
                case 1:
                    try {
                        // A ToastException becomes a false result, with its message kept for the
                        // toast in onPostExecute.
                        ApiClient.updateAddress(address);
                    } catch (ToastException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                        return false;
                    }
                    break;
                case 2:
                    try {
                        AddressBean Address = ApiClient.getAddress();
                        // A null result keeps the current address instead of replacing it.
                        if (Address != null) {
                            address = Address;
                        }
                    } catch (ToastException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                        return false;
                    }
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Mode 1 success toasts, sets RESULT_OK and finishes; mode 1 failure shows the server
            // message. Mode 2 does nothing in the switch, and any other mode returns before the
            // fill below.
            switch (mode) {
                case 1:
                    if (result) {
                        ToastUtils.showToastAtCenter("保存成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }
                    ToastUtils.showToastAtCenter(message);
                    break;
                case 2:
                    break;
                default:
                    return;
            }
            // Runs after the switch for both modes when the result is true, copying address back
            // into the fields. Null parts are skipped, so those fields keep their current text.
            if (result && address != null) {
                if (address.name != null)
                    name.setText(address.name);
                if (address.mobile != null)
                    phone.setText(address.mobile);
                if (address.address != null)
                    info.setText(address.address);
                // Builds the region text with the same rule as the picker callback, so loaded and
                // picked regions display alike.
                String tmp = "";
                if (address.province != null)
                    tmp = tmp + address.province;
                if (address.city != null && !address.city.equals(address.province))
                    tmp = tmp + "/" + address.city;
                if (address.region != null && !address.region.equals(address.city))
                    tmp = tmp + "/" + address.region;
                city.setText(tmp);
            }
        }

    }
}
