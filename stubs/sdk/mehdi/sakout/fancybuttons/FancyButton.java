// Stand-in for the FancyButtons library's FancyButton: a flat button (a LinearLayout showing a text)
// whose text comes from android:text in the layout or setText (colour android:textColor, white if unset); setBackgroundColor, setEnabled and
// clicks are the View's own.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {
    private final TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        if (attrs != null) {
            // ids in ascending order, as obtainStyledAttributes wants them
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.text});
            textView.setTextColor(a.getColor(0, Color.WHITE));
            textView.setText(a.getText(1));
            a.recycle();
        }
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
