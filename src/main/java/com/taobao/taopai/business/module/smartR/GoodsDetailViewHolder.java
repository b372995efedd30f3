/*
 * Holds one goods-detail row and fills its image, title and price text from a GoodsDetail. The
 * image options are set once, when the holder is created. bind runs on each reuse and looks up the
 * views again every time.
 */
package com.taobao.taopai.business.module.smartR;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.request.share.GoodsDetail;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.util.NumberUtil;

public class GoodsDetailViewHolder extends RecyclerView.ViewHolder {

    public GoodsDetailViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called by the adapter right after inflation, before any bind.
     */
    public void setImageOptions(ImageOptions options) {
        ImageView imageView = itemView.findViewById(R.id.tp_goods_img);
        ImageSupport.setImageOptions(imageView, options);
    }

    public void bind(GoodsDetail goodsDetail) {
        Resources resources = itemView.getResources();

        ImageView imageView = itemView.findViewById(R.id.tp_goods_img);
        // Loads the picture from the item's URL through ImageSupport.
        ImageSupport.setImageUrl(imageView, goodsDetail.picUrl);

        TextView title = itemView.findViewById(R.id.tp_goods_des);
        title.setText(goodsDetail.title);

        TextView priceView = itemView.findViewById(R.id.tv_goods_price);
        String priceString = goodsDetail.price;

        // whole prices are shown without a fractional part
        float price = NumberUtil.parseFloat(priceString, Float.NaN);
        // For example, "12.00" parses to 12.0 and is shown as "12". "12.50" is not integral, so
        // its original text is kept, and the given formatting is what is displayed.
        if (NumberUtil.isIntegral(price)) {
            priceString = Integer.toString((int) price);
        }

        // The final text is the taopai_price_pattern format string, filled with the price string.
        priceView.setText(resources.getString(R.string.taopai_price_pattern, priceString));
    }
}
