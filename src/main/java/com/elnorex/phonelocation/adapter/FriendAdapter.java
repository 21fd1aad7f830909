/*
 * Binds a list of UserVO friends into a RecyclerView with one item_friend row each. Each row shows
 * the friend's remark above the user name, or a grey placeholder when the remark is empty.
 * setDatas replaces the whole list and redraws every row, and a null list shows no rows. Tapping a
 * row's location view opens LocationActivity for the number currently shown in that row's phone
 * text.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<UserVO> datas;
    private Context context;
    public FriendAdapter(Context context) {
        this.context = context;
    }
    /**
     * Stores the caller's list reference and refreshes all rows. Later changes to that list show
     * only after another notify call. Returns this so calls can be chained.
     */
    public FriendAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview;
        itemview = LayoutInflater.from(context).inflate(R.layout.item_friend,parent,false);
        return new FriendAdapter.ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UserVO userVO = datas.get(position);
        viewHolder.tvName.setText(TextUtils.isEmpty(userVO.getFriendRemark()) ? "还未命名" : userVO.getFriendRemark());
        // Uses the same empty-remark test as the text above it: the placeholder is drawn in
        // dark_gray and a real remark in ad_prefix_black.
        int nameColor = TextUtils.isEmpty(userVO.getFriendRemark())?  context.getResources().getColor(R.color.dark_gray) :  context.getResources().getColor(R.color.ad_prefix_black);
        viewHolder.tvName.setTextColor(nameColor);
        viewHolder.tvPhone.setText(userVO.getUserName());
    }

    @Override
    public int getItemCount() {
        // The null guard lets the adapter be attached to a RecyclerView before setDatas has been
        // called.
        return datas ==null ?0 : datas.size();
    }

    /**
     * This is an inner (non-static) class so onClick can reach the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvName, tvPhone ;
        private TextView location;
        private ConstraintLayout clItemRoot;
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            clItemRoot = itemView.findViewById(R.id.clItemRoot);
            location = itemView.findViewById(R.id.location);
            location.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Reads the number back from the bound tvPhone text rather than from datas, so it
            // follows whichever row this recycled holder currently shows.
            LocationActivity.startIntent(context,tvPhone.getText().toString().trim());
        }
    }
}
