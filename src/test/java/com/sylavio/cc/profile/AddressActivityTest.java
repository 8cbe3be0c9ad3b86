/*
 * Checks the address screen: a saved address loads, the province, city and county wheels are
 * turned, and the choice is saved and shown again on reopening. pick() finds a label among a
 * wheel's displayed values and sets that index through setValueInternal with notify true. The test
 * first turns province and city and checks the county list, then switches to another province, so
 * the lower wheels are shown to follow the upper ones.
 */
package com.sylavio.cc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.AddressActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.AddressBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** The delivery address screen with its province/city/county picker over the shipped city database. */
public class AddressActivityTest extends AppTestBase {

    /** Turns the wheel to label, as a swipe that ends there does. */
    private static void pick(AlertDialog dialog, int pickerId, String label) {
        NumberPicker picker = (NumberPicker) dialog.findViewById(pickerId);
        // indexOf gives -1 when the label is not shown, which the assertTrue below reports with
        // the label as its message.
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(label);
        assertTrue(label, index >= 0);
        // NumberPicker.setValue does not notify its change listener; setValueInternal with true
        // does, as a finished swipe would.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void pickerSavesAProvinceCityAndCountyFromTheAssetDatabase() throws Exception {
        ApiClient.login("13800000000", "123456");
        AddressBean old = new AddressBean();
        old.name = "张三";
        old.mobile = "13800000000";
        old.address = "旧地址1号";
        // Saves an address first so the screen opens with its fields already filled.
        ApiClient.updateAddress(old);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        EditText info = (EditText) activity.findViewById(R.id.info);
        // Waits for both the saved address in the info field and the full city list before the
        // picker is opened.
        idleUntil(() -> "旧地址1号".equals(info.getText().toString()) && AddressActivity.cityList.size() == 3351); // every row of the asset
        assertEquals("张三", ((EditText) activity.findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.city).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The province wheel must offer 31 entries.
        assertEquals(31, ((NumberPicker) dialog.findViewById(R.id.province)).getDisplayedValues().length);
        pick(dialog, R.id.province, "湖北省");
        pick(dialog, R.id.city, "省直辖县级行政区划");
        // After the city changes, the county wheel's first entry must belong to the newly picked
        // city.
        assertEquals("仙桃市", ((NumberPicker) dialog.findViewById(R.id.county)).getDisplayedValues()[0]);
        pick(dialog, R.id.province, "四川省");
        pick(dialog, R.id.city, "成都市");
        pick(dialog, R.id.county, "武侯区");
        // Confirming writes the three labels joined by "/" into the city field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted main-looper work so the field is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("四川省/成都市/武侯区", ((TextView) activity.findViewById(R.id.city)).getText().toString());

        info.setText("科技园1号");
        activity.findViewById(R.id.save).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Reopening with the same intent must show the picked region, the new info text and the
        // unchanged name.
        AddressActivity reopened = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        TextView city = (TextView) reopened.findViewById(R.id.city);
        idleUntil(() -> city.length() > 0);
        assertEquals("四川省/成都市/武侯区", city.getText().toString());
        assertEquals("科技园1号", ((EditText) reopened.findViewById(R.id.info)).getText().toString());
        assertEquals("张三", ((EditText) reopened.findViewById(R.id.name)).getText().toString());
    }
}
