/*
 * Binds charging pile rows to a ListView using the view-holder pattern. setDatas swaps the backing
 * list and triggers a redraw. getView fills each recycled row with index, color, name, license,
 * status and a charge bar with a percent label.
 */
package a;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressBar;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class CharginglistAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before the first setDatas.
     */
    private List<ChargingList.DataBean.PileListBean> list = new ArrayList<>();

    /**
     * Holds the item bound most recently by getView and is overwritten on every call.
     */
    ChargingList.DataBean.PileListBean pileListBean;
    private Context context;
    public CharginglistAdapter(Context context) {
        this.context = context;
    }
    public void setDatas(List<ChargingList.DataBean.PileListBean> list){
        // Keeps the caller's list itself, not a copy, so later changes to that list appear on the
        // next redraw.
        this.list=list;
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
        ViewHolder viewHolder;
        // A null view means no recycled row is available: inflate it and cache the child lookups
        // in a holder stored as the tag; otherwise reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.charinglist_item, null);
            viewHolder.item_num = view.findViewById(R.id.clitem_num);
            viewHolder.item_elenum = view.findViewById(R.id.clitem_elenum);
            viewHolder.lisence = view.findViewById(R.id.clitem_lisence);
            viewHolder.chargingper = view.findViewById(R.id.clitem_chargingper);
            viewHolder.stastus = view.findViewById(R.id.clitem_status);
            viewHolder.progressBar = view.findViewById(R.id.clitem_hprogressbar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        pileListBean = list.get(position);
        viewHolder.item_num.setText(pileListBean.getIndex());
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
        // getColor must return a form such as "#RRGGBB".
        viewHolder.item_num.setBackgroundColor(Color.parseColor(pileListBean.getColor()));
        viewHolder.item_elenum.setText(pileListBean.getName());
        viewHolder.lisence.setText(pileListBean.getLicenseNo());
        viewHolder.stastus.setText(pileListBean.getStatus());
        // soc is treated as a fraction: the bar gets it unchanged, and the label multiplies by 100
        // and truncates, so 0.456 shows 45% and 1.0 shows 100%.
        double soc = pileListBean.getSoc();
        viewHolder.progressBar.setPercent((float) soc);
        viewHolder.chargingper.setText(((int) (soc * 100))+"%");
        return view;
    }

    class ViewHolder {
        TextView item_num;
        TextView item_elenum;
        TextView lisence;
        TextView chargingper;
        TextView stastus;
        MagicProgressBar progressBar;
    }
}
