/*
 * Drives a phone-number sign-up and password-reset screen in three modes chosen by regType. Mode 0
 * takes a phone and a voice verification code, mode 1 takes a password and invite code to finish
 * sign-up, and mode 2 takes phone, code and a new password. onActivityCreated shows field rows per
 * mode and wires watchers that enable the send and submit buttons. onClick checks the input and
 * starts a RegisterTask with an action number. That task reads the fields on the main thread,
 * calls ApiClient on a worker thread, then chains the next step: a resend countdown, or a mode-1
 * fragment carrying the phone and code.
 */
package com.sylavio.cc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

@Instrumented
public class RegFragment extends Fragment implements View.OnClickListener {

    private EditText code, passwd, username, invite;
    private TextView send, reg, notice_view;
    /**
     * Screen mode: 0 is phone and code, 1 is the password step that finishes registration, and 2
     * is password reset. Any other value matches no layout branch, but the listeners are still
     * wired.
     */
    private int regType = 0;

    /**
     * Phone number and verification code handed over from the mode-0 step; mode 1 sends these, not
     * the visible fields, to registerByMobile.
     */
    private String codeString, usernameString;
    /**
     * Shown only while the mode-0 code check runs and dismissed in that task's result handler.
     */
    private ProgressDialog progressDialog;
    /**
     * Tap targets beside the phone and password fields: the first empties the phone field, and the
     * second toggles password visibility.
     */
    private View actionbar_input_clear,actionbar_inputpwd_clear;

    public static Fragment getInstance(int type) {
    	return getInstance(type, null, null);
    }
    
    /**
     * Packs mode, phone and code into the arguments. The shorter overload passes null for both
     * strings, and only mode 1 reads them.
     */
    public static Fragment getInstance(int type, String username, String code) {
        Fragment f = new RegFragment();
        Bundle args = new Bundle();
        args.putInt("regType", type);
        args.putString("username", username);
        args.putString("code", code);
        f.setArguments(args);
        return f;
    }

