/*
 * Gives the grid of PileList.DataBean.DcListBean entries the same cell as the other grid: pindex
 * text plus a status icon, using the same ele_grid_item layout. setData replaces the list and
 * triggers a redraw. The grid then calls getView per cell, which reuses a recycled cell's views
 * through the ViewHoder stored in its tag.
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

public class EleGridAdapter extends BaseAdapter {


    private Context context;
    /**
     * Refers to the holder of the cell bound by the most recent getView call and is replaced each
     * time.
     */
    private ViewHoder viewHoder;
    private List<PileList.DataBean.DcListBean> list ;


    public EleGridAdapter(Context context) {

        this.context = context;
    }

    public void setData(List<PileList.DataBean.DcListBean> list){
        this.list = list ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The activity calls setData before it sets this adapter on its grid, so list is not null
        // when this runs.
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
            // Only a fresh cell is inflated and has its views found. The holder rides along in the
            // view's tag for later reuse.
            viewHoder = new ViewHoder();

            view = LayoutInflater.from(context).inflate(R.layout.ele_grid_item, null);
            viewHoder.image = view.findViewById(R.id.ele_grid_image);
            viewHoder.text = view.findViewById(R.id.ele_grid_text);


            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        PileList.DataBean.DcListBean dcListBean = list.get(i);
        viewHoder.text.setText(dcListBean.getPindex());
        String status = dcListBean.getStatus();
        // Status "0" shows the green mipmap, "1" the red one and "2" the gry one, each scaled with
        // fitCenter. Other values load no icon.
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
