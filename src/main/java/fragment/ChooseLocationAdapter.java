/*
 * Renders a list of charging stations in a RecyclerView. Each row shows the name, fee, DC and AC
 * pile values, address, distance, a horizontal tag list and a rounded thumbnail. The constructor
 * keeps the caller's list reference, so getItemCount and every bind read that list directly.
 * Clicking a row opens LocationActivity with the station's stationId. The navigation icon opens an
 * action sheet that passes the station's coordinates to one of two map apps, and shows a toast
 * through handler when that app is not installed.
 */
package fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;

import comcom.traffic.R;

import java.util.List;

import utils.GPSUtil;

import wight.GlideRoundTransform;

public class ChooseLocationAdapter extends RecyclerView.Adapter<ChooseLocationAdapter.MyHodler> {
    private List<ChoosLocationBean.DataBean.ContentBean> lists;
    private LayoutInflater mInflater;
    private Context mContext;
    private double lat,lng;
    private LableAdapter lableAdapter;
    /**
     * Created with the no-argument constructor, so it is tied to the thread that builds the
     * adapter. Its only use is posting the "not installed" toasts.
     */
    private Handler handler =new Handler();

    public ChooseLocationAdapter(Context context, List<ChoosLocationBean.DataBean.ContentBean> lists, double lat, double lng) {
        mContext = context;
        this.lists = lists;
        this.lat =lat;
        this.lng =lng;
    }

    @Override
    public MyHodler onCreateViewHolder(ViewGroup parent,int viewType) {
        // The row is inflated with attachToRoot false: RecyclerView attaches it itself, while
        // parent still supplies the layout params.
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.chooselocation_layout,parent,false);
        return new MyHodler(view);
    }

    //这里面放的是有可能被复用的
    @Override
    public void onBindViewHolder(MyHodler hodler, final int position) {
        // Every bind replaces the text, listeners, tag adapter and image on the recycled holder,
        // so nothing from the row it last showed remains. The listeners capture position and read
        // lists.get(position) when clicked. Glide loads showUrl with a 0.1 thumbnail first and
        // GlideRoundTransform given 6 into iv1.
        hodler.tv1.setText(lists.get(position).getName());
        hodler.tv6.setText(lists.get(position).getFee());
        hodler.tv3.setText(lists.get(position).getDcPile());
        hodler.tv5.setText(lists.get(position).getAcPile());
        // The address gets a label prefix. The distance is shown as the string the server sent.
        hodler.tv9.setText("地址"+lists.get(position).getAddress());
        hodler.tv8.setText(lists.get(position).getDistance());

        hodler.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,LocationActivity.class)
                        .putExtra("stationId",lists.get(position).getStationId()));
            }
        });


        // Each bind creates a new horizontal LinearLayoutManager and a new LableAdapter for the
        // nested tag list. The lableAdapter field only keeps the most recent one.
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hodler.mRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        lableAdapter =new LableAdapter(lists.get(position).getTags(),mContext);
        hodler.mRecyclerView.setAdapter(lableAdapter);
        hodler.iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertView(null, null, "取消", null,
                        new String[]{"百度地图", "高德地图"},
                        mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o,int position1) {
                        if(position1==0){
                            try{
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("baidumap://map/marker?location="+ lists.get(position).getLat() +","+
                                        lists.get(position).getLng() +"&title="+ lists.get(position).getName()+ "&content="+
                                        lists.get(position).getAddress()+ "&traffic=on"));
                                mContext.startActivity(intent);
                            }catch (ActivityNotFoundException e){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "您未安装百度地图APP", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else if(position1==1){
                            try{
                                double[] gcj02 = GPSUtil.bd09_To_Gcj02(Double.parseDouble(lists.get(position).getLat()), Double.parseDouble(lists.get(position).getLng()));
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                String url = "androidamap://viewMap?sourceApplication=DemoApp&poiname=" + lists.get(position).getName() + "&lat=" + gcj02[0] + "&lon=" + gcj02[1] + "&dev=0&style=2";
                                intent.setData(Uri.parse(url));
                                intent.setPackage("com.autonavi.minimap");
                                mContext.startActivity(intent);
                            }catch (ActivityNotFoundException e){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "您未安装高德地图APP", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        }
                    }
                }).show();
            }
        });
        //放图片
        Glide
                .with(mContext)
                .load(lists.get(position).getShowUrl())
                .thumbnail(0.1f)
                .transform(new GlideRoundTransform(mContext, 6))
                .into(hodler.iv1);


    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
    /**
     * Looks up each row's views once when the row is inflated, so that binding does not repeat
     * findViewById.
     */
    class MyHodler extends RecyclerView.ViewHolder{
        TextView tv1,tv3,tv6,tv5,tv8,tv9;
        ImageView iv1,iv2;
        RelativeLayout rl;
        RecyclerView mRecyclerView;
        public MyHodler(View itemView){
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv3 = itemView.findViewById(R.id.tv3);
            tv6 = itemView.findViewById(R.id.tv6);
            tv5 = itemView.findViewById(R.id.tv5);
            tv8 = itemView.findViewById(R.id.tv8);
            tv9 = itemView.findViewById(R.id.tv9);
            iv1 = itemView.findViewById(R.id.iv1);
            iv2 = itemView.findViewById(R.id.iv2);
            rl = itemView.findViewById(R.id.rl);
            mRecyclerView = itemView.findViewById(R.id.mRecyclerView);

        }
    }
}
