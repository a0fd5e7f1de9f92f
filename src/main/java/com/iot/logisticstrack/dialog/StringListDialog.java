package com.iot.logisticstrack.dialog;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.iot.logisticstrack.R;

import java.util.List;

/**
 * 字符串列表对话框：每行显示一个字符串，点击后回调onItemClick并关闭
 */
public abstract class StringListDialog extends AbstractListDialog<String> {

    public StringListDialog(Context context, String title, List<String> data) {
        super(context, title, data, null);
        // The listener calls back into this dialog, so it can only be set once the instance exists.
        setCommonListListener(new CommonListListener<String>() {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.item_title, item);
            }

            @Override
            public void onItemClick(int pos, String item) {
                StringListDialog.this.onItemClick(pos, item);
            }

            @Override
            public void onDialogDismiss() {
            }
        });
    }

    /**
     * 列表项点击
     *
     * @param position 点击的列表项所在的位置
     * @param item     点击的列表项值
     */
    public abstract void onItemClick(int position, String item);
}
