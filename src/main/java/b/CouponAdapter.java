/*
 * Binds a list of coupon records to a list view. Each row shows a coupon's amount, validity, name,
 * tips and full-cut text, and taps on the row's container go to one registered listener with the
 * row's position. setDatas replaces the backing list and redraws. getView caches each row's text
 * views in a holder stored as the row's tag, and puts the position in the container's tag so the
 * shared onClick can read it back.
 */
package b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter implements View.OnClickListener {


    private Context context;
    /**
     * Starts empty so getCount returns 0 before data arrives; setDatas replaces this reference
     * with the caller's list instead of copying it, and a null list would make getCount throw.
     */
    private List<Couponlist.DataBean.ContentBean> list = new ArrayList<>();

    public CouponAdapter(Context context){
        this.context = context;
    }
    public void setDatas(List<Couponlist.DataBean.ContentBean> lists) {
        list = lists;
        notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        // the clicked row's position is stored as the view's tag in getView
        int position = (int) v.getTag();
        // With no listener registered, taps are ignored.
        if (cardItemClickListener!=null){
            cardItemClickListener.itemclick(position);
        }
    }


    public interface OnCardItemClickListener {
        void itemclick(int position);
    }

    private OnCardItemClickListener cardItemClickListener;

    public void setLeisureItemClickListener(OnCardItemClickListener cardItemClickListener) {
        this.cardItemClickListener = cardItemClickListener;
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
        // The id is just the position, so ids shift whenever setDatas changes the list.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up only for a newly inflated row; recycled rows get them back from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.card_lv_item, null);
            viewHolder.amount = convertView.findViewById(R.id.card_amount);
            viewHolder.validDate = convertView.findViewById(R.id.card_validDate);
            viewHolder.name = convertView.findViewById(R.id.card_name);
            viewHolder.tips = convertView.findViewById(R.id.card_tips);
            viewHolder.fullCut = convertView.findViewById(R.id.card_fullCut);
            viewHolder.ll = convertView.findViewById(R.id.card_ll);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Couponlist.DataBean.ContentBean coupon = list.get(position);
        viewHolder.amount.setText(coupon.getAmount());
        viewHolder.validDate.setText(coupon.getValidDate());
        viewHolder.name.setText(coupon.getName());
        viewHolder.tips.setText(coupon.getTips());
        viewHolder.fullCut.setText(coupon.getFullCut());

        // The position tag is set again on every bind because rows are reused: a row first bound
        // at 0 and reused for position 12 must report 12.
        viewHolder.ll.setOnClickListener(this);
        viewHolder.ll.setTag(position);

        return convertView;
    }

    class ViewHolder {
        TextView amount;
        TextView validDate;
        TextView name;
        TextView tips;
        TextView fullCut;
        LinearLayout ll;
    }
}
