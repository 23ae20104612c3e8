/*
 * Backs a ListView of vehicle charging rows for a company, one row per
 * CompanyList.DataBean.CarListBean. The caller loads rows with setDatas or appends them with
 * adddates. getView then binds each row's text fields and colours its status text. Rows whose
 * isStop is "1" get a clickable stop control tagged with a GroupPost holding the member id and row
 * position. The adapter is itself the click listener and forwards that GroupPost to whatever
 * OnstopLisenter was registered.
 */
package group;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Starts as an empty list so getCount returns 0 and adddates can append before setDatas is
     * ever called.
     */
    private List<CompanyList.DataBean.CarListBean> list = new ArrayList<>();
    private Context context;
    private OnstopLisenter lisenter;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * The view here is always a row's stop control, whose tag getView set to a GroupPost. Clicks
     * are dropped silently when no listener is registered.
     */
    @Override
    public void onClick(View view) {
        GroupPost post = (GroupPost) view.getTag();
        if (lisenter != null) {
            lisenter.stop(post);
        }

    }

    /**
     * Callback for a row's stop action. It receives the member id and row position packed in a
     * GroupPost.
     */
    public interface OnstopLisenter {
        public void stop(GroupPost post);
    }

    public void setOnstopLisenter(OnstopLisenter lisenter) {
        this.lisenter = lisenter;

    }

    /**
     * Keeps the caller's list object rather than a copy, so later adddates calls append into that
     * same list.
     */
    public void setDatas(List<CompanyList.DataBean.CarListBean> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    /**
     * The argument must be non-null. An empty list leaves the rows unchanged apart from a redraw.
     */
    public void adddates(List<CompanyList.DataBean.CarListBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across setDatas or
        // adddates.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row arrives with its ViewHolder as its tag. Only a new row is inflated and
        // has its child views looked up.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.group_item, null);
            holder.stop = view.findViewById(R.id.g_stop);
            holder.licenseNo = view.findViewById(R.id.licenseNo);
            holder.createDate = view.findViewById(R.id.createDate);
            holder.pileName = view.findViewById(R.id.pileName);
            holder.bms = view.findViewById(R.id.bms);
            holder.status = view.findViewById(R.id.status);
            holder.ssVoltage = view.findViewById(R.id.ssVoltage);
            holder.ssCurrent = view.findViewById(R.id.ssCurrent);
            holder.ssPower = view.findViewById(R.id.ssPower);
            holder.power = view.findViewById(R.id.power);
            holder.orders = view.findViewById(R.id.orders);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CompanyList.DataBean.CarListBean carListBean = list.get(i);
        // isStop must be non-null. "0" shows a grey, disabled stop control, while "1" shows a red,
        // enabled one wired to this adapter.
        String isStop = carListBean.getIsStop();
        if (isStop.equals("0")) {
            holder.stop.setBackgroundResource(R.drawable.hui_bg1);
            holder.stop.setEnabled(false);
        } else if (isStop.equals("1")) {
            String memberId = carListBean.getMemberId();
            // A fresh GroupPost per bind, so a recycled control's tag always carries this row's
            // member id and position. For example, row 3 gets position 3 with its own memberId.
            GroupPost groupPost = new GroupPost();
            groupPost.setId(memberId);
            groupPost.setPosition(i);
            holder.stop.setBackgroundResource(R.drawable.red_bg1);
            holder.stop.setTag(groupPost);
            // One adapter instance listens on every row. onClick tells the rows apart by the tag
            // set just above.
            holder.stop.setOnClickListener(GroupAdapter.this);
            holder.stop.setEnabled(true);
        }
        holder.licenseNo.setText(carListBean.getLicenseNo());
        holder.createDate.setText(carListBean.getCreateDate());
        holder.pileName.setText(carListBean.getPileName());
        holder.bms.setText(carListBean.getBms());
        // status must be non-null, since equals is called on it.
        String status = carListBean.getStatus();
        // Green for 已完成 and red for 充电中; any other status gets the row's grey back, as a
        // recycled row may still have one of the two.
        if (status.equals("已完成")) {
            holder.status.setTextColor(Color.parseColor("#51c86a"));
        } else if (status.equals("充电中")) {
            holder.status.setTextColor(Color.parseColor("#f43737"));
        } else {
            holder.status.setTextColor(Color.parseColor("#666666"));
        }
        holder.status.setText(status);
        holder.ssVoltage.setText(carListBean.getSsVoltage());
        holder.ssCurrent.setText(carListBean.getSsCurrent());
        holder.ssPower.setText(carListBean.getSsPower());
        holder.power.setText(carListBean.getPower());
        holder.orders.setText(carListBean.getOrders());


        return view;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView licenseNo;
        TextView createDate;
        TextView pileName;
        TextView bms;
        TextView status;
        TextView ssVoltage;
        TextView ssCurrent;
        TextView ssPower;
        TextView power;
        TextView orders;
        TextView stop;

    }
}
