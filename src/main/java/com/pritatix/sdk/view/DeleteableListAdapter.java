/*
 * Adapter for a list of account strings in which each row's delete control removes that string
 * from the adapter and then tells an optional listener. The removal happens at once or after a
 * confirmation dialog. getView wires the control, confirmDelete shows the dialog, and both paths
 * end in delete. mNeedConfirm and mDeleteListener are read at click time, so changing them after
 * rows are shown still takes effect.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * 历史账号下拉列表的适配器：每一行带删除按钮（id 为 iv_delete），可选删除前弹框确认。
 */
public class DeleteableListAdapter extends ArrayAdapter<String> {

    private OnDeleteListener mDeleteListener;
    private boolean mNeedConfirm = false;

    /**
     * @param context      上下文（需要确认删除时必须是 Activity）
     * @param itemLayoutId 行布局
     * @param textViewId   行布局中显示账号的 TextView
     * @param items        账号列表，删除时会从中移除
     */
    public DeleteableListAdapter(Context context, int itemLayoutId, int textViewId, List<String> items) {
        super(context, itemLayoutId, textViewId, items);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.mDeleteListener = listener;
    }

    /**
     * 删除前是否弹框确认
     */
    public void setNeedConfirm(boolean needConfirm) {
        this.mNeedConfirm = needConfirm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The click handler is set again on every call because recycled row views would otherwise
        // delete the item of the position they were first bound to. Rows whose layout has no
        // iv_delete get no handler.
        View view = super.getView(position, convertView, parent);
        View deleteView = view.findViewById(ResUtil.getResId(getContext(), "id", "iv_delete"));
        if (deleteView != null) {
            final String item = getItem(position);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNeedConfirm) {
                        confirmDelete(item);
                    } else {
                        delete(item);
                    }
                }
            });
        }
        return view;
    }

    private void confirmDelete(final String item) {
        // The cast throws ClassCastException when the adapter was built with a non-Activity
        // context, so confirmation needs an Activity.
        new CustomAlertDialog((Activity) getContext())
                .setTitle("温馨提示")
                .setMessage("确定删除账号 " + item + " 的登录记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(item);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    private void delete(String item) {
        // ArrayAdapter.remove drops the first equal string from the backing list and refreshes the
        // list, so with duplicate accounts only one row goes. The listener runs after the row is
        // gone.
        remove(item);
        if (mDeleteListener != null) {
            mDeleteListener.delete(item);
        }
    }

    /**
     * 删除某一行的回调
     */
    public interface OnDeleteListener {
        void delete(String item);
    }
}
