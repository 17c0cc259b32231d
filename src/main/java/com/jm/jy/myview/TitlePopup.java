package com.jm.jy.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jm.jy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of actions (icon and label) shown in a row
 * to the left of the view it is shown for, e.g. praise and comment on a post. Clicking an action
 * closes the popup and reports the action and its position.
 */
public class TitlePopup extends PopupWindow {
    private Context context;
    private LinearLayout llActions;
    private List<ActionItem> actions = new ArrayList<ActionItem>();
    private OnItemOnClickListener itemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        this.context = context;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.item_title_popup, null);
        llActions = view.findViewById(R.id.ll_title_popup);
        setContentView(view);
    }

    public void addAction(ActionItem action) {
        actions.add(action);
    }

    public ActionItem getAction(int position) {
        return actions.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.itemOnClickListener = onItemOnClickListener;
    }

    /**
     * The actions are laid out on each show, so a label changed by setItemTv shows next time.
     */
    public void show(View anchor) {
        llActions.removeAllViews();
        for (int i = 0; i < actions.size(); i++) {
            final int position = i;
            TextView tvAction = (TextView) LayoutInflater.from(context).inflate(R.layout.item_title_popup_action, llActions, false);
            tvAction.setText(actions.get(i).mTitle);
            tvAction.setCompoundDrawablesWithIntrinsicBounds(actions.get(i).mDrawable, null, null, null);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemOnClickListener != null) {
                        itemOnClickListener.onItemClick(actions.get(position), position);
                    }
                }
            });
            llActions.addView(tvAction);
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getWidth(),
                location[1] - (getHeight() - anchor.getHeight()) / 2);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
