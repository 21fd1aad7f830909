/*
 * Shows a two-item popup menu inflated from R.layout.popup_dashang and reports which item was
 * tapped. Set a listener with setOnItemClickListener and optionally an anchor with setClickView;
 * both return the window so calls can be chained before show(). show() asks PopupWindowUtil for a
 * position and places the window at the top right of the anchor's window. A tap on either item
 * first dismisses the popup, then calls the matching listener method.
 */
package com.elnorex.phonelocation.dialog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.help.PopupWindowUtil;

public class SelectLocationPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Returns this so the listener can be set in the same chain as setClickView and show.
     */
    public SelectLocationPopupWindow setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * May stay null; onClick checks it before each call, so taps still dismiss the popup without a
     * listener.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    private View clickView;
    private View contentView;

    /**
     * Every constructor keeps the context and calls init, so the content view and item listeners
     * exist whichever one is used.
     */
    public SelectLocationPopupWindow(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SelectLocationPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SelectLocationPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        // Inflated with a null root, so the layout's own size attributes are ignored; the
        // WRAP_CONTENT width and height set below decide the window size.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_dashang, null);
        setContentView(contentView);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        // The popup takes focus, and touches outside it are not marked as outside-touchable, so
        // the menu stays open until an item is chosen or it is dismissed some other way.
        setFocusable(true);
        setOutsideTouchable(false);
        // A ColorDrawable made with no color is transparent, so the window has a non-null
        // background that draws nothing behind the layout.
        ColorDrawable dw = new ColorDrawable();
        setBackgroundDrawable(dw);

        // Both items share this class as their listener; onClick tells them apart by view id.
        contentView.findViewById(R.id.menu_item1).setOnClickListener(this);
        contentView.findViewById(R.id.menu_item2).setOnClickListener(this);
    }

    public SelectLocationPopupWindow setClickView(View view) {
        clickView = view;
        return this;
    }

    /**
     * Call setClickView first if the popup should be placed against a view. With no click view it
     * is shown on the activity's window, at its top right corner.
     */
    public void show() {
        // clickView may be null here; the same helper is asked for a position either way.
        int[] location = PopupWindowUtil.calculatePopWindowPos(clickView, contentView);
        if (clickView != null) {
            // showAtLocation uses the view only for its window token, so the position is relative
            // to that window's top right corner, not to the view; with RIGHT gravity the extra 10
            // moves the popup 10 pixels further in from the right edge.
            showAtLocation(clickView, Gravity.TOP | Gravity.RIGHT, location[0] + 10, location[1]);
        } else {
            // Without an anchor the context must be an Activity, or this cast throws
            // ClassCastException.
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, location[0] + 10, location[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback runs, so a listener that opens another window does not
        // find this popup still showing.
        dismiss();
        // Ids other than the two menu items fall through the switch and only dismiss the popup.
        switch (v.getId()) {
            case R.id.menu_item1:
                if (onItemClickListener != null) {
                    onItemClickListener.onLocationClick();
                }
                break;
            case R.id.menu_item2:
                if (onItemClickListener != null) {
                    onItemClickListener.onAddressClick();
                }
                break;
        }
    }

    /**
     * Callback for the two menu items: menu_item1 calls onLocationClick and menu_item2 calls
     * onAddressClick.
     */
    public interface OnItemClickListener {
        void onLocationClick();

        void onAddressClick();
    }

}
