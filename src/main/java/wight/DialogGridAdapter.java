/*
 * Adapts an array of strings to grid cells, reusing each recycled cell's text view through a
 * holder stored in the cell's tag. Every text view also carries its own string as a tag, and the
 * adapter is the click listener for all of them, so a tap hands that string straight to the
 * registered listener.
 */
package wight;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import comcom.traffic.R;

public class DialogGridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private String[] list;
    /**
     * Only the holder of the cell most recently bound; each getView call reassigns it.
     */
    private ViewHoder viewHoder;
    private OnDialogItemListener listener;

    public void setOnDialogItemListener(OnDialogItemListener listener) {
        this.listener = listener;
    }

    public DialogGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] list) {
        this.list = list;
        // Makes the attached grid ask again for the count and the cells.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Needs an array from setData first; with list still null, reading length throws.
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        if (converView == null) {
            viewHoder = new ViewHoder();
            converView = LayoutInflater.from(context).inflate(R.layout.dialog_gridviewitem, null);
            viewHoder.text = converView.findViewById(R.id.dialog_gridview_text);
            converView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) converView.getTag();
        }
        viewHoder.text.setText(list[position]);
        // Stores the string on the view so onClick can get it back without the position.
        viewHoder.text.setTag(list[position]);
        viewHoder.text.setOnClickListener(this);
        return converView;
    }

    @Override
    public void onClick(View v) {
        String item = (String) v.getTag();
        if (listener != null) {
            // Passes the item text, whatever the method name suggests.
            listener.getposition(item);
            Log.i("TAG", "onClick:-------i--------- " + item);
        }
    }


    class ViewHoder {
        private TextView text;
    }

    public interface OnDialogItemListener {
        void getposition(String item);
    }
}
