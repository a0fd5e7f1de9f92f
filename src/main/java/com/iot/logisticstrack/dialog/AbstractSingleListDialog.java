/*
 * A titled single-choice dialog in which each row of T shows a RadioButton; the sure button
 * confirms the choice and cancel abandons it. chooseItem holds the current choice, and ListAdapter
 * checks the radio of the row whose position equals it. Tapping a row moves the choice and redraws
 * the list. Only the sure button reports the choice to the SingleListListener, and only when the
 * index lies inside the data.
 */
package com.iot.logisticstrack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.iot.logisticstrack.R;

import java.util.List;

public abstract class AbstractSingleListDialog<T> extends Dialog
        implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    private Context context;
    private String title;
    private List<T> data;
    /**
     * Index of the selected row. A value outside 0 to data.size() - 1, such as -1, shows no
     * checked row and makes the sure button report nothing.
     */
    private int chooseItem;
    private int itemLayoutId;
    private ListAdapter adapter;
    private SingleListListener<T> singleListListener;

    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Uses item_list_single, which must contain a RadioButton with id single because convert looks
     * it up in every row.
     */
    public AbstractSingleListDialog(Context context, String title, List<T> data, int chooseItem, SingleListListener<T> listener) {
        this(context, title, data, chooseItem, R.layout.item_list_single, listener);
    }

    public AbstractSingleListDialog(Context context, String title, List<T> data, int chooseItem, int itemLayoutId, SingleListListener<T> listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.title = title;
        this.data = data;
        this.chooseItem = chooseItem;
        this.itemLayoutId = itemLayoutId;
        this.singleListListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list_single);
        titleView = findViewById(R.id.title);
        titleView.setText(this.title);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
        adapter = new ListAdapter(itemLayoutId, data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // dialog_list_single must contain cancel_bt and sure_bt, and both are routed to onClick.
        findViewById(R.id.cancel_bt).setOnClickListener(this);
        findViewById(R.id.sure_bt).setOnClickListener(this);
    }

    public class ListAdapter extends BaseQuickAdapter<T, BaseViewHolder> {
        public ListAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            RadioButton singleCheckbox = helper.getView(R.id.single);
            int layoutPosition = helper.getLayoutPosition();
            // Each row's check state is set explicitly both ways, so a reused row view never keeps
            // the mark from its previous position.
            if (layoutPosition == chooseItem) {
                singleCheckbox.setChecked(true);
            } else {
                singleCheckbox.setChecked(false);
            }

            // The listener runs after the radio state is set and fills in the rest of the row.
            if (singleListListener != null) {
                singleListListener.convert(helper, item);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the choice changes here; no listener is called. notifyDataSetChanged rebinds every
        // row so the old radio clears. For example, moving the choice from 2 to 5 unchecks row 2
        // and checks row 5.
        this.chooseItem = position;
        adapter.notifyDataSetChanged();
    }


    public interface SingleListListener<T> {
        public void convert(BaseViewHolder helper, T data);

        /**
         * 列表项点击
         *
         * @param pos  选择的列表项所在的位置
         * @param data 选择的列表项值
         */
        public void onSelectItem(int pos, T data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_bt:
                cancelHandle();
                break;
            case R.id.sure_bt:
                sureHandle();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the dialog without calling the listener.
     */
    private void cancelHandle() {
        dismiss();
    }

    private void sureHandle() {
        // With the list [A, B, C] and chooseItem 1, onSelectItem(1, B) is called. With chooseItem
        // -1 or 3 nothing is reported, yet the dialog still closes.
        if (this.singleListListener != null
                && chooseItem >= 0
                && chooseItem < data.size()) {
            this.singleListListener.onSelectItem(chooseItem, data.get(chooseItem));
        }
        dismiss();
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public void setSingleListListener(SingleListListener<T> singleListListener) {
        this.singleListListener = singleListListener;
    }
}
