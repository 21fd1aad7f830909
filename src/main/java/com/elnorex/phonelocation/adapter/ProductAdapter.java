/*
 * Shows purchasable ProductVO entries as item_product cards and lets the user pick one. Each card
 * has a struck-through old price, the current price and a feature summary. A tap clears the
 * checked flag on every product, marks the tapped one, stores it in checkedProduct and redraws, so
 * after a tap exactly one card is highlighted. The caller reads the choice back with
 * getCheckedProduct. The checked flag lives on the ProductVO objects, so the caller's own list
 * carries the selection as well.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.Linq;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<ProductVO> datas;
    private Context context;
    /**
     * Holds the product last tapped or last set by the caller, and is null until one is chosen.
     */
    private ProductVO checkedProduct;
    public ProductAdapter(Context context) {
        this.context = context;
    }

    public ProductVO getCheckedProduct() {
        return checkedProduct;
    }

    /**
     * Only stores the reference. It does not set the product's checked flag or redraw, so the
     * highlight follows isChecked on the data and not this field.
     */
    public ProductAdapter setCheckedProduct(ProductVO checkedProduct) {
        this.checkedProduct = checkedProduct;
        return this;
    }

    public ProductAdapter setDatas(List<ProductVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<ProductVO> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview;
        itemview = LayoutInflater.from(context).inflate(R.layout.item_product,parent,false);
        return new ProductAdapter.ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ProductAdapter.ViewHolder) holder;
        ProductVO productVO = datas.get(position);
        // Prices are shown as the plain String.valueOf of the numbers, with no formatting or
        // currency sign.
        viewHolder.oldPriceTextView.setText(String.valueOf(productVO.getOldPrice()));
        viewHolder.oldPriceTextView.setPaintFlags((viewHolder.oldPriceTextView.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG)); //添加横线
        viewHolder.tvUnit.setPaintFlags((viewHolder.oldPriceTextView.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG)); //添加横线
        viewHolder.currentPriceTextView.setText(String.valueOf(productVO.getPrice()));
        viewHolder.featuresTextView.setText(getProductFeatureStr(productVO));
        // Visibility is recomputed on every bind because a recycled holder may still carry the
        // other state. A view is hidden when its trimmed text is empty and shown otherwise.
        visibleOrGone(viewHolder.featuresTextView);
        visibleOrGone(viewHolder.oldPriceTextView);
        // The background comes from the isChecked flag on the product itself.
        viewHolder.ll_product_wrapper.setBackground(productVO.isChecked() ? ContextCompat.getDrawable(context,R.drawable.bg_common_product_item_checked) : ContextCompat.getDrawable(context,R.drawable.bg_common_product_item));
    }

    @Override
    public int getItemCount() {
        return datas ==null ?0 : datas.size();
    }
    private void visibleOrGone(TextView textView) {
        if(textView.getText().toString().trim().length() == 0) {
            textView.setVisibility(View.GONE);
        }else {
            textView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds one line per product feature and joins the lines with newlines. Each line appends the
     * amount text plus "次" if the amount is limited, then the expiry length, the unit description
     * and "会员" if the expiry is limited, and both parts share the same line. For example,
     * amountDesc "10" with limited amount and no expiry limit gives "10次". A feature with neither
     * limit gives "永久会员".
     */
    private String getProductFeatureStr(ProductVO item) {
        return Linq.of(item.getProductFeatures())
                .map(pf -> {
                    StringBuilder sb = new StringBuilder();
                    if(pf.isLimitAmount()) {
                        sb.append(pf.getAmountDesc()+"次");
                    }
                    if(pf.isLimitExpireTime()){
                        sb.append(pf.getExpireLength() +pf.getExpireUnit().getDesc()+"会员");
                    }
                    if(!pf.isLimitAmount() && !pf.isLimitExpireTime()){
                        sb.append("永久会员");
                    }
                    return sb.toString();
                })
                .join("\n");
    }
    /**
     * Resets the flag on every product so that only the tapped one ends up checked.
     */
    private void clearChecked() {
        if(datas !=null) {
            for (ProductVO vo:datas){
                vo.setChecked(false);
            }
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView featuresTextView;
        private TextView oldPriceTextView;
        private TextView currentPriceTextView;
        private LinearLayout ll_product_wrapper;
        private TextView tvUnit;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_product_wrapper = itemView.findViewById(R.id.ll_product_wrapper);
            featuresTextView = itemView.findViewById(R.id.tv_product_features);
            oldPriceTextView = itemView.findViewById(R.id.tv_old_price);
            tvUnit = itemView.findViewById(R.id.tv_unit);
            currentPriceTextView = itemView.findViewById(R.id.tv_current_price);
            // Attaches this holder as the click listener only if the item view does not already
            // have one.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap while the list is re-laid out after the last refresh has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            clearChecked();
            // The adapter position indexes into datas as of the last notify call.
            checkedProduct = datas.get(getAdapterPosition());
            checkedProduct.setChecked(true);
            // A full redraw is needed because the previously checked card, at an unknown position,
            // must lose its highlight.
            notifyDataSetChanged();
        }
    }
}
