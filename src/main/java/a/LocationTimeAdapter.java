/*
 * Feeds a list view with the time slots of a tariff. setData swaps in a list and asks the view to
 * redraw, and the view then pulls the count, the items and each cell through the BaseAdapter
 * methods.
 */
package a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import comcom.traffic.R;
import fragment.Location;

/** The time slots of one tariff of a station: each cell shows the time range and its power price. */
public class LocationTimeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before setData; setData keeps the caller's list object
     * itself, so later edits to it show only after another notify.
     */
    private List<Location.DataBean.ChargeStandardsBean.TimesBean> list = new ArrayList<>();

    public LocationTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list must not be null, because getCount calls size on it.
     */
    public void setData(List<Location.DataBean.ChargeStandardsBean.TimesBean> list) {
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled cell is offered; passing parent with false
            // gives it layout params without attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.locationtime_item, parent, false);
        }
        Location.DataBean.ChargeStandardsBean.TimesBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.locationtime_item_time)).setText(bean.getTime());
        ((TextView) convertView.findViewById(R.id.locationtime_item_price)).setText(bean.getPowerUnitPrice() + "元/度");
        return convertView;
    }
}
