/*
 * Lists licence numbers returned by the partial-match search, one TextView per row. setDatas swaps
 * in the caller's list, and SeekActivity passes its own carList, so row positions line up with
 * that list. Each row's TextView is tagged with its position, and the adapter itself handles the
 * click. It forwards that position to the registered OnLicenseNoLisenter.
 */
package group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class SeekAdapter extends BaseAdapter implements View.OnClickListener {

    private List<LicenseNoList.DataBean.CarListBean> list = new ArrayList<>();
    private Context context;
    private OnLicenseNoLisenter lisenter;

    public SeekAdapter(Context context) {
        this.context = context;
    }

    /**
     * The tag is the Integer position set in getView. It is unboxed for the callback, and a click
     * with no listener registered is dropped.
     */
    @Override
    public void onClick(View v) {
        Integer tag = (Integer) v.getTag();
        if (lisenter != null) {
            lisenter.onclick(tag);
        }
    }

    public interface OnLicenseNoLisenter {
        public void onclick(int position);
    }

    public void setOnOnLicenseNoLisenter(OnLicenseNoLisenter lisenter) {
        this.lisenter = lisenter;
    }


    /**
     * Keeps the caller's list object itself. SeekActivity relies on this to index carList by the
     * clicked position.
     */
    public void setDatas(List<LicenseNoList.DataBean.CarListBean> list) {
        this.list = list;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.seek_item, null);
            holder.licenseNo = view.findViewById(R.id.seek_licener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LicenseNoList.DataBean.CarListBean carListBean = list.get(i);
        holder.licenseNo.setText(carListBean.getLicenseNo());
        // Re-tagged on every bind because a recycled TextView still carries its previous row's
        // position.
        holder.licenseNo.setTag(i);
        // One adapter instance serves as the listener for all rows. onClick tells them apart by
        // the tag.
        holder.licenseNo.setOnClickListener(this);


        return view;
    }

    class ViewHolder {
        TextView licenseNo;
    }
}
