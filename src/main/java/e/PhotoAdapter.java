/*
 * Shows the images picked for a feedback form in a RecyclerView, where an entry equal to "1" is
 * the add-image slot. The adapter reads the caller's list directly, so changes the caller makes
 * show once the adapter is notified. Tapping the add slot calls OnAddListener, and tapping a
 * photo's delete mark calls OnDeletListener with that item's position, leaving it to the caller to
 * change the list. Every cell is sized from w.
 */
package e;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import comcom.traffic.R;

import java.util.List;

/**
 * 吐槽专用适配器
 */

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "PhotoAdapter";

    private LayoutInflater mLayoutInflater;
    private List<String> result;
    private Context context;
    /**
     * Cell height in pixels; the width is w + 2 (see ViewHolder).
     */
    private int w;
    private OnAddListener addListener;
    private OnDeletListener deletListener;

    public void setOnAddListener(OnAddListener addListener) {
        this.addListener = addListener;
    }

    public void setOnDeletListener(OnDeletListener deletListener) {
        this.deletListener = deletListener;
    }

    public PhotoAdapter(Context context, List<String> result, int w) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
        this.w = w;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.feedback_imageitem, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String file = result.get(position);
        // The string "1" marks the add slot: it shows the add icon and hides the photo and the
        // delete mark. Any other string is given to Glide as the image source and cropped to fill
        // the cell.
        if (file.equals("1")) {
            Glide.with(context).load(R.mipmap.feedback_addimage).fitCenter().into(holder.add);
            holder.add.setVisibility(View.VISIBLE);
            holder.ivPhoto.setVisibility(View.GONE);
            holder.delet.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(file).centerCrop().into(holder.ivPhoto);
            holder.add.setVisibility(View.GONE);
            holder.ivPhoto.setVisibility(View.VISIBLE);
            holder.delet.setVisibility(View.VISIBLE);

        }
        // Captures the bound position, so the index passed to delet is the one from the last bind
        // of this holder.
        holder.delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deletListener != null) {
                    deletListener.delet(position);
                }
            }
        });
        // The adapter itself listens to the add button; onClick checks the id so that only fb_add
        // reaches addListener.
        holder.add.setOnClickListener(PhotoAdapter.this);
    }


    @Override
    public int getItemCount() {
        return result.size();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fb_add) {
            if (addListener != null) {
                addListener.add();
            }
        }
    }

    public interface OnAddListener {
        public void add();
    }

    public interface OnDeletListener {
        public void delet(int i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private ImageView add;
        private ImageView delet;
        private RelativeLayout rl;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            add = itemView.findViewById(R.id.fb_add);
            delet = itemView.findViewById(R.id.fb_cha);
            rl = itemView.findViewById(R.id.fb_rl);
            // One LayoutParams object, w + 2 wide and w high, sizes the photo, its container and
            // the add button; for w = 100 each one is 102 by 100.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w + 2, w);
            ivPhoto.setLayoutParams(layoutParams);
            rl.setLayoutParams(layoutParams);
            add.setLayoutParams(layoutParams);
            delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
