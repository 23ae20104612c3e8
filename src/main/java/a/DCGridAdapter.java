/*
 * Grid adapter for recharge options, where each cell is a text label. setData supplies the items
 * and a parallel list of flags. getView colors each cell by its flag and makes the adapter itself
 * the click listener. That listener reports the cell's position to the registered
 * OnGWitemClickListener.
 */
package a;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.List;

import pay.RechargeItems;

public class DCGridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<RechargeItems.DataBean> list;
    private List<Integer> rechargeItemslist;
    private DCGridAdapter.OnGWitemClickListener listener;

    @Override
    public void onClick(View view) {
        // The position comes from the tag set in getView; the int cast unboxes the stored Integer.
        int position = (int) view.getTag();
        // With no listener registered, clicks are ignored.
        if (listener != null){
            listener.gwitemClick(position);
        }

    }
    public interface OnGWitemClickListener{
        void gwitemClick(int pos);
    }
    public void setOnGWitemClickListener(DCGridAdapter.OnGWitemClickListener listener){
        this.listener=listener;
    }

    public DCGridAdapter(Context context) {
        this.context = context;
    }
    /**
     * Entry i of rechargeItemslist belongs to item i, so it needs at least as many entries as
     * dataBeanList.
     */
    public void setData(List<RechargeItems.DataBean> dataBeanList,List<Integer> rechargeItemslist) {
        this.list = dataBeanList;
        this.rechargeItemslist=rechargeItemslist;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Ignores the recycled view and inflates a fresh cell on every call, so the tag and
        // listener are set on each new TextView.
        view=LayoutInflater.from(context).inflate(R.layout.dc_gw_item,null);
        TextView fc_gw_text=view.findViewById(R.id.fc_gw_text);
        fc_gw_text.setText(list.get(position).getName());
        fc_gw_text.setOnClickListener(this);
        fc_gw_text.setTag(position);
        // Flag 1 picks the fc_h_bg background with dark text; any other value picks fc_l_bg with
        // blue text.
        if (rechargeItemslist.get(position)==1){
            fc_gw_text.setBackgroundResource(R.mipmap.fc_h_bg);
            fc_gw_text.setTextColor(Color.parseColor("#262626"));
        }else {
            fc_gw_text.setBackgroundResource(R.mipmap.fc_l_bg);
            fc_gw_text.setTextColor(Color.parseColor("#4286FD"));
        }


        return view;
    }
}