    /**
     * Saves the same three values that the arguments carry, so onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", usernameString);
        outState.putString("code", codeString);
        outState.putInt("regType", regType);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            regType = savedInstanceState.getInt("regType", 0);
            usernameString = savedInstanceState.getString("username", null);
            codeString = savedInstanceState.getString("code", null);
        }
        // Arguments are read after the saved state, so when the fragment has arguments their
        // values replace the restored ones.
        Bundle b = getArguments();
        if(b != null){
        	regType = b.getInt("regType", 0);
            usernameString = b.getString("username", null);
            codeString = b.getString("code", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through getView(), which relies on onCreateView having returned the
        // inflated layout.
        final View inviteView = getView().findViewById(R.id.invite_view);
        final View nameView = getView().findViewById(R.id.name_view);
        final View codeView = getView().findViewById(R.id.code_view);
        final View passwdView = getView().findViewById(R.id.passwd_view);

        code = (EditText) getView().findViewById(R.id.code);
        send = (TextView) getView().findViewById(R.id.send);
        passwd = (EditText) getView().findViewById(R.id.passwd);
        username = (EditText) getView().findViewById(R.id.username);
        invite = (EditText) getView().findViewById(R.id.invite_code);
        reg = (TextView) getView().findViewById(R.id.reg);
        notice_view = (TextView) getView().findViewById(R.id.notice_view);

        // Mode 0 shows only the phone and code rows. Submit starts disabled until the watchers see
        // a phone longer than 10 characters and a non-empty code.
        if (regType == 0) {
            // The cast requires the host activity to extend MyBasicActivity.
            if (getActivity() != null) {
                ((MyBasicActivity) getActivity()).setTitle("注册");
            }
            passwd.setHint("密码");
            username.setHint("手机号");
            reg.setText("下一步");
            reg.setEnabled(false);
            inviteView.setVisibility(View.GONE);
            passwdView.setVisibility(View.GONE);
            getView().findViewById(R.id.txt).setVisibility(View.GONE);
        } else if (regType == 1) {
            if (getActivity() != null) {
                ((MyBasicActivity) getActivity()).setTitle("注册");
            }
            passwd.setHint("密码");
            username.setHint("手机号");

            nameView.setVisibility(View.GONE);
            codeView.setVisibility(View.GONE);
            notice_view.setVisibility(View.GONE);

        } else if (regType == 2) {
            if (getActivity() != null) {
                ((MyBasicActivity) getActivity()).setTitle("找回密码");
            }
            passwd.setHint("新密码");
            username.setHint("注册手机");
            LogUtils.logDebug("状态: " + username.isEnabled());
            username.setEnabled(true);

            getView().findViewById(R.id.invite_view).setVisibility(View.GONE);
            getView().findViewById(R.id.txt).setVisibility(View.GONE);
        }
        actionbar_input_clear = getView().findViewById(R.id.actionbar_input_clear);
        actionbar_inputpwd_clear = getView().findViewById(R.id.actionbar_inputpwd_clear);
        actionbar_input_clear.setOnClickListener(this);
        actionbar_inputpwd_clear.setOnClickListener(this);
        // Phone watcher: more than 10 characters enables send, so an 11-digit number qualifies.
        // Submit also needs a non-empty code. The clear button shows only while the field has
        // text.
        username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() > 10){
					send.setEnabled(true);
				}else{
		            send.setEnabled(false);
				}
				if(s != null && s.length() > 10 && code.getText().length() > 0){
					reg.setEnabled(true);
				}else{
					reg.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					actionbar_input_clear.setVisibility(View.GONE);
                } else {
                	actionbar_input_clear.setVisibility(View.VISIBLE);
                }
			}
		});
        // The clear button shows only while the phone field has both focus and text.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    if (username.getText().length() != 0) {
                    	actionbar_input_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        // The base watcher's afterTextChanged runs first. Then the visibility toggle is shown only
        // while the password has text.
        passwd.addTextChangedListener(new InputWatcher(username) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                	actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                    if (passwd.getText().length() != 0) {
                    	actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
		// Applies the same submit rule as the phone watcher, so whichever of the two fields
		// changes last decides the button state.
		code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0 && username.getText().length() > 10) {
					reg.setEnabled(true);
				}else{
					reg.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
        
        reg.setOnClickListener(this);
        send.setOnClickListener(this);	
    }

    @Instrumented
    @Override
    public void onClick(View v) {
    	// Reports the click to the analytics agent before handling it.
    	VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.send: {
        		// Send and the phone field stay locked until the send fails or the countdown ends,
        		// so the number cannot change while a code is pending.
        		send.setClickable(false);
        		send.setEnabled(false);
        		username.setEnabled(false);
        		
        		ToastUtils.showToastAtCenter("您将接到全民免费的语音验证电话，并非诈骗电话，请放心接听");
        		
        		// Action 1 requests a voice code in modes 0 and 2. The thread-pool executor lets
        		// this task and later ones, such as the countdown, run side by side instead of
        		// queuing on AsyncTask's serial executor.
        		new RegisterTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, 1);
    			
    			
                break;
            }
            case R.id.actionbar_input_clear:
            	username.setText("");
                break;
			case R.id.actionbar_inputpwd_clear:
                // Flips the view's selected state and uses it to switch the password between
                // visible text and masked input.
                v.setSelected(!v.isSelected());
                if (v.isSelected()){
                	passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else{
                	passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.reg: {
                // Modes 0 and 2 first need exactly 11 characters of phone and at least 4 of code;
                // a failed check shows a toast and stops.
                if (regType == 0 || regType == 2) {
                	final String phone = username.getText().toString();
            		final String verifyCode = code.getText().toString();
            		if(phone.length() != 11){
            			ToastUtils.showToastAtCenter("请输入手机号");
            			break;
            		}else if(verifyCode.length() < 4){
            			ToastUtils.showToastAtCenter("请输入验证码");
            			break;
            		}else{
            			// Mode 0 ends here with a server check of the code (action 4). Mode 2
            			// passes both checks without breaking and falls through to the password
            			// check below.
            			if(regType == 0){
            				progressDialog = ProgressDialog.show(getActivity(), "", "",true,null,
            						getResources().getColor(R.color.appbg));
            				new RegisterTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, 4);
            				break;
            			} 
            		}
                }
                // An empty password and one of 1 to 5 characters get different toasts. Six or more
                // starts action 2, which registers in mode 1 or resets in mode 2.
                if (regType == 1 || regType == 2) {
                    if (passwd.getText().toString().length() < 1) {
                        ToastUtils.showToastAtCenter("请输入密码");
                    } else if (passwd.getText().toString().length() < 6) {
                        ToastUtils.showToastAtCenter("密码至少六位");
                    } else {
                        new RegisterTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, 2);
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Runs one server step or the countdown, chosen by the integer given to executeOnExecutor: 1
     * sends a code, 2 registers or resets, 3 counts down and 4 checks the code.
     */
    private class RegisterTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Copies of the form's text. These shadow the fragment's view fields, which is why the
         * views are read through RegFragment.this.
         */
        private String username, password, code, inviteCode;

