/*
 * Supplies car cards to the CardAdapter base from a list of Car objects that can be cleared and
 * refilled in place. getCount reports an endless count, and getCardView wraps each position onto
 * the list. Each card gets the car's ordinal, its plate number, a status label chosen from its
 * plan code, and an image loaded by a SimpleDraweeView from its gimages URI.
 */
package com.zalmebex.schoolcar.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.view.view.CardAdapter;

import java.util.List;

public class MyCardAdapter extends CardAdapter<Car>
{
    private Context mContext;

    private List<Car> cars;

    public MyCardAdapter(Context context, List<Car> carList)
    {
        super(context);
        cars = carList;
        mContext = context;
    }

    /**
     * clear empties the shared list in place and addAll appends to it; neither method sends a
     * change notification itself.
     */
    public void clear()
    {
        if (cars != null)
        {
            cars.clear();
        }
    }

    public void addAll(List<Car> datas)
    {
        cars.addAll(datas);
    }

    @Override
    public int getCount()
    {
        // Reports an endless count so the cards can scroll forever, none with no cars. Real items are
        // reached through position % cars.size(). For example, with 3 cars, position 7 shows car 1.
        return cars.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    protected View getCardView(int position, View convertView, ViewGroup parent)
    {
        // A layout is inflated only when no recycled card is supplied. The views are looked up
        // again on every call because no holder is kept.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.textView1);
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        TextView tv_carNumber = (TextView) convertView.findViewById(R.id.tv_carNumber);
        tv_carNumber.setText("第" + cars.get(position % cars.size()).getCarNumber() + "辆车");
        tv.setText("车牌号 : " + cars.get(position % cars.size()).getNumber());

        // The status text and colour are reset first, so a recycled card whose car has a null plan
        // does not keep the previous car's label.
        tv_status.setText("");
        tv_status.setTextColor(mContext.getResources().getColor(R.color.hint_color));
        if(cars.get(position % cars.size()).getPlan() != null)
        {
            // plan must be a numeric string, or valueOf throws NumberFormatException. Codes not
            // listed below leave tv_status empty.
            int plan = Integer.valueOf(cars.get(position % cars.size()).getPlan());
            // Code 100 uses the grey hint colour, the same as the reset. Codes 101, 102, 103, 105
            // and 106 use action_bg_true, and 102 and 106 show identical text.
            if(plan == 100)
            {
                tv_status.setText("审核中");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.hint_color));
            }
            else if(plan == 101)
            {
                tv_status.setText("可以出租");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.action_bg_true));
            }
            else if(plan == 102)
            {
                tv_status.setText("正在出租");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.action_bg_true));
            }
            else if(plan == 103)
            {
                tv_status.setText("接单中");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.action_bg_true));
            }
            else if(plan == 105)
            {
                tv_status.setText("接单成功");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.action_bg_true));
            }
            else if(plan == 106)
            {
                tv_status.setText("正在出租");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.action_bg_true));
            }
        }

        SimpleDraweeView portraitView = (SimpleDraweeView)convertView.findViewById(R.id.portrait);
        // The image URI is parsed from the car's gimages string on every bind.
        portraitView.setImageURI(Uri.parse(cars.get(position % cars.size()).getGimages()));
        return convertView;
    }
}
