/*
 * Feeds the coupon ListView of CardActivity: setDatas installs page 1 as the caller's own list
 * object, adddates appends later pages to it, and getView fills a card_lv_item row with the
 * coupon's amount, valid date, name, tips and full-cut text.
 */
package fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so the list shows no rows before the first response.
     */
    private List<CouponlistPage.DataBean.ContentBean> list = new ArrayList<CouponlistPage.DataBean.ContentBean>();

    public void setDatas(List<CouponlistPage.DataBean.ContentBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list setDatas installed, so the caller's list grows too.
     */
    public void adddates(List<CouponlistPage.DataBean.ContentBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public CardAdapter(Context context) {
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
        // Positions count coupons only; ListView's wrapping adapter accounts for the header
        // CardActivity adds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated and its views cached in a ViewHolder tag only when there is no
        // recycled view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.card_lv_item, null);
            holder.amount = convertView.findViewById(R.id.card_amount);
            holder.validDate = convertView.findViewById(R.id.card_validDate);
            holder.name = convertView.findViewById(R.id.card_name);
            holder.tips = convertView.findViewById(R.id.card_tips);
            holder.fullCut = convertView.findViewById(R.id.card_fullCut);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponlistPage.DataBean.ContentBean contentBean = list.get(position);

        // All five fields are set on every call, so a recycled row shows no text from its last
        // coupon.
        holder.amount.setText(contentBean.getAmount());
        holder.validDate.setText(contentBean.getValidDate());
        holder.name.setText(contentBean.getName());
        holder.tips.setText(contentBean.getTips());
        holder.fullCut.setText(contentBean.getFullCut());

        return convertView;
    }

    class ViewHolder {

        TextView amount, validDate, name, tips, fullCut;
    }


}
