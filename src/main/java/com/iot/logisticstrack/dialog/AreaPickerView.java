/*
 * Walks an AddressBean tree one level at a time in a single ListView. show() resets to the root
 * list. Each click records its position in chosen and either descends into the clicked item's
 * children or ends the pass. At the end the positions are copied out, the dialog closes, and the
 * callback, if set, receives them.
 */
package com.iot.logisticstrack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iot.logisticstrack.R;
import com.iot.logisticstrack.obj.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择对话框：依次选择省、市、区（城市没有下级时只选两级），
 * 选完后通过回调返回各级所选位置（2个或3个）并关闭。
 */
public class AreaPickerView extends Dialog {
    private static final String[] LEVEL_TITLES = {"请选择省份", "请选择城市", "请选择区县"};

    private List<AddressBean> addressBeans;
    private AreaPickerViewCallback areaPickerViewCallback;
    /**
     * Positions preselected through setSelect; null means nothing is preselected.
     */
    private int[] select;
    /**
     * Positions chosen so far in the current pass, one per level.
     */
    private final int[] chosen = new int[3];
    /**
     * Current depth, from 0 to 2; it indexes LEVEL_TITLES and chosen.
     */
    private int level;
    private List<AddressBean> levelItems;

    private TextView titleView;
    private ListView listView;

    public AreaPickerView(Context context, List<AddressBean> addressBeans) {
        super(context, R.style.common_dialog);
        this.addressBeans = addressBeans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_area_picker);
        titleView = findViewById(R.id.area_title);
        listView = findViewById(R.id.area_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> onAreaClick(position));
    }

    /**
     * Every show starts again at the province level.
     */
    @Override
    public void show() {
        // On first display super.show() runs onCreate, which binds titleView and listView, so it
        // must come before showLevel.
        super.show();
        showLevel(0, addressBeans);
    }

    private void showLevel(int level, List<AddressBean> items) {
        this.level = level;
        this.levelItems = items;
        titleView.setText(LEVEL_TITLES[level]);
        List<String> labels = new ArrayList<>();
        for (AddressBean bean : items) {
            labels.add(bean.getLabel());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // The same ListView is reused for every level, so any earlier check is removed before the
        // preselection is applied.
        listView.clearChoices();
        // The preselected row is checked only while the path chosen so far matches the preselection.
        if (select != null && level < select.length && select[level] < items.size()) {
            boolean samePath = true;
            for (int i = 0; i < level; i++) {
                // For select {3, 1, 0}, district row 0 is checked only if the pass picked 3 and
                // then 1.
                samePath &= chosen[i] == select[i];
            }
            if (samePath) {
                listView.setItemChecked(select[level], true);
                listView.setSelection(select[level]);
            }
        }
    }

    private void onAreaClick(int position) {
        // Entries deeper than this level may still hold an earlier pass's values; only the first
        // level + 1 are copied out.
        chosen[level] = position;
        List<AddressBean> children = levelItems.get(position).getChildren();
        // A province always leads to its cities; below a city, districts only when it has any.
        if (level < 2 && children != null && !children.isEmpty()) {
            showLevel(level + 1, children);
            return;
        }
        // Example: province 4, then city 2 with no districts, ends at level 1 and yields {4, 2}.
        int[] values = new int[level + 1];
        System.arraycopy(chosen, 0, values, 0, values.length);
        dismiss();
        if (areaPickerViewCallback != null) {
            areaPickerViewCallback.callback(values);
        }
    }

    /**
     * 设置默认选中的位置（省、市、区），null表示不选中
     */
    public void setSelect(int... value) {
        this.select = value;
    }

    public void setAreaPickerViewCallback(AreaPickerViewCallback areaPickerViewCallback) {
        this.areaPickerViewCallback = areaPickerViewCallback;
    }

    public interface AreaPickerViewCallback {
        void callback(int... value);
    }
}
