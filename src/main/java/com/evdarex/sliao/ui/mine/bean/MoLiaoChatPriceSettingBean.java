package com.evdarex.sliao.ui.mine.bean;

import com.contrarywind.interfaces.IPickerViewData;
import com.evdarex.datacenter.repository.beans.MoLiaoChatPriceSettingInfoBean;

/**
 * A call price row of the price picker: the item of the price setting, shown by its description.
 */
public class MoLiaoChatPriceSettingBean extends MoLiaoChatPriceSettingInfoBean.ItemBean implements IPickerViewData {

    @Override
    public String getPickerViewText() {
        return getDesc();
    }
}
