/*
 * Shows an AlertDialog with three linked NumberPickers for province, city and county, built from
 * the entries of AddressActivity.cityList, where an entry's second field holds its parent's first
 * field and 0 marks a province. createDialog must run first: it inflates the layout, assigns the
 * city and county pickers that the listeners refill, and fills all three lists in order. Turning a
 * picker reloads the pickers below it and updates the selected-name fields. Callers read those
 * fields through the getters, usually from the positive-button listener.
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.AddressActivity;

import java.util.ArrayList;

public class AddressPickerDialog {

    private Activity activity;

    /**
     * Kept as fields because the listeners refill them; they stay null until createDialog runs.
     */
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    private String selectedProvince = null;
    private String selectedCity = null;
    private String selectedCounty = null;

    /**
     * Each list mirrors the labels the matching picker shows, so a picker index maps straight to a
     * name with get(index).
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> countyNames =new ArrayList<>();
    /**
     * Id of the selected province, set by loadCities and read by loadCounties so the city is
     * looked up under that province; it stays 0 when no province matches.
     */
    private int provinceId = 0;

    private NumberPicker.OnValueChangeListener provinceListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            selectedProvince = ""+ provinceNames.get(newVal);

            // Max drops to 0 before the new labels are set because NumberPicker rejects a
            // displayed-values array shorter than its current range; going from 20 cities to 3
            // would otherwise fail.
            cityPicker.setMaxValue(0);
            cityPicker.setDisplayedValues(loadCities());
            cityPicker.setMaxValue(cityNames.size() - 1);
            cityPicker.setValue(0);
            selectedCity = cityNames.get(0) + "";

            // setValue does not fire the listener, so the city listener is called directly to
            // reload the counties for the new first city.
            cityListener.onValueChange(cityPicker, 0, 0);
        }
    };

    private NumberPicker.OnValueChangeListener cityListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            selectedCity = ""+ cityNames.get(newVal);

            // Same order as for the city picker: shrink the range first, then swap the labels.
            countyPicker.setMaxValue(0);
            countyPicker.setDisplayedValues(loadCounties());
            countyPicker.setMaxValue(countyNames.size() - 1);
            countyPicker.setValue(0);
            selectedCounty = countyNames.get(0) + "";
        }
    };

    private NumberPicker.OnValueChangeListener countyListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            selectedCounty = ""+countyNames.get(newVal);
        }
    };

    /**
     * A null argument leaves its field null, which createDialog treats like an unknown name and
     * replaces with the first entry.
     */
    public AddressPickerDialog(Activity activity, String selectedProvince, String selectedCity, String selectedCounty) {
        this.activity = activity;
        if (selectedProvince != null) {
            this.selectedProvince = selectedProvince;
        }
        if (selectedCity != null) {
            this.selectedCity = selectedCity;
        }
        if (selectedCounty != null) {
            this.selectedCounty = selectedCounty;
        }
    }

    public String getSelectedProvince() {
        return selectedProvince;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public String getSelectedCounty() {
        return selectedCounty;
    }

    /**
     * The pickers are filled province, then city, then county, because loadCities reads
     * selectedProvince and loadCounties reads selectedCity and provinceId. Listeners are attached
     * only after the starting values are set.
     */
    public AlertDialog createDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("请选择地址信息");

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_city, null, false);

        NumberPicker provincePicker = (NumberPicker) view.findViewById(R.id.province);
        cityPicker = (NumberPicker) view.findViewById(R.id.city);
        countyPicker = (NumberPicker) view.findViewById(R.id.county);

        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        countyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //省
        provincePicker.setDisplayedValues(loadProvinces());
        provincePicker.setMaxValue(provinceNames.size() - 1);
        // A name not in the list falls back to index 0 and overwrites the field, so the getters
        // report what the picker shows.
        if (provinceNames.contains(selectedProvince)){
            provincePicker.setValue(provinceNames.indexOf(selectedProvince));

        } else {
            selectedProvince = provinceNames.get(0);
            provincePicker.setValue(0);

        }

        //市
        cityPicker.setDisplayedValues(loadCities());
        cityPicker.setMaxValue(cityNames.size() - 1);
        if (cityNames.contains(selectedCity)){
            cityPicker.setValue(cityNames.indexOf(selectedCity));

        } else {
            selectedCity = cityNames.get(0);
            cityPicker.setValue(0);

        }

        //区、县
        countyPicker.setDisplayedValues(loadCounties());
        countyPicker.setMaxValue(countyNames.size() - 1);
        if (countyNames.contains(selectedCounty)){
            countyPicker.setValue(countyNames.indexOf(selectedCounty));

        } else {
            selectedCounty = countyNames.get(0);
            countyPicker.setValue(0);

        }

        provincePicker.setOnValueChangedListener(provinceListener);
        cityPicker.setOnValueChangedListener(cityListener);
        countyPicker.setOnValueChangedListener(countyListener);

        dialog.setView(view);
        // The given listener handles the only button, so selections are read from inside it.
        dialog.setPositiveButton("完成", onClickListener);

        return dialog.create();
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner methods
    ///////////////////////////////////////////////////////////////////////////

    private String[] loadProvinces() {

        // The lists are reused on every load, so they are cleared before refilling.
        provinceNames.clear();

        for(com.sylavio.cc.model.ValueBean c:AddressActivity.cityList){

            if(c.second==0){
                provinceNames.add(c.label);
            }
        }
        final String[] names = new String[provinceNames.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = provinceNames.get(i);
        }

        return names;
    }

    private String[] loadCities() {

        cityNames.clear();

        provinceId=0;

        for(com.sylavio.cc.model.ValueBean c:AddressActivity.cityList){
            // Requiring second == 0 keeps a city that has its province's label from being taken as
            // the province.
            if(c.label.equals(selectedProvince) && c.second==0){
                provinceId=c.first;
                break;
            }
        }

        // With entries (1, 0, "A"), (11, 1, "B") and (111, 11, "C"), choosing "A" sets provinceId
        // to 1 and the list to ["B"]; choosing "B" then gives county id 11 and ["C"].
        for(com.sylavio.cc.model.ValueBean c:AddressActivity.cityList){
            if(c.second==provinceId){
                cityNames.add(c.label);
            }
        }

        final String[] names = new String[cityNames.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = cityNames.get(i);
        }

        return names;
    }

    private String[] loadCounties() {

        countyNames.clear();

        int id=0;

        for(com.sylavio.cc.model.ValueBean c:AddressActivity.cityList){
            // The city is looked up under the chosen province: a city that shares its province's
            // name, or another province's city name (省直辖县级行政区划), matches the right entry.
            if(c.label.equals(selectedCity) && c.second==provinceId){
                id=c.first;
                break;
            }
        }

        for(com.sylavio.cc.model.ValueBean c:AddressActivity.cityList){
            if(c.second==id){
                countyNames.add(c.label);
            }
        }

        // A city without child entries becomes its own single county, so the county picker still
        // has one value and selectedCounty gets the city name.
        if (countyNames.size() == 0) {
            countyNames.add(selectedCity);
        }

        final String[] names = new String[countyNames.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = countyNames.get(i);
        }

        return names;
    }
}
