package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.CardRecordInfo;

import java.util.List;

/**
 * 可展开列表
 */
public class DeviceExpendableAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private List<CardRecordInfo.Item> dataBeanList;
    private OnScrollListener mOnScrollListener;

    private ExpendItemClickListener itemClickListener = new ExpendItemClickListener() {
        @Override
        public void onExpandChildren(CardRecordInfo.Item bean) {
            // Only the last item with this id is found, because findPosition scans from the end.
            int groupPosition = findPosition(bean.id);
            CardRecordInfo.Item childItem = getChildItem(bean);
            if (null == childItem) return;

            // The child is inserted directly after its parent. onHideChildren relies on this when
            // it removes groupPosition + 1.
            addChild(childItem, groupPosition + 1);

            // After the insert, the list is one item longer. Parent at size-2 means the new child
            // is now the last row, so the list scrolls to show it.
            if (groupPosition == dataBeanList.size()-2 && mOnScrollListener != null){
                mOnScrollListener.scrollTo(groupPosition + 1);
            }
        }

        @Override
        public void onHideChildren(CardRecordInfo.Item bean) {
            int groupPosition = findPosition(bean.id);
            // This assumes the item right after the parent is its child row.
            removeChild(groupPosition + 1);

            if (mOnScrollListener != null){
                mOnScrollListener.scrollTo(groupPosition);
            }
        }
    };

    public DeviceExpendableAdapter(Context context, List<CardRecordInfo.Item> dataBeanList) {
        this.context = context;
        // The list is used as given, not copied. addData and expand/collapse change the caller's
        // list in place.
        this.dataBeanList = dataBeanList;
        mInflater = LayoutInflater.from(context);
    }

    public void addData(List<CardRecordInfo.Item> list) {
        dataBeanList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder holder;
        // PARENT_ITEM gives a parent row, CHILD_ITEM a child row, and any other value is treated
        // as a parent.
        switch (viewType) {
            case CardRecordInfo.PARENT_ITEM:
            default:
                view = mInflater.inflate(R.layout.recycleview_item_parent, parent, false);
                holder = new DeviceParentHolder(context, view);
                break;

            case CardRecordInfo.CHILD_ITEM:
                view = mInflater.inflate(R.layout.recycleview_item_child, parent, false);
                holder = new DeviceChildHolder(context, view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final CardRecordInfo.Item bean = dataBeanList.get(position);
        if (holder instanceof DeviceChildHolder) {
            ((DeviceChildHolder) holder).bindView(bean);
        } else {
            ((DeviceParentHolder) holder).bindView(bean, itemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read from the item: PARENT_ITEM for parents, CHILD_ITEM for children
        // built in getChildItem.
        return dataBeanList.get(position).viewType;
    }

    /**
     * @param element the element child to add
     * @param index position to insert child
     */
    void addChild(CardRecordInfo.Item element, int index) {
        dataBeanList.add(index, element);
        notifyItemInserted(index);
    }

    void removeChild(int index) {
        dataBeanList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * try to find the position of an element in list
     *
     * @param id element id
     * @return position , return -1 if not found
     */
    int findPosition(int id) {
        int position = -1;
        // The search runs from the end, so with duplicate ids the highest position wins.
        for (int i = dataBeanList.size() - 1; i >= 0; i--) {
            if (dataBeanList.get(i).id == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Builds a fresh child row with viewType CHILD_ITEM that copies the parent's device fields.
     * Its id stays at the field default.
     */
    private CardRecordInfo.Item getChildItem(CardRecordInfo.Item bean) {
        CardRecordInfo.Item child = new CardRecordInfo.Item();
        child.viewType = CardRecordInfo.CHILD_ITEM;
        child.serialno = bean.serialno;
        child.uuid = bean.uuid;
        child.devicelabel = bean.devicelabel;
        child.devicemodel = bean.devicemodel;
        return child;
    }

    public interface OnScrollListener {
        void scrollTo(int position);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }
}
