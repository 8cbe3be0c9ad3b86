/*
 * Feedback button shown only when a feedback JSON string was stored in default shared preferences
 * under the weberror key before the view was built. Construction moves that string into the
 * default tag and removes the key. A click opens a problem dialog with the feedback title, picture
 * and id. The dialog is reached by reflection: its class and static show method are resolved by
 * name on each click.
 */
package com.sylavio.cc.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebErrorImageView extends ImageView implements View.OnClickListener {

    public WebErrorImageView(Context context) {
        this(context, null);
    }

    public WebErrorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebErrorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnClickListener(this);

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        String share = settings.getString(AllfreeConstants.weberror.getKey(),
                null);
        // Clearing the key right after reading it means only the next view built picks up this
        // feedback string.
        settings.edit().putString(AllfreeConstants.weberror.getKey(), null)
                .commit();
        setTag(share);
        setVisibility(View.VISIBLE);
    }

    /**
     * The requested visibility is ignored: the view is shown only when a tag
     * has been stored for it.
     */
    @Override
    public void setVisibility(int visibility) {
        // The tag stays null, and the view GONE, when nothing was stored.
        super.setVisibility(getTag() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        String tag = (String) getTag();
        if (tag != null) {
            try {
                Class<?> clazz = Class.forName("com.sylavio.cc.dialog.CustomProblemDialog");
                // The signature must match show(Context, String, String, String) exactly; if the
                // class or method cannot be found, the stack trace is printed and no dialog
                // appears.
                Method method = clazz.getMethod("show", Context.class, String.class, String.class, String.class);
                JSONTokener token = new JSONTokener(tag);
                JSONObject jsonObj = (JSONObject) token.nextValue();
                String id = jsonObj.optString("feedback_id", null);
                String title = jsonObj.optString("feedback_title", null);
                String pic = jsonObj.optString("feedback_pic", null);
                // A null receiver requires show to be static; the arguments go in title, pic, id
                // order, so the id is passed last.
                method.invoke(null, getContext(), title, pic, id);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
