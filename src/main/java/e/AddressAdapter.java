/*
 * Turns a list of integer flags into address rows, where 0 marks an ordinary address and any other
 * value marks the default one. Each clickable view in a row carries its row position as a tag, and
 * onClick reads it back. Default and delete clicks go to listeners set by the owner, which must
 * change the shared list and refresh. Edit clicks open the address editing screen directly.
 */
package e;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import comcom.traffic.R;

import invoice.AddAdressActivity;

import java.util.List;

public class AddressAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Integer> list;
    /**
     * These hold only the views of the row built most recently, because every getView call
     * overwrites them.
     */
    private TextView default_text;
    private ImageView default_image;

    public void setSetdefaltListener(OnsetdefaltListener setdefaltListener) {
        this.setdefaltListener = setdefaltListener;
    }

    private OnsetdefaltListener setdefaltListener;



    public void setdeletListener(OndeletListener deletListener) {
        this.deletListener = deletListener;
    }

    private OndeletListener deletListener;

    public AddressAdapter(Context context, List<Integer> list){
        this.context =context;
        this.list =list;
    }
    @Override
    public int getCount() {

        // The count follows the backing list, so the owner must call notifyDataSetChanged after
        // changing that list.
        return list.size();
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view is ignored, so listeners and
        // tags are set fresh each time.
        view=LayoutInflater.from(context).inflate(R.layout.addresslist_item,null);
        LinearLayout default_ll =view.findViewById(R.id.al_default_ll);
        default_ll.setOnClickListener(this);
        // The tag is the row index that onClick recovers; for example, the third row gets tag 2.
        default_ll.setTag(i);
        default_image =view.findViewById(R.id.al_default_image);

        default_text =view.findViewById(R.id.al_default_text);

        ImageView edit=view.findViewById(R.id.al_edit);
        edit.setOnClickListener(this);
        edit.setTag(i);

        ImageView delet =view.findViewById(R.id.al_delet);
        delet.setOnClickListener(this);
        delet.setTag(i);
        // With the list [0,1,0], only the middle row shows the selected icon and the "默认地址" label.
        if(list.get(i)==0){
            default_image.setImageResource(R.mipmap.al_unselect);
            default_text.setText("设置默认");
            default_text.setTextColor(Color.parseColor("#282828"));
        }else{
            default_image.setImageResource(R.mipmap.al_select);
            default_text.setText("默认地址");
            default_text.setTextColor(Color.parseColor("#de4e2e"));
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.al_default_ll:{//默认按钮
                int position=(int)view.getTag();
                // A click on a row that is already the default does nothing; only a non-default
                // row asks the listener to become default.
                if(list.get(position)==0){
                    if(setdefaltListener!=null)
                    setdefaltListener.setdefalt(position);
                }
            }break;
            case R.id.al_edit:{//编辑
                int position=(int)view.getTag();
                context.startActivity(new Intent(context, AddAdressActivity.class));

            }break;
            case R.id.al_delet:{//删除
                int position=(int)view.getTag();
                // Deletion is left to the listener; with no listener set, the click has no effect.
                if(deletListener!=null)
                deletListener.delet(position);
            }break;

        }
    }

    /**
     * Both callbacks receive the clicked row's index in the backing list.
     */
    public interface OndeletListener{
        void delet(int position);
    }
    public interface OnsetdefaltListener{
        void setdefalt(int position);
    }
}
