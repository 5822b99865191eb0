package com.pritatix.sdk.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.pay.constant.TypeResBean;
import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * 支付方式列表：每行显示支付方式的图标、名称、“推荐”标记和选中状态
 */
public class PayTypeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<TypeResBean> mDatas;
    private int mItemLayoutId;

    public PayTypeListAdapter(Context context, List<TypeResBean> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    public void setDatas(List<TypeResBean> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = convertView.findViewById(ResUtil.getId(mContext, "iv_type_icon"));
            holder.tvName = convertView.findViewById(ResUtil.getId(mContext, "tv_type_name"));
            holder.tvRecommend = convertView.findViewById(ResUtil.getId(mContext, "tv_type_recommend"));
            holder.ivCheck = convertView.findViewById(ResUtil.getId(mContext, "iv_type_check"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TypeResBean bean = mDatas.get(position);
        holder.ivIcon.setImageResource(ResUtil.getResId(mContext, "drawable", bean.getIconName()));
        holder.tvName.setText(ResUtil.getString(mContext, bean.getPayChannel().getTitleRes()));
        holder.tvRecommend.setVisibility(bean.isRecommend() ? View.VISIBLE : View.GONE);
        // 选中状态由选择器图片lt_pay_type_check按selected显示
        holder.ivCheck.setSelected(bean.isChecked());
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvRecommend;
        ImageView ivCheck;
    }
}
