package com.valtalio.terminal.ui.adpter;

import com.valtalio.terminal.model.CardRecordInfo;

/**
 * 点击接口
 */
public interface ExpendItemClickListener {

    /**
     * 展开子Item
     */
    void onExpandChildren(CardRecordInfo.Item parentItem);

    /**
     * 收起子Item
     */
    void onHideChildren(CardRecordInfo.Item parentItem);

}
