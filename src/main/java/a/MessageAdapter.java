/*
 * Adapter for message rows using the view-holder pattern. setDatas replaces the backing list with
 * the caller's list, and adddates appends to whichever list is current. getView fills each row's
 * title, content and creation date.
 */
package a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before the first load.
     */
    private List<PushMsgListPage.DataBean.ContentBean> list = new ArrayList<>();
    private Context context;
   /**
    * Holds the item bound most recently by getView and is overwritten on each call.
    */
   PushMsgListPage.DataBean.ContentBean contentBean;
    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<PushMsgListPage.DataBean.ContentBean> list){
        // Keeps the caller's list object itself, so later adddates calls grow that same object.
        this.list=list;
        notifyDataSetChanged();
    }
    public void adddates(List<PushMsgListPage.DataBean.ContentBean> list){
        // Appends in place, keeping existing rows above the new ones.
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means no recycled row: inflate it and cache the three lookups in a holder
        // stored as the tag; otherwise reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            viewHolder.content = view.findViewById(R.id.msg_content);
            viewHolder.createDate = view.findViewById(R.id.msg_createDate);
            viewHolder.title = view.findViewById(R.id.msg_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
       contentBean = list.get(position);
       viewHolder.content.setText(contentBean.getContent());
       viewHolder.createDate.setText(contentBean.getCreateDate());
       viewHolder.title.setText(contentBean.getTitle());
        return view;
    }
    class ViewHolder {
        TextView content;
        TextView createDate;
        TextView title;
    }
}
