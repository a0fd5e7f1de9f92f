/*
 * A titled dialog that shows a list of T in a RecyclerView and hands both row binding and click
 * handling to a CommonListListener. The constructor only stores the title, data, row layout and
 * listener. onCreate inflates dialog_list_common and builds the inner ListAdapter, whose convert
 * forwards to the listener. Tapping a row reports its position and item and then dismisses the
 * dialog, and every dismissal also notifies the listener.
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.iot.logisticstrack.R;

import java.util.List;

public abstract class AbstractListDialog<T> extends Dialog implements BaseQuickAdapter.OnItemClickListener {
    private Context context;
    private String title;
    private List<T> data;
    private int itemLayoutId;
    private ListAdapter adapter;
    private CommonListListener<T> commonListListener;

    private TextView titleView;
    private RecyclerView recyclerView;


    /**
     * Uses item_list_common as the row layout.
     */
    public AbstractListDialog(Context context, String title, List<T> data, CommonListListener<T> listener) {
        this(context, title, data, R.layout.item_list_common, listener);
    }

    public AbstractListDialog(Context context, String title, List<T> data, int itemLayoutId, CommonListListener<T> listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.title = title;
        this.data = data;
        this.itemLayoutId = itemLayoutId;
        this.commonListListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list_common);
        titleView = findViewById(R.id.title);
        titleView.setText(this.title);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
        // The adapter is created only here, so replaceData works only after the dialog has been
        // created.
        adapter = new ListAdapter(itemLayoutId, data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    public class ListAdapter extends BaseQuickAdapter<T, BaseViewHolder> {
        public ListAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            // With no listener set, rows are still created but left unbound.
            if (commonListListener != null) {
                commonListListener.convert(helper, item);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (this.commonListListener != null) {
            // The adapter position indexes the data field directly. The dialog closes only when a
            // listener is present, so without one a tap does nothing.
            this.commonListListener.onItemClick(position, data.get(position));
            dismiss();
        }
    }


    public interface CommonListListener<T> {
        public void convert(BaseViewHolder helper, T data);

        /**
         * 列表项点击
         *
         * @param pos  点击的列表项所在的位置
         * @param data 点击的列表项值
         */
        public void onItemClick(int pos, T data);

        public void onDialogDismiss();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (this.commonListListener != null) {
            this.commonListListener.onDialogDismiss();
        }
    }

    /**
     * Needs onCreate to have run first, because adapter is null until then.
     */
    public void replaceData(List<T> datas){
        this.adapter.replaceData(datas);
    }

    public void setCommonListListener(CommonListListener<T> commonListListener) {
        this.commonListListener = commonListListener;
    }

    public int getItemLayoutId(){
      return this.itemLayoutId;
    };
}
