/*
 * Holds one device child row's four labels and fills them from an item, putting a fixed text
 * prefix before each field: model, label, serial number and device identifier.
 * DeviceExpendableAdapter creates it for CHILD_ITEM rows, whose fields it copies from the parent
 * item.
 */
package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.CardRecordInfo;

public class DeviceChildHolder extends BaseViewHolder {
    private Context mContext;

    TextView tvDeviceModel;
    TextView tvDeviceLabel;
    TextView tvSerialno;
    TextView tvUuid;

    public DeviceChildHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        tvDeviceModel = itemView.findViewById(R.id.id_devcie_model);
        tvDeviceLabel = itemView.findViewById(R.id.id_device_label);
        tvSerialno = itemView.findViewById(R.id.id_serialno);
        tvUuid = itemView.findViewById(R.id.id_uuid);
    }

    public void bindView(CardRecordInfo.Item item) {
        // Values are joined to the prefix by string concatenation, so a null field shows as the
        // text null.
        tvDeviceModel.setText("机型:" + item.devicemodel);
        tvDeviceLabel.setText("备注:" + item.devicelabel);
        tvSerialno.setText("授权码:" + item.serialno);
        tvUuid.setText("设备标识:" + item.uuid);
    }
}