        private int action = 1;
        /**
         * Message from a failed ApiClient call, shown as a toast in onPostExecute.
         */
        private String errorMsg = "";

        /**
         * Runs on the main thread, so the text is copied here for doInBackground, which runs on a
         * worker thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            username = RegFragment.this.username.getText().toString();
            code = RegFragment.this.code.getText().toString();
            password = RegFragment.this.passwd.getText().toString();
            inviteCode = RegFragment.this.invite.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Only the first parameter is used. It is kept in action so onPostExecute can branch
            // on the same step.
            action = params[0];
            switch (action) {
                case 1:
                    try {
                        // Only modes 0 and 2 request a code; in mode 1 this case makes no call and
                        // returns true.
                        if(regType == 0){
                        	ApiClient.sendRegVoiceCode(username);
                        }else if(regType == 2){
                        	ApiClient.sendResetPasswordVoice(username);
                        }
                    } catch (ToastException e) {
                        errorMsg = e.getMessage();
                        return false;
                    }
                    break;
                case 2:
                    try {
                        if(regType == 1){
                        	// Registration sends the phone and code carried over from mode 0,
                        	// together with the typed password and invite code.
                        	ApiClient.registerByMobile(usernameString, codeString, password,inviteCode);
                        }else if(regType == 2){
                        	ApiClient.resetPassword(username, code, password);
                        }
                    } catch (ToastException e) {
                        errorMsg = e.getMessage();
                        return false;
                    }
                    break;
                case 3:
                    // Publishes 59 down to 0, one per second, so the button counts down for about
                    // 60 seconds before onPostExecute restores it.
                    for (int i = 59; i >= 0; i--) {
                        try {
                            Thread.sleep(1000);
                            publishProgress(i);
                        } catch (InterruptedException e) {
                        }
                    }

                    break;
                case 4:
                    try {
                		ApiClient.checkRegCode(username, code);
    				} catch (ToastException e) {
    					errorMsg = e.getMessage();
    					return false;
    				}
                	break;
            }
            return true;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            showCountdown(values);
        }

        protected void showCountdown(Integer... values){
            // A value of 42, for example, shows 42 followed by the "s" and the resend label.
            send.setText(values[0] + "s重新获取");
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            // Skips all UI work if the fragment is no longer attached to its activity.
            if (!isAdded()) return;
            switch (action) {
                case 1:
                    if (success) {
                        // A successful send starts the countdown as a separate task. A failure
                        // unlocks send and the phone field and shows the error.
                        new RegisterTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, 3);
                    } else {
                    	send.setClickable(true);
                    	send.setEnabled(true);
                		RegFragment.this.username.setEnabled(true);
                        ToastUtils.showToastAtCenter(errorMsg);
                    }
                    break;
                case 2:
                    if (success) {
                        if(regType == 1){
                        	MobclickAgent.onEvent(MyApp.getContext(), "26reg_mobile");
                            ToastUtils.showToastAtCenter("注册成功");
                            // Mode 1 success returns RESULT_OK to the calling activity and closes
                            // it. Mode 2 success pops back to the previous fragment.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }else if(regType == 2){
                            ToastUtils.showToastAtCenter("重设成功");
                            getFragmentManager().popBackStack();
                        }
                    } else {
                        ToastUtils.showToastAtCenter(errorMsg);
                    }
                    break;
                case 3:
                    send.setClickable(true);
                    send.setEnabled(true);
            		RegFragment.this.username.setEnabled(true);
                    send.setText("获取验证码");
                    break;
                case 4:
                	if (progressDialog != null) {
                        progressDialog.dismiss();
					}
                	if (getActivity() == null || !isAdded()) return; 
                	if(success){
                		// The new mode-1 fragment gets this task's phone and code copies, which it
                		// later sends to registerByMobile. commitAllowingStateLoss lets the commit
                		// go through even after the activity has saved its state.
                		getFragmentManager().beginTransaction()
                        .replace(R.id.content, getInstance(1, username, code))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack("setpwd").commitAllowingStateLoss();
                	}else{
                		ToastUtils.showToastAtCenter(errorMsg);
                	}
                	break;
            }
            super.onPostExecute(success);
        }
    }

}
