package com.brisalin.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.pay.bean.ExtraFieldBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for one extra field of a purchase step: a text box for "input" fields and a list for
 * "select" fields. The bean is the view's tag and every change is written into its current
 * value, so callers read the answers from the tags.
 */
public class ExtraFieldLayout extends LinearLayout {

    TextView tviFieldName;
    EditText eteFieldValue;
    Spinner spiFieldValues;
    ExtraFieldBean bean;

    public ExtraFieldLayout(Context context, final ExtraFieldBean bean) {
        super(context);
        this.bean = bean;
        LayoutInflater.from(context).inflate(R.layout.purchase_extra_field_layout, this, true);
        setTag(bean);

        tviFieldName = (TextView) findViewById(R.id.tviFieldName);
        eteFieldValue = (EditText) findViewById(R.id.eteFieldValue);
        spiFieldValues = (Spinner) findViewById(R.id.spiFieldValues);

        // The code stands in for a missing display name. A required field gets a trailing " *",
        // e.g. "Email *".
        String name = bean.getName() != null ? bean.getName() : bean.getCode();
        tviFieldName.setText(bean.isRequired() ? name.concat(" *") : name);

        // A select field without values falls back to a text box, so it can still be answered.
        if (ExtraFieldBean.TYPE_SELECT.equals(bean.getType()) && bean.getValues() != null) {
            eteFieldValue.setVisibility(View.GONE);
            spiFieldValues.setVisibility(View.VISIBLE);
            initSelect(context);
        } else {
            spiFieldValues.setVisibility(View.GONE);
            eteFieldValue.setVisibility(View.VISIBLE);
            initInput();
        }
    }

    private void initInput() {
        if (bean.getDesc() != null) {
            eteFieldValue.setHint(bean.getDesc());
        }
        // A maximum of 0 or less sets no length filter.
        if (bean.getMaxLength() > 0) {
            eteFieldValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(bean.getMaxLength())});
        }
        // A value typed earlier (the same bean shown again) wins over the default.
        String value = bean.getCurrentValue() != null ? bean.getCurrentValue() : bean.getDefaultValue();
        if (value != null) {
            eteFieldValue.setText(value);
            // Written back so that a default counts as an answer even if the user never types.
            bean.setCurrentValue(value);
        }
        // Added after setText, so restoring the value does not fire the watcher.
        eteFieldValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored exactly as typed, without trimming.
                bean.setCurrentValue(s != null ? s.toString() : "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The options are the entries of "values" (key to label). The first row is a prompt with an
     * empty key, so a required field stays incomplete until an option is picked.
     */
    private void initSelect(Context context) {
        final ArrayList<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        keys.add("");
        labels.add(bean.getDesc() != null ? bean.getDesc() : context.getString(R.string.txt_select_option));
        Iterator<String> iterator = bean.getValues().keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            keys.add(key);
            labels.add(bean.getValues().optString(key, key));
        }
        // Kept in spinner order, so position i maps to keys.get(i), with 0 the empty prompt key.
        bean.setListKeys(keys);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiFieldValues.setAdapter(adapter);

        String value = bean.getCurrentValue() != null ? bean.getCurrentValue() : bean.getDefaultValue();
        int position = value != null ? keys.indexOf(value) : -1;
        // Position 0 is the prompt, and -1 means the value is not among the keys. Both leave the
        // spinner on the prompt and the bean untouched.
        if (position > 0) {
            spiFieldValues.setSelection(position);
            bean.setCurrentValue(value);
        }
        spiFieldValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bean.setCurrentValue(keys.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No selection counts as no answer, the same as the prompt.
                bean.setCurrentValue("");
            }
        });
    }
}
