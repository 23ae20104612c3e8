/*
 * Feeds PileAvailablelist.DataBean.PileListBean entries into list rows. Each row shows the pile's
 * index, interface name, terminal type name and a status label tinted with the entry's color, plus
 * an icon picked by terminal type id. The adapter is itself the click listener of every row:
 * getView stores the row's position in its tag, and onClick passes that position to the
 * OnLeisureItemClickListener set through setLeisureItemClickListener.
 */
package b;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class LeisureAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context ;
    /**
     * Starts as an empty list so getCount returns 0 before setdata is called.
     */
    private List<PileAvailablelist.DataBean.PileListBean> pileList=new ArrayList<>();
    private OnLeisureItemClickListener leisureItemClickListener ;
    public void setLeisureItemClickListener(OnLeisureItemClickListener leisureItemClickListener) {
        this.leisureItemClickListener = leisureItemClickListener;
    }
    public  LeisureAdapter( Context context) {
        this.context = context;
    }
    public  interface  OnLeisureItemClickListener{
        /**
         * Receives the position of the clicked row within the list last given to setdata.
         */
        void itemclick(int position) ;
    }
    public void  setdata(List<PileAvailablelist.DataBean.PileListBean> list){
        // Keeps the caller's list itself rather than a copy, then asks the list view to rebind its
        // rows.
        pileList=list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return pileList.size();
    }

    @Override
    public Object getItem(int i) {
        return pileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if(convertView==null){
            // Only a new row is inflated and has its six views looked up. The holder is then kept
            // in the row's tag for recycling.
            holder=new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.leisure_lv_item, null);
          holder. relativeLayout=convertView.findViewById(R.id.leisure_item);
          holder.number=convertView.findViewById(R.id.leisure_number);
          holder.chargeInterfaceName=convertView.findViewById(R.id.leisure_chargeInterfaceName);
          holder.terminalTypeName=convertView.findViewById(R.id.leisure_terminalTypeName);
          holder.leisure_state=convertView.findViewById(R.id.leisure_state);
          holder.imageView=convertView.findViewById(R.id.leisure_image);
           convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        PileAvailablelist.DataBean.PileListBean bean = pileList.get(i);

        holder.number.setText(bean.getPindex());
        holder.chargeInterfaceName.setText(bean.getChargeInterfaceName());
        holder.terminalTypeName.setText(bean.getTerminalTypeName());
        holder.leisure_state.setText(bean.getStatusName());
        // getColor must return a string Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; any other string makes it throw IllegalArgumentException.
        holder.leisure_state.setBackgroundColor(Color.parseColor(bean.getColor()));
        String typeId = bean.getTerminalTypeId();
        // Terminal type "1" and "2" pick their icons. A null or other type shows none, so the
        // recycled view's previous image and any load still pending for it are cleared first.
        Glide.clear(holder.imageView);
        holder.imageView.setImageDrawable(null);
        if(typeId != null) {
            if (typeId.equals("1")) {
                Glide.with(context).load(R.mipmap.leisure_2).into(holder.imageView);
            } else if (typeId.equals("2")) {
                Glide.with(context).load(R.mipmap.leisure_k).into(holder.imageView);
            }
        }

        // The tag is rewritten on every bind because rows are recycled. A row first bound at
        // position 2 and reused for position 9 gets tag 9, so a click on it reports 9.
        holder.relativeLayout.setOnClickListener(this);
        holder.relativeLayout.setTag(i);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Reads the boxed int that getView stored on the row and unboxes it.
        int position= (int) view.getTag();
        // With no listener set, clicks are ignored.
        if (leisureItemClickListener != null) {
            leisureItemClickListener.itemclick(position) ;
        }
    }

    /**
     * Caches the row's views so a recycled row is rebound without any findViewById calls.
     */
    class ViewHolder{
         RelativeLayout relativeLayout;

         TextView number;

         TextView chargeInterfaceName;

         TextView terminalTypeName;

         TextView leisure_state;
        ImageView imageView;
    }
}
