/*
 * Header bar view that inflates its own layout into itself and gives the back button a left arrow
 * icon of a fixed size. Callers can then set the title text and the back click handler.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.customer.R;

public class HeaderBar extends LinearLayout {
    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.header_bar, this);

        Button btnBack = findViewById(R.id.btnHeaderBack);
        // setCompoundDrawables draws using the bounds already set on the drawable, unlike the
        // WithIntrinsicBounds variant, so the bounds are set here from two dimension resources
        // first.
        Drawable arrow = context.getResources().getDrawable(R.drawable.yzf_ic_toleft);
        arrow.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.arrowIconWidth), context.getResources().getDimensionPixelSize(R.dimen.arrowIconHeight));
        btnBack.setCompoundDrawables(arrow, null, null, null);
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the previous text stays.
        if (title == null || title.isEmpty()) return;

        TextView tvTitle = findViewById(R.id.tvHeaderTitle);
        tvTitle.setText(title);
    }

    public void setOnBack(View.OnClickListener btnBack) {
        Button back = findViewById(R.id.btnHeaderBack);
        back.setOnClickListener(btnBack);
    }
}
