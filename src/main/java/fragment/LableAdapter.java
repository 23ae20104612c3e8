/*
 * Binds a list of strings to RecyclerView rows, one label per item, with each row inflated from
 * the lablelayout layout.
 */
package fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.List;

public class LableAdapter extends RecyclerView.Adapter<LableAdapter.MyHodler> {
    private List<String> lists;
    private Context mContext;
    private LayoutInflater mInflater;
    private Handler handler=new Handler();

    public LableAdapter(List<String> lists, Context mContext) {
        this.mContext = mContext;
        this.lists = lists;
    }

    @Override
    public MyHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is recreated from the constructor's context on each call rather than
        // cached.
        mInflater = LayoutInflater.from(mContext);
        return new MyHodler(mInflater.inflate(R.layout.lablelayout,parent,false));
    }

    @Override
    public void onBindViewHolder(MyHodler hodler, int position) {
            // Position indexes lists directly, and the list passed in is used as it is.
            hodler.label_tv.setText(lists.get(position));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class MyHodler extends RecyclerView.ViewHolder {
        TextView label_tv;
        public MyHodler(View itemView) {
            super(itemView);
            // Looks up label_tv once per holder so that binding does not search the view tree.
            label_tv=itemView.findViewById(R.id.label_tv);
        }
    }
}
