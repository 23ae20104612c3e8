/*
 * Binds a list of PileList.DataBean.AcListBean entries to grid cells, each showing the entry's
 * pindex text and a status icon. setData stores the list and makes the grid redraw, and the grid
 * then calls getCount, getItem and getView for each cell. getView reuses a recycled cell's views
 * through the ViewHoder kept in that cell's tag.
 */
package b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import comcom.traffic.R;

import java.util.List;

public class EleGrid2Adapter extends BaseAdapter {


    private Context context;
    /**
     * Holds the holder of the cell bound by the latest getView call and is overwritten on every
     * call.
     */
    private ViewHoder viewHoder;
    private List<PileList.DataBean.AcListBean> list;


    public EleGrid2Adapter(Context context) {

        this.context = context;

    }

    public void setData(List<PileList.DataBean.AcListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The activity hands this adapter to its grid only after setData, so list is already set
        // when the grid asks for the count.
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

        if (view == null) {
            // A new cell is inflated once, its views are looked up, and the holder is stored as
            // the view's tag. Recycled cells then skip the lookups.
            viewHoder = new ViewHoder();

            view = LayoutInflater.from(context).inflate(R.layout.ele_grid_item, null);
            viewHoder.image = view.findViewById(R.id.ele_grid_image);
            viewHoder.text = view.findViewById(R.id.ele_grid_text);


            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        PileList.DataBean.AcListBean acListBean = list.get(i);
        viewHoder.text.setText(acListBean.getPindex());
        String status = acListBean.getStatus();

        // Statuses "0", "1" and "2" load the green, red and gry mipmap icons into the cell with
        // Glide. Any other status loads nothing.
        if (status.equals("0")) {
            Glide.with(context).load(R.mipmap.green).fitCenter().into(viewHoder.image);
        }else if(status.equals("1")){
            Glide.with(context).load(R.mipmap.red).fitCenter().into(viewHoder.image);
        }else if(status.equals("2")){
            Glide.with(context).load(R.mipmap.gry).fitCenter().into(viewHoder.image);
        }
        return view;
    }

    class ViewHoder {
        private ImageView image;
        private TextView text;
    }

}
