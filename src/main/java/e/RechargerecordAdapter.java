/*
 * Feeds the recharge-history ListView: the activity passes each first page to setDatas and each
 * further page to adddates. getView fills a rechargerecord_item row per record with its pay-method
 * icon, name, date and amount, and shows a year-and-month header above the first record of each
 * month.
 */
package e;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class RechargerecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 before any data arrives; setDatas swaps in the caller's own
     * list object.
     */
    private List<RechargeGet.DataBean.ContentBean> list = new ArrayList<RechargeGet.DataBean.ContentBean>();

    public void setDatas(List<RechargeGet.DataBean.ContentBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Adds to whatever list setDatas last installed, which is the same object the activity holds.
     */
    public void adddates(List<RechargeGet.DataBean.ContentBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public RechargerecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
        // convertView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rechargerecord_item, null);
            holder.date = convertView.findViewById(R.id.rr_date);
            holder.image = convertView.findViewById(R.id.rr_image);
            holder.rechargetype = convertView.findViewById(R.id.rr_paytype);
            holder.time = convertView.findViewById(R.id.rr_paydate);
            holder.money = convertView.findViewById(R.id.rr_amount);
            holder.rr_ll = convertView.findViewById(R.id.rr_ll_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeGet.DataBean.ContentBean contentBean = list.get(position);
        // show the month header only where the month changes
        if (position==0){
            holder.rr_ll.setVisibility(View.VISIBLE);
            holder.date.setText(contentBean.getYear()+"年"+contentBean.getMonth()+"月");
        }else if (position-1>=0){
            RechargeGet.DataBean.ContentBean previousBean = list.get(position - 1);
            String month = contentBean.getMonth();
            String previousMonth = previousBean.getMonth();
            if (month.equals(previousMonth)){
                holder.rr_ll.setVisibility(View.GONE);
            }else{
                holder.rr_ll.setVisibility(View.VISIBLE);
                holder.date.setText(contentBean.getYear()+"年"+month+"月");
            }
        }
        // Glide loads the image from getPayMethodIcon into the row's icon view, scaled with
        // fitCenter.
        Glide.with(context).load(contentBean.getPayMethodIcon()).fitCenter().into(holder.image);
        holder.rechargetype.setText(contentBean.getPayMethodName());
        holder.time.setText(contentBean.getPayDate());
        holder.money.setText(contentBean.getAmount());
        return convertView;
    }
    class ViewHolder {
        LinearLayout rr_ll;
        TextView date;
        ImageView image;
        TextView rechargetype, time, money;
    }
}
