/*
 * Builds the view for each marquee item: it inflates one layout holding three row groups and fills
 * one group per entry of the entity's list, up to three. Each filled group shows an index badge
 * tinted with the entry's colour, a name, a licence number, a status and a charge bar with its
 * percentage text. Row groups with no entry are hidden, and a list of zero entries hides all
 * three. Only sizes 0 to 3 have a branch, so a list of four or more entries returns the layout
 * exactly as inflated, with nothing filled in.
 */
package lanleto;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import comcom.traffic.R;

import java.util.List;

public class ComplexViewMF extends MarqueeFactory<RelativeLayout, ComplexItemEntity> {
    /**
     * Built once from the constructor's context and reused for every item the marquee asks for.
     */
    private LayoutInflater inflater;

    public ComplexViewMF(Context mContext) {
        super(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RelativeLayout generateMarqueeItemView(ComplexItemEntity data) {

        // A null root means the holder gets no parent and no parent layout params here; the
        // marquee adds it to its own container later.
        RelativeLayout holder = (RelativeLayout) inflater.inflate(R.layout.complex_view, null);
        // getList() must not return null, since size() is called on it right away.
        List<ComplexItemEntity.DataBean> dataBeanList = data.getList();
        Log.i("TAG", "generateMarqueeItemView: ---------dataBeanList.size()-----" + dataBeanList.size());
        // The branches repeat one fill pattern for each row: entry 0 goes to the unsuffixed ids,
        // entry 1 to the ids ending in 1 and entry 2 to the ids ending in 2.
        if (dataBeanList.size() == 1) {
            ComplexItemEntity.DataBean dataBean = dataBeanList.get(0);
            ((TextView) holder.findViewById(R.id.index)).setText(dataBean.getIndex());
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every entry's colour must be in a format it accepts.
            holder.findViewById(R.id.index).setBackgroundColor(Color.parseColor(dataBean.getColor()));
            ((TextView) holder.findViewById(R.id.name)).setText(dataBean.getName());
            ((TextView) holder.findViewById(R.id.licenseNo)).setText(dataBean.getLicenseNo());
            ((TextView) holder.findViewById(R.id.status)).setText(dataBean.getStatus());

            // soc is read as a fraction: 0.856 sets the bar to 0.856 and, after the int cast
            // truncates 85.6, shows the text "85%".
            double soc = dataBean.getSoc();
            ((MagicProgressBar) holder.findViewById(R.id.hprogressbar)).setPercent((float) soc);
            ((TextView) holder.findViewById(R.id.soc)).setText((int) (soc * 100) + "%");

            // INVISIBLE rather than GONE, so the unused second and third groups still keep their
            // space in the layout.
            holder.findViewById(R.id.complex1).setVisibility(View.INVISIBLE);
            holder.findViewById(R.id.complex2).setVisibility(View.INVISIBLE);

        } else if (dataBeanList.size() == 2) {
            ComplexItemEntity.DataBean dataBean = dataBeanList.get(0);
            ((TextView) holder.findViewById(R.id.index)).setText(dataBean.getIndex());
            holder.findViewById(R.id.index).setBackgroundColor(Color.parseColor(dataBean.getColor()));
            ((TextView) holder.findViewById(R.id.name)).setText(dataBean.getName());
            ((TextView) holder.findViewById(R.id.licenseNo)).setText(dataBean.getLicenseNo());
            ((TextView) holder.findViewById(R.id.status)).setText(dataBean.getStatus());

            double soc = dataBean.getSoc();
            ((MagicProgressBar) holder.findViewById(R.id.hprogressbar)).setPercent((float) soc);
            ((TextView) holder.findViewById(R.id.soc)).setText((int) (soc * 100) + "%");


            ComplexItemEntity.DataBean dataBean1 = dataBeanList.get(1);
            ((TextView) holder.findViewById(R.id.index1)).setText(dataBean1.getIndex());
            holder.findViewById(R.id.index1).setBackgroundColor(Color.parseColor(dataBean1.getColor()));
            ((TextView) holder.findViewById(R.id.name1)).setText(dataBean1.getName());
            ((TextView) holder.findViewById(R.id.licenseNo1)).setText(dataBean1.getLicenseNo());
            ((TextView) holder.findViewById(R.id.status1)).setText(dataBean1.getStatus());

            double soc1 = dataBean1.getSoc();
            ((MagicProgressBar) holder.findViewById(R.id.hprogressbar1)).setPercent((float) soc1);
            ((TextView) holder.findViewById(R.id.soc1)).setText((int) (soc1 * 100) + "%");

            // With two entries only the third group is left unused.
            holder.findViewById(R.id.complex2).setVisibility(View.INVISIBLE);


        } else if (dataBeanList.size() == 3) {

            ComplexItemEntity.DataBean dataBean = dataBeanList.get(0);
            ((TextView) holder.findViewById(R.id.index)).setText(dataBean.getIndex());
            holder.findViewById(R.id.index).setBackgroundColor(Color.parseColor(dataBean.getColor()));
            ((TextView) holder.findViewById(R.id.name)).setText(dataBean.getName());
            ((TextView) holder.findViewById(R.id.licenseNo)).setText(dataBean.getLicenseNo());
            ((TextView) holder.findViewById(R.id.status)).setText(dataBean.getStatus());

            double soc = dataBean.getSoc();
            ((MagicProgressBar) holder.findViewById(R.id.hprogressbar)).setPercent((float) soc);
            ((TextView) holder.findViewById(R.id.soc)).setText((int) (soc * 100) + "%");


            ComplexItemEntity.DataBean dataBean1 = dataBeanList.get(1);
            ((TextView) holder.findViewById(R.id.index1)).setText(dataBean1.getIndex());
            holder.findViewById(R.id.index1).setBackgroundColor(Color.parseColor(dataBean1.getColor()));
            ((TextView) holder.findViewById(R.id.name1)).setText(dataBean1.getName());
            ((TextView) holder.findViewById(R.id.licenseNo1)).setText(dataBean1.getLicenseNo());
            ((TextView) holder.findViewById(R.id.status1)).setText(dataBean1.getStatus());

            double soc1 = dataBean1.getSoc();
            ((MagicProgressBar) holder.findViewById(R.id.hprogressbar1)).setPercent((float) soc1);
            ((TextView) holder.findViewById(R.id.soc1)).setText((int) (soc1 * 100) + "%");


            ComplexItemEntity.DataBean dataBean2 = dataBeanList.get(2);
            ((TextView) holder.findViewById(R.id.index2)).setText(dataBean2.getIndex());
            holder.findViewById(R.id.index2).setBackgroundColor(Color.parseColor(dataBean2.getColor()));
            ((TextView) holder.findViewById(R.id.name2)).setText(dataBean2.getName());
            ((TextView) holder.findViewById(R.id.licenseNo2)).setText(dataBean2.getLicenseNo());
            ((TextView) holder.findViewById(R.id.status2)).setText(dataBean2.getStatus());
            // With three entries every group is filled, so nothing is hidden.
            double soc2 = dataBean2.getSoc();
            ((MagicProgressBar) holder.findViewById(R.id.hprogressbar2)).setPercent((float) soc2);
            ((TextView) holder.findViewById(R.id.soc2)).setText((int) (soc2 * 100) + "%");
        } else if (dataBeanList.size() == 0) {
            // With no entries the first group is hidden too, which leaves a blank item of the same
            // size.
            holder.findViewById(R.id.complex).setVisibility(View.INVISIBLE);
            holder.findViewById(R.id.complex1).setVisibility(View.INVISIBLE);
            holder.findViewById(R.id.complex2).setVisibility(View.INVISIBLE);

        }

        return holder;
    }
}
