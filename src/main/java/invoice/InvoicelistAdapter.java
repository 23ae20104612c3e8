/*
 * Binds charge orders to list rows showing their date, fee amounts and a select icon, and reports
 * icon taps to a listener by row position. Display data and selection flags live in two parallel
 * lists indexed by the same position, so they must stay the same length and order; getCount
 * follows the display list. The adapter never changes a flag itself: the listener's owner updates
 * intselect and refreshes the list, and getView then redraws the icon state.
 */
package invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

/*
* 开发票列表适配器
* */
public class InvoicelistAdapter extends BaseAdapter implements  View.OnClickListener {
    /**
     * Selection flags, one per row, matched to contentBeanList by index.
     */
    private List<InvoicePostList> list=new ArrayList<>();
    private Context context;
    private OnSelectInvoiceItemListener selectInvoiceItemListener;//选中订单
    private List<ListChargeOrderPage.DataBean.ContentBean> contentBeanList=new ArrayList<>();
    public InvoicelistAdapter(Context context) {
        this.context = context;
    }
    /**
     * Keeps the caller's own list objects rather than copies, so later adddates calls append into
     * those same lists.
     */
    public void setDatas(List<InvoicePostList> list, List<ListChargeOrderPage.DataBean.ContentBean> invoicelist){
        this.list=list;
        this.contentBeanList =invoicelist;
        notifyDataSetChanged();
    }
    /**
     * Both lists must grow by the same number of entries, or getView will index past the end of
     * the flag list.
     */
    public void adddates(List<InvoicePostList> list, List<ListChargeOrderPage.DataBean.ContentBean> invoicelist){
        this.list.addAll(list);
        this.contentBeanList.addAll(invoicelist);
        notifyDataSetChanged();
    }
    public void setOnSelectInvoiceItemListener(OnSelectInvoiceItemListener listener){
        selectInvoiceItemListener=listener;
    }

    @Override
    public int getCount() {
        return contentBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return contentBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            viewHolder=new ViewHolder();
            view=LayoutInflater.from(context).inflate(R.layout.invoicelist_item,null);
            //多选框
            viewHolder.select=view.findViewById(R.id.il_select);
            //收费确认日期
            viewHolder.orderDate = view.findViewById(R.id.il_date);
            //车位费
            viewHolder.parkMoney = view.findViewById(R.id.parkMoney);
            //电费
            viewHolder.powerMoney = view.findViewById(R.id.powerMoney);
            //服务费
            viewHolder.serviceMoney = view.findViewById(R.id.serviceMoney);
            //开票金额
            viewHolder.spendMoney = view.findViewById(R.id.spendMoney);
            //超时费
            viewHolder.overtimeMoney = view.findViewById(R.id.overtimeMoney);
            view.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) view.getTag();
        }
        // Views are recycled, so the row position tag is reset on every bind; onClick reads it
        // back to know which row was tapped.
        viewHolder.select.setOnClickListener(this);
        viewHolder.select.setTag(position);

        ListChargeOrderPage.DataBean.ContentBean content = contentBeanList.get(position);

        viewHolder.orderDate.setText(content.getOrderDate());
        viewHolder.parkMoney.setText(content.getParkMoney());
        viewHolder.powerMoney.setText(content.getPowerMoney());
        viewHolder.serviceMoney.setText(content.getServiceMoney());
        viewHolder.overtimeMoney.setText(content.getPileTimeoutSumFee());
        viewHolder.spendMoney.setText(content.getSpendMoney());
        // A flag of 0 shows the icon unselected; any other value shows it selected.
        if (list.get(position).getIntselect()==0){
            viewHolder.select.setSelected(false);
        }else {
            viewHolder.select.setSelected(true);
        }
        return view;
    }

    class ViewHolder{
        ImageView select;//选择框
        TextView orderDate;//收费确认日期
        TextView parkMoney;//车位费
        TextView powerMoney;//电费
        TextView serviceMoney;//服务费
        TextView spendMoney;//开票金额
        TextView overtimeMoney;//超时费
    }

    @Override
    public void onClick(View view) {
        // The tag was set in getView; when no listener is registered, the tap is ignored.
        int position= (int) view.getTag();
        //选中订单
        if (selectInvoiceItemListener!=null){
            selectInvoiceItemListener.setselecr(position);
        }
    }

    //选中订单
    public interface  OnSelectInvoiceItemListener{
        void setselecr(int postion);
    }
}
