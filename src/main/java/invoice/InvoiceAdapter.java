/*
 * A list adapter that always reports seven rows, each inflated from invoice_lv_item with no data
 * bound, and each row opens the invoice history screen when tapped.
 */
package invoice;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import comcom.traffic.R;

public class InvoiceAdapter extends BaseAdapter {
    private Context context;

    public InvoiceAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        // The count is fixed at 7 and does not depend on any data.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null, so callers cannot get row data through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a new row.
        View inflate = LayoutInflater.from(context).inflate(R.layout.invoice_lv_item, null);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,HistoryInvoiceActivity.class);
                context.startActivity(intent);
            }
        });
        return inflate;
    }
}
