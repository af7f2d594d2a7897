/*
 * Renders a mixed list of four row types, each mapped in the constructor to its own layout. Types
 * 1 and 4 show a bean's title with a tick when checked, type 2 binds no data, and type 3 shows
 * custom text read from SpUtils under SpKey.ShowLongZdy.
 */
package com.brivivan.wzldth.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brivivan.wzldth.R;
import com.brivivan.wzldth.bean.Incoming_Repeat_Item1_Bean;
import com.brivivan.wzldth.bean.Incoming_Repeat_Item4_Bean;
import com.brivivan.wzldth.utils.SpKey;
import com.brivivan.wzldth.utils.SpUtils;

import java.util.List;

public class Incoming_Repeat_Adapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public Incoming_Repeat_Adapter(List<MultiItemEntity> data) {
        super(data);
        // An item's type value selects both its layout and the cast in convert, so a type 1 or
        // type 4 entry must be the matching bean or binding throws ClassCastException.
        addItemType(1, R.layout.incoming_repeat_item);
        addItemType(2, R.layout.incoming_repeat_item2);
        addItemType(3, R.layout.incoming_repeat_item3);
        addItemType(4, R.layout.incoming_repeat_item4);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                Incoming_Repeat_Item1_Bean item1 = (Incoming_Repeat_Item1_Bean)item;
                helper.setText(R.id.tv_show,item1.getTitle());
                // Both branches set visibility because holders are reused for other rows;
                // INVISIBLE keeps the tick's space so the title does not shift.
                if (item1.isChecked()){
                    helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                }else {
                    helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                break;
            case 3:
                // Read from shared preferences on every bind, so a refresh shows the latest saved
                // value.
                helper.setText(R.id.tv_showLong,SpUtils.getStr(mContext,SpKey.ShowLongZdy));
                break;
            case 4:
                Incoming_Repeat_Item4_Bean item4 = (Incoming_Repeat_Item4_Bean)item;
                helper.setText(R.id.tv_show,item4.getTitle());
                if (item4.isChecked()){
                    helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                }else {
                    helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
