/*
 * Renders one car as a pager page: it reads the Car and its index from the arguments, fills in the
 * ordinal, plate number, status label and image, and reports clicks on the whole page to lis with
 * that index. The view is built in onCreateView, then initUI finds the widgets and calls setUI,
 * which needs both the widgets and the car to be set.
 */
package com.zalmebex.schoolcar.view.jellyviewpager.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.Car;

public class JellyFragment extends Fragment {

    private TextView tv;

    private TextView tv_status;

    private TextView tv_carNumber;

    private SimpleDraweeView portraitView;

    /**
     * Zero-based index of this car in the adapter's list, taken from the arguments.
     */
    private int position;

    private Car car;

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }


    boolean visible = true;

    public interface setOnClickLis{void OnClickLis(View view, int position);}

    public setOnClickLis lis;

    public void setLis(setOnClickLis lis) {
        this.lis = lis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_layout, container,false);
        // A page that the pager restores when the activity is recreated was not made by getItem, so
        // it forwards clicks to the listener of the pager's adapter.
        if (lis == null && container instanceof ViewPager) {
            final JellyFragPagerAdapter adapter = (JellyFragPagerAdapter) ((ViewPager) container).getAdapter();
            lis = new setOnClickLis() {
                @Override
                public void OnClickLis(View view, int position) {
                    adapter.lis.OnClickLis(view, position);
                }
            };
        }

        initUI(rootView);

        return rootView;
    }

    private void initUI(View root) {
        tv = (TextView) root.findViewById(R.id.textView1);

        tv_status = (TextView) root.findViewById(R.id.tv_status);

        tv_carNumber = (TextView) root.findViewById(R.id.tv_carNumber);

        portraitView = (SimpleDraweeView) root.findViewById(R.id.portrait);

        // The arguments must hold "car" and "position" as JellyFragPagerAdapter.getItem stores
        // them, and any car given through setCar is replaced here.
        Bundle bundle = getArguments();
        car = (Car) bundle.getSerializable("car");
        position = bundle.getInt("position");

        // The click reports the index stored for this page, not the pager's current item.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lis.OnClickLis(v,position);
            }
        });

        setUI();
    }
    public void setUI(){

        // The index is zero-based, so the page at index 0 is labelled as car 1.
        tv_carNumber.setText("第"+(position+1)+"辆车");

        tv.setText("车牌号 : " + car.getNumber());

        // plan must be a decimal integer string. Codes 100 to 106 each pick a label, with 102 and
        // 106 sharing one and 103 and 104 sharing another. Only 100 uses hint_color, and the rest
        // use action_bg_true. Any other code leaves the status view as the layout set it.
        if (car.getPlan() != null) {
            int plan = Integer.valueOf(car.getPlan());
            if (plan == 100){
                tv_status.setText("审核中");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.hint_color));
            }else  if (plan == 101) {
                tv_status.setText("可以出租");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.action_bg_true));
            } else if (plan == 102) {
                tv_status.setText("正在出租");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.action_bg_true));
            } else if (plan == 103) {
                tv_status.setText("接单中");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.action_bg_true));
            } else if (plan == 105) {
                tv_status.setText("接单成功");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.action_bg_true));
            } else if (plan == 106) {
                tv_status.setText("正在出租");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.action_bg_true));
            }else if (plan == 104){
                tv_status.setText("接单中");
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.action_bg_true));
            }
        }

        // The image string is parsed as a URI, and the Fresco view loads the picture from it.
        portraitView.setImageURI(Uri.parse(car.getGimages()));
    }
}
