/*
 * Binds the home screen's friend list. Any UserVO flagged as the add-friend item is drawn with a
 * header layout, and every other entry is drawn as a friend row. getItemViewType picks the layout
 * from that flag, and onCreateViewHolder inflates it and records a header in headerView. The
 * ViewHolder constructor then compares its itemView with headerView to decide which widgets to
 * look up. Taps on the header's add button go to the AddListener given at construction, and taps
 * on a row open LocationActivity for that row's shown number.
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

public class HomeFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * These are the view-type codes from getItemViewType. onCreateViewHolder and onBindViewHolder
     * must compare against the same values.
     */
    private final int HEADER = 1, ITEM = 0;
    private List<UserVO> datas;
    private AddListener addListener;
    private Context context;
    /**
     * Holds only the most recently inflated header. It is assigned just before a ViewHolder is
     * built so that the constructor can tell a header from a row.
     */
    private View headerView;
    public HomeFriendAdapter(Context context, AddListener addListener) {
        this.context = context;
        this.addListener = addListener;
    }

    public HomeFriendAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, so datas is non-null here.
        return datas.get(position).isAddFriendItem() ? HEADER : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview;
        if(viewType == HEADER) {
            itemview = LayoutInflater.from(context).inflate(R.layout.item_home_friend_header,parent,false);
            // This must be assigned before the ViewHolder constructor below runs, because that
            // constructor checks identity against it.
            headerView = itemview;
        }else {
            itemview = LayoutInflater.from(context).inflate(R.layout.item_home_friend,parent,false);
        }
        return new HomeFriendAdapter.ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind, and their tvName and tvPhone fields stay null.
        if(getItemViewType(position) == ITEM) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserVO userVO = datas.get(position);
            viewHolder.tvName.setText(TextUtils.isEmpty(userVO.getFriendRemark()) ? "还未命名" : userVO.getFriendRemark());
            int nameColor = TextUtils.isEmpty(userVO.getFriendRemark())?  context.getResources().getColor(R.color.dark_gray) :  context.getResources().getColor(R.color.ad_prefix_black);
            viewHolder.tvName.setTextColor(nameColor);
            viewHolder.tvPhone.setText(userVO.getUserName());
        }
    }

    @Override
    public int getItemCount() {
        return datas ==null ?0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvName, tvPhone ,tvAdd;
        private ConstraintLayout clItemRoot;
        public ViewHolder(View itemView) {
            super(itemView);
            // This reference comparison is true only for the view inflated as a header in the same
            // onCreateViewHolder call.
            if(headerView == itemView) {
                tvAdd = itemView.findViewById(R.id.tvAdd);
                tvAdd.setOnClickListener(this);
            }else {
                tvName = itemView.findViewById(R.id.tvName);
                tvPhone = itemView.findViewById(R.id.tvPhone);
                clItemRoot = itemView.findViewById(R.id.clItemRoot);
                // The whole row root is the click target here, so a tap anywhere on a friend row
                // opens the location screen.
                clItemRoot.setOnClickListener(this);
            }
        }
        @Override
        public void onClick(View v) {
            // One listener serves both the header's add button and a row's root, so it dispatches
            // on the id of the tapped view.
            switch (v.getId()) {
                case R.id.clItemRoot:
                    LocationActivity.startIntent(context,tvPhone.getText().toString().trim());
                    break;
                case R.id.tvAdd:
                    callBack();
                    break;
            }
        }
    }

    /**
     * With a null listener, the add tap does nothing.
     */
    private void callBack() {
        if(addListener != null) {
            addListener.onAdd();
        }
    }
    public interface AddListener {
        void onAdd();
    }
}
