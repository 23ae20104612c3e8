/*
 * Lists addresses through AddressAdapter, backed by an in-memory list of default flags seeded with
 * three entries, the middle one being the default. The activity and the adapter share that list.
 * The default and delete callbacks edit it in place and then call notifyDataSetChanged.
 * Pull-to-refresh and load-more only clear their indicators after one second and load nothing.
 */
package e;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

import utils.BaseAPPActivity;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class AddressListAPPActivity extends BaseAPPActivity implements OnLoadMoreListener, OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Handler handler = new Handler();
    private ListView listView;
    private AddressAdapter addressAdapter;
    private List<Integer> list;

    private LinearLayout error_ll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        mSwipeRefreshLayout =findViewById(R.id.swiperefreshlayout);
        ImageView back=findViewById(R.id.addlist_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The seeded flags are [0,1,0]: three rows, the second one marked as default.
        list = new ArrayList<>();
        list.add(0);
        list.add(1);
        list.add(0);
        listView =findViewById(R.id.swipe_target);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        addressAdapter = new AddressAdapter(this,list);
        listView.setAdapter(addressAdapter);
        addressAdapter.setSetdefaltListener(new AddressAdapter.OnsetdefaltListener() {
            @Override
            public void setdefalt(int position) {
                // Every flag is cleared before the chosen one is set, so exactly one row ends up
                // default; choosing position 2 from [0,1,0] gives [0,0,1].
                for(int i=0;i<list.size();i++){
                    list.set(i,0);
                }
                list.set(position,1);
                addressAdapter.notifyDataSetChanged();
                //修改默认地址选项
            }
        });
        addressAdapter.setdeletListener(new AddressAdapter.OndeletListener() {
            @Override
            public void delet(int position) {
                // With an int argument, List.remove takes an index, not a value, so the row at
                // that position goes away; deleting the default row leaves no default.
                list.remove(position);
                addressAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onLoadMore() {

        // The loading indicator is cleared after 1000 ms, and no items are added.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setLoadingMore(false);
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {

        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
