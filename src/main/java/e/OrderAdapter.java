/*
 * Binds charging-order rows to a ListView, reusing row views through a ViewHolder stored in each
 * row's tag. The activity replaces the rows with setDatas on a first-page load and appends rows
 * with adddates on load-more; both notify the list so it redraws. The adapter is the click
 * listener for every row: getView tags order_rl with the row position, and onClick reads that tag
 * and passes it to the registered OnOrderItemClickListener.
 */
package e;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Starts empty so getCount is 0 before the first load; after that it is the list object given
     * to setDatas.
     */
    private List<ChargelistPage.DataBean.ContentBean> list;//数据
    private OnOrderItemClickListener onorderItemClickListener;//点击接口

    public OrderAdapter(Context context) {
        list = new ArrayList<>();
        this.context = context;
    }

    /**
     * 加载数据
     * @param list
     */
    public void setDatas(List<ChargelistPage.DataBean.ContentBean> list){
        // Keeps the caller's list object itself instead of a copy, so later adddates calls add to
        // that same object.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     * @param list
     */
    public void adddates(List<ChargelistPage.DataBean.ContentBean> list){
        // Appends to the current list; an empty list adds nothing but still notifies the list
        // view.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer position set in getView, unboxed here; a tap does nothing when no
        // listener is registered.
        int i = (int) view.getTag();
        Log.i("TAG", "onClick: ----------------"+i);
        if (onorderItemClickListener!=null){
            onorderItemClickListener.itemclick(i);
            Log.i("TAG", "onClick: ----------11------"+i);
        }

    }

    public interface OnOrderItemClickListener{
        void itemclick(int i);
    }
    public void setOnOrderItemClickListener(OnOrderItemClickListener onOrderItemClickListener){
        onorderItemClickListener = onOrderItemClickListener;
    }
    /**
     *
     * @return 返回数据总条数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     *
     * @param i 数据源position
     * @return 数据源的item
     */
    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     *
     * @param i 数据源的position
     * @return 返回一id，这个id为position
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     *
     * @param i 数据源的位置，记录item在数据源中的位置
     * @param view 缓存item的引用
     * @param viewGroup
     * @return 返回显示到界面的view
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderAdapter.ViewHolder holder;//创建容器的引用
        // A reused row already carries its holder in its tag, so the findViewById lookups run only
        // for newly inflated rows.
        if (view==null){//如果缓存中没有可以复用的布局对象
            holder = new ViewHolder();//创建容器对象
            //将布局转换成对象，并且作为返回值
            view = LayoutInflater.from(context).inflate(R.layout.order_lv_item, null);
            holder.chargeTime = view.findViewById(R.id.order_chargeTime);
            holder.payStatusName = view.findViewById(R.id.order_payStatusName);
            holder.orderDate = view.findViewById(R.id.order_orderDate);
            holder.chargeOrderSn = view.findViewById(R.id.order_chargeOrderSn);
            holder.stationName = view.findViewById(R.id.order_stationName);
            holder.chargePower = view.findViewById(R.id.order_chargePower);
            holder.spendMoney = view.findViewById(R.id.order_spendMoney);
            holder.orderStatusName = view.findViewById(R.id.order_orderStatusName);
            holder.order_heji = view.findViewById(R.id.order_heji);
            holder.relativeLayout = view.findViewById(R.id.order_rl);
            view.setTag(holder);//放入容器
        }else {//如果有可以复用的对象
            holder = (OrderAdapter.ViewHolder) view.getTag();//取出容器
        }
        ChargelistPage.DataBean.ContentBean contentBean = list.get(i);

        holder.chargeTime.setText(contentBean.getChargeTime());
        holder.orderDate.setText(contentBean.getOrderDate());
        holder.chargeOrderSn.setText(contentBean.getChargeOrderSn());
        holder.stationName.setText(contentBean.getStationName());
        holder.chargePower.setText(contentBean.getChargePower());
        holder.spendMoney.setText(contentBean.getSpendMoney());
        holder.payStatusName.setText(contentBean.getPayStatusName());
        String orderStatus = contentBean.getOrderStatus();
        // Status 2 shows the totals block and hides the status label; statuses 1 and 3 hide the
        // totals and show label text. No branch matches other statuses, so a reused row keeps the
        // visibility it had before.
        if (orderStatus.equals("2")){//完成
            holder.orderStatusName.setVisibility(View.GONE);
            holder.order_heji.setVisibility(View.VISIBLE);
        }else if (orderStatus.equals("1")){//充电中
            holder.order_heji.setVisibility(View.GONE);
            holder.orderStatusName.setText("充电中");
            holder.orderStatusName.setVisibility(View.VISIBLE);
        }else if (orderStatus.equals("3")){//核算中
            holder.order_heji.setVisibility(View.GONE);
            holder.orderStatusName.setText("核算中");
            holder.orderStatusName.setVisibility(View.VISIBLE);
        }
        // The position is tagged again on every bind because reused views move between positions,
        // and the single shared listener depends on that tag.
        holder.relativeLayout.setOnClickListener(this);
        holder.relativeLayout.setTag(i);

        return view;
    }
    class ViewHolder{
        TextView stationName;//站名
        TextView chargeTime;//充电时间
        TextView orderDate;//下单时间
        TextView chargeOrderSn;//订单号
        TextView payStatusName;//支付状态
        TextView chargePower;//充电度数
        TextView spendMoney;//总计
        TextView orderStatusName;//订单状态
        LinearLayout order_heji;
        RelativeLayout relativeLayout;
    }
}
