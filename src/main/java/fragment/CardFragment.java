/*
 * Supplies the fragment_card layout as this fragment's view, inflating it against the container
 * for layout parameters but with attachToRoot false, since the fragment manager attaches the
 * returned view itself.
 */
package fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;

import comcom.traffic.R;

public class CardFragment extends Fragment {
    private PullRefreshLayout layout;
    private Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }
}
