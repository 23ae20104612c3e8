/*
 * Adapts invoice history records to rows in the history ListView. It holds one list, which
 * setDatas replaces and adddates extends, each followed by notifyDataSetChanged. getView inflates
 * a new row on every call, picking the history_p layout for bileType "0" and history_c for "1". It
 * then fills the fields both layouts share and the ones only that layout has.
 */
package invoice;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryInvoiceAdapter extends BaseAdapter{
    private Context context;
    /**
     * Starts empty so getCount is 0 before any data arrives. setDatas stores the caller's list
     * itself rather than copying it, so adddates appends into that same list.
     */
    private List<BilllistPage.DataBean.ContentBean> list=new ArrayList<>();

    public HistoryInvoiceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<BilllistPage.DataBean.ContentBean> list){
        this.list=list;
        notifyDataSetChanged();
    }
    /**
     * New records go after existing ones, keeping the order in which load-more pages arrive.
     */
    public void adddates(List<BilllistPage.DataBean.ContentBean> list){
        this.list.addAll(list);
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
        // The position doubles as the id, so an id names a different record after setDatas changes
        // the list.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final BilllistPage.DataBean.ContentBean billlistPageContentBean=list.get(i);
        String bileType=billlistPageContentBean.getBileType();
        Log.i("TAG", "--------bileType------------"+bileType);
        ViewHolder viewHolder=new ViewHolder();
        // Rows with bileType "0" have bileTypeName but no tax or bank views; rows with "1" have
        // the tax, bank and history_isgenenal views instead.
        if (bileType.equals("0")){
            convertView=LayoutInflater.from(context).inflate(R.layout.history_p,null);
            viewHolder.billNo=convertView.findViewById(R.id.billNo);
            viewHolder.companyName=convertView.findViewById(R.id.companyName);
            viewHolder.bileTypeName=convertView.findViewById(R.id.bileTypeName);
            viewHolder.amount=convertView.findViewById(R.id.amount);
            viewHolder.createDate=convertView.findViewById(R.id.createDate);
            viewHolder.status=convertView.findViewById(R.id.history_status);
        }else if(bileType.equals("1")){
            convertView=LayoutInflater.from(context).inflate(R.layout.history_c,null);
            viewHolder.billNo=convertView.findViewById(R.id.billNo);
            viewHolder.companyName=convertView.findViewById(R.id.companyName);
            viewHolder.amount=convertView.findViewById(R.id.amount);
            viewHolder.createDate=convertView.findViewById(R.id.createDate);
            viewHolder.status=convertView.findViewById(R.id.history_status);
            viewHolder.taxRegistryNumber=convertView.findViewById(R.id.taxRegistryNumber);
            viewHolder.bank=convertView.findViewById(R.id.bank);
            viewHolder.bankAccount=convertView.findViewById(R.id.bankAccount);
            viewHolder.registeredAddress=convertView.findViewById(R.id.registeredAddress);
            viewHolder.registeredMobile=convertView.findViewById(R.id.registeredMobile);
            viewHolder.history_isgenenal=convertView.findViewById(R.id.history_isgenenal);
        }
        viewHolder.billNo.setText(billlistPageContentBean.getBillNo());
        viewHolder.companyName.setText(billlistPageContentBean.getCompanyName());
        viewHolder.amount.setText(billlistPageContentBean.getAmount());
        viewHolder.createDate.setText(billlistPageContentBean.getCreateDate());
        viewHolder.status.setText(billlistPageContentBean.getStatus());
        if (bileType.equals("0")) {
            Log.i("TAG", "--------getBileTypeName------------" + billlistPageContentBean.getBileTypeName());
            viewHolder.bileTypeName.setText(billlistPageContentBean.getBileTypeName());
        }else if(bileType.equals("1")) {
            Log.i("TAG", "--------getTaxRegistryNumber------------" + billlistPageContentBean.getTaxRegistryNumber());
            viewHolder.taxRegistryNumber.setText(billlistPageContentBean.getTaxRegistryNumber());
            String type = billlistPageContentBean.getType();//是否需要专票（0 不需要 1 需要）
            Log.i("TAG", "--------type------------" + type);
            // Type "0" hides the history_isgenenal block. Type "1" shows it and fills the four
            // bank and registration fields, which otherwise keep their layout defaults.
            if (type.equals("0")){
                viewHolder.history_isgenenal.setVisibility(View.GONE);
            }else if (type.equals("1")){
                viewHolder.history_isgenenal.setVisibility(View.VISIBLE);
                viewHolder.bank.setText(billlistPageContentBean.getBank());
                viewHolder.bankAccount.setText(billlistPageContentBean.getBankAccount());
                viewHolder.registeredAddress.setText(billlistPageContentBean.getRegisteredAddress());
                viewHolder.registeredMobile.setText(billlistPageContentBean.getRegisteredMobile());
            }

        }




        return convertView;
    }
    /**
     * A plain holder for one row's views; fields that the chosen layout lacks stay null.
     */
    class ViewHolder{
        private TextView billNo,companyName,bileTypeName,taxRegistryNumber,amount,bank,bankAccount,registeredAddress,registeredMobile,createDate,status;
        private LinearLayout history_isgenenal;
    }
}
