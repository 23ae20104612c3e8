/*
 * Binds article rows to a ListView, showing the title, the creation date and an image loaded with
 * Glide, and reports row taps by position. setDatas swaps in the given list by reference, and
 * addDatas appends to it; both trigger a redraw. Each row's root layout carries its position as a
 * tag and has the adapter as its click listener. onClick reads that tag and forwards it to the
 * registered OnNewsItemClickListener.
 */
package a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ArticleListPage.DataBean.ContentBean> list =new ArrayList<>();
    private Context context;

    public NewsAdapter(Context context) {
        this.context=context;
    }

    private OnNewsItemClickListener onnewsItemClickListener;
    @Override
    public void onClick(View v) {
        // Only getView sets this tag, as an Integer position, so the cast yields the tapped row's
        // index.
        int pos = (int) v.getTag();
        if(onnewsItemClickListener!=null){
            onnewsItemClickListener.itemclick(pos);
        }
    }

    public void setOnNewsItemClickListener(OnNewsItemClickListener onnewsItemClickListener) {

        this.onnewsItemClickListener=onnewsItemClickListener;
    }

    public interface OnNewsItemClickListener {
        void itemclick(int pos);

    }
    /**
     * Stores the caller's list itself, not a copy, so later addDatas calls also change the
     * caller's list.
     */
    public void setDatas(List<ArticleListPage.DataBean.ContentBean> list) {
        this.list =list;
        notifyDataSetChanged();
    }

    public void addDatas(List<ArticleListPage.DataBean.ContentBean> list) {
        // appends the next page to the items already shown
        if (this.list == null) {
            // With no list yet, the incoming page becomes it. A null page leaves the rows
            // unchanged but still notifies.
            this.list = list;
        } else if (list != null) {
            this.list.addAll(list);
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflates a view only when none is recycled, and caches its child lookups in a ViewHolder
        // kept as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.news_item, null);
            viewHolder.newsitem = convertView
                    .findViewById(R.id.newsitem);
            viewHolder.image = convertView
                    .findViewById(R.id.news_showImageUrl);
            viewHolder.title = convertView
                    .findViewById(R.id.news_title);
            viewHolder.createDate = convertView
                    .findViewById(R.id.news_createDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.newsitem.setOnClickListener(this);
        // Set on every bind, because a recycled view would otherwise keep the position of the row
        // it showed before.
        viewHolder.newsitem.setTag(position);
        ArticleListPage.DataBean.ContentBean contentBean = list.get(position);

        viewHolder.title.setText(contentBean.getTitle());
        viewHolder.createDate.setText(contentBean.getCreateDate());
        // Glide replaces any earlier load into the same ImageView, so a recycled row shows this
        // item's image.
        Glide.with(context).load(contentBean.getShowImageUrl()).fitCenter().into(viewHolder.image);
        return convertView;
    }

    class ViewHolder {
        LinearLayout newsitem;
        TextView  title,createDate;
        ImageView image;
    }

}
