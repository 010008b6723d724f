/*
 * Checks the rules under the order screens by calling adapters directly rather than going through
 * a RecyclerView. `bind` creates and binds a holder for one position the way a RecyclerView would.
 * The adapter tests build their item lists by hand and read back row text, listener calls and the
 * item list itself. The renewal test opens a RenewDialog over an OrderListActivity and checks that
 * each change of product or quantity re-fetches the price from `server`.
 */
package com.valtalio.terminal;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valtalio.terminal.model.CardOrderInfo;
import com.valtalio.terminal.model.CardRecordInfo;
import com.valtalio.terminal.ui.activity.OrderListActivity;
import com.valtalio.terminal.ui.adpter.BaseViewHolder;
import com.valtalio.terminal.ui.adpter.DeviceExpendableAdapter;
import com.valtalio.terminal.ui.adpter.MainAdapter;
import com.valtalio.terminal.ui.dialog.RenewDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The rules under the order jobs: MainAdapter's rows and tags, the device list's child rows, the renewal price. */
public class OrderRulesTest extends AppTestBase {

    /** Job 5: view types come from the items; header areas give "", "online", "endtime"; rows show online count or 已到期. */
    @Test
    public void mainAdapterRowsFollowItemTypesAndHeaderTags() {
        // An activity is used only as the context for inflating rows. No session is needed,
        // because nothing here calls the server.
        FrameLayout parent = new FrameLayout(start(OrderListActivity.class));
        List<CardOrderInfo.Item> items = new ArrayList<>();
        // The items: a header with totals 7/5/2, an order ending in an hour, one that ended a
        // minute ago, and a footer. Which layout each gets comes only from `viewType`.
        items.add(order(MainAdapter.TYPE_HEADER, "", 0));
        items.get(0).allTotal = 7;
        items.get(0).onlineTotal = 5;
        items.get(0).expireTotal = 2;
        items.add(order(0, "live", 3_600_000L));
        items.add(order(0, "old", -60_000L));
        items.add(order(MainAdapter.TYPE_FOOTER, "", 0));
        StringBuilder calls = new StringBuilder();
        // Each callback appends to one string, so a single assert checks both which callbacks
        // fired and in what order.
        MainAdapter adapter = new MainAdapter(parent.getContext(), items, new MainAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CardOrderInfo.Item item, int position) {
                calls.append("item ").append(item.ordername).append(' ').append(position).append(';');
            }

            @Override
            public void onRenewClick(CardOrderInfo.Item item, int position) {
                calls.append("renew ").append(item.ordername).append(' ').append(position).append(';');
            }

            @Override
            public void onFilterClick(String filterTag) {
                calls.append("filter '").append(filterTag).append("';");
            }
        });
        View header = bind(adapter, parent, 0);
        assertEquals("7 5 2", text(header, R.id.id_all_num) + " " + text(header, R.id.id_worked_num)
                + " " + text(header, R.id.id_expire_num));
        // The three header links pass the tags "", "online" and "endtime" to `onFilterClick`.
        header.findViewById(R.id.id_to_all_page).performClick();
        header.findViewById(R.id.id_to_online_page).performClick();
        header.findViewById(R.id.id_to_expire_page).performClick();
        View live = bind(adapter, parent, 1);
        // The online count of 4 comes from `numAvailable = 4` set by `order()`.
        assertEquals("在线: 4", text(live, R.id.id_online_num));
        live.performClick();
        live.findViewById(R.id.id_to_renew).performClick();
        // An order whose `endtime` is already past shows the expired text in place of the online
        // count.
        assertEquals("已到期", text(bind(adapter, parent, 2), R.id.id_online_num));
        assertEquals("filter '';filter 'online';filter 'endtime';item live 1;renew live 1;", calls.toString());
        View footer = bind(adapter, parent, 3);
        assertEquals("--- 扯到底了 ---", text(footer, R.id.item_footer_message));
        // The end-of-list footer hides its progress view.
        assertEquals(View.GONE, footer.findViewById(R.id.item_footer_progress).getVisibility());
    }

    /** Job 8: a child row goes right after its parent, collapsing removes it, and two open parents keep their places. */
    @Test
    public void deviceChildRowsStayUnderTheirParents() {
        FrameLayout parent = new FrameLayout(start(OrderListActivity.class));
        List<CardRecordInfo.Item> items = new ArrayList<>();
        // Three parent rows with ids 1–3 and models M1–M3. A child row carries its parent's model,
        // so `shape` can show which parent each child belongs to.
        for (int id = 1; id <= 3; id++) {
            CardRecordInfo.Item r = new CardRecordInfo.Item();
            r.id = id;
            r.devicemodel = "M" + id;
            items.add(r);
        }
        DeviceExpendableAdapter adapter = new DeviceExpendableAdapter(parent.getContext(), items);
        StringBuilder scrolls = new StringBuilder();
        // Records every position the adapter asks to scroll to.
        adapter.setOnScrollListener(position -> scrolls.append(position).append(' '));

        // Worked example of the scroll log "3 0 3 ". Expanding P3 at position 2 inserts C3 at
        // position 3 and scrolls there (3). Expanding P1 and then P2 scrolls nowhere. Collapsing
        // P1 at position 0 scrolls back to it (0). Collapsing P3 at position 3 scrolls to it (3).
        tapParent(adapter, parent, 2);
        assertEquals("P1 P2 P3 C3", shape(items));
        tapParent(adapter, parent, 0);
        assertEquals("P1 C1 P2 P3 C3", shape(items));
        assertEquals("机型:M1", text(bind(adapter, parent, 1), R.id.id_devcie_model));
        // After C1 was inserted, position 2 is P2, not P3. Positions always refer to the current
        // list.
        tapParent(adapter, parent, 2);
        assertEquals("P1 C1 P2 C2 P3 C3", shape(items));
        tapParent(adapter, parent, 0);
        assertEquals("P1 P2 C2 P3 C3", shape(items));
        tapParent(adapter, parent, 3);
        assertEquals("P1 P2 C2 P3", shape(items));
        assertEquals("机型:M2", text(bind(adapter, parent, 2), R.id.id_devcie_model));
        // The last parent's new child is scrolled to; a collapse scrolls back to its parent.
        assertEquals("3 0 3 ", scrolls.toString());
    }

    /** Job 7: the amount is the stand-in's price for the chosen product and typed quantity, asked again on each change. */
    @Test
    public void renewAmountFollowsProductAndQuantity() {
        signIn();
        OrderListActivity host = start(OrderListActivity.class);
        Bundle args = new Bundle();
        // The arguments give a quantity of 3 on order "office-a" and a current end time.
        args.putInt("num", 3);
        args.putLong("endtime", System.currentTimeMillis());
        args.putString("label", "wuji-dynamic");
        args.putString("ordername", "office-a");
        List<Map<String, String>> sent = new ArrayList<>();
        // The listener stores each map the dialog sends on confirm. The tag matches the one
        // `dialog(...)` looks up.
        RenewDialog.newInstance(args).setListener(sent::add).show(host.getSupportFragmentManager(), "BuyDialog");
        RenewDialog renew = dialog(host, "BuyDialog");
        View d = renew.getDialog().getWindow().getDecorView();

        OrderJobsTest.pick(d, "动态线路·日卡");
        // Worked prices: the day card costs 5 per unit (3 → 15, 4 → 20). The week card costs 25
        // per unit (4 → 100, 5 → 125, back to 4 → 100).
        await(() -> "¥ 15元".equals(text(d, R.id.id_renew_amount)));
        type(d, R.id.id_edit_cardnum, "4");
        await(() -> "¥ 20元".equals(text(d, R.id.id_renew_amount)));
        OrderJobsTest.pick(d, "动态线路·周卡");
        await(() -> "¥ 100元".equals(text(d, R.id.id_renew_amount)));
        click(d, R.id.id_num_increase);
        await(() -> "¥ 125元".equals(text(d, R.id.id_renew_amount)));
        click(d, R.id.id_num_decrease);
        await(() -> "¥ 100元".equals(text(d, R.id.id_renew_amount)));

        synchronized (server) {
            // Setting `hasActivity = 0` on product 102 changes its price on the server. With a
            // quantity of 2 the amount becomes 60, which is 30 per unit instead of 25.
            server.products.stream().filter(p -> p.productid == 102).findFirst().get().hasActivity = 0;
        }
        type(d, R.id.id_edit_cardnum, "2");
        await(() -> "¥ 60元".equals(text(d, R.id.id_renew_amount)));
        click(d, R.id.id_confirm);
        // One confirm sends exactly one map: money 60, product 102, 168 hours (the week card's
        // length) and quantity 2.
        assertEquals(1, sent.size());
        assertEquals("60 102 168 2", sent.get(0).get("money") + " " + sent.get(0).get("productid") + " "
                + sent.get(0).get("hour") + " " + sent.get(0).get("num"));

        renew.errorHappened();
        // With the quantity field emptied, confirm must only toast and send nothing, so `sent`
        // still holds the single map.
        type(d, R.id.id_edit_cardnum, "");
        click(d, R.id.id_confirm);
        awaitToast("数量不能为空");
        assertEquals(1, sent.size());
    }

    /**
     * `endsIn` is measured from now, so a negative value gives an order that has already ended.
     * `numAvailable` is fixed at 4.
     */
    private static CardOrderInfo.Item order(int viewType, String name, long endsIn) {
        CardOrderInfo.Item item = new CardOrderInfo.Item();
        item.viewType = viewType;
        item.ordername = name;
        item.endtime = System.currentTimeMillis() + endsIn;
        item.numAvailable = 4;
        return item;
    }

    /** A row as the RecyclerView makes it: a holder of the item's view type, bound at this position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(android.support.v7.widget.RecyclerView.Adapter adapter, FrameLayout parent, int position) {
        // The holder's layout is chosen from the item's view type, as a RecyclerView does.
        BaseViewHolder holder = (BaseViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void tapParent(DeviceExpendableAdapter adapter, FrameLayout parent, int position) {
        // Binds a fresh row and taps it. The adapter edits the `items` list it was given in place,
        // which is why `shape(items)` sees the inserted and removed children.
        bind(adapter, parent, position).findViewById(R.id.container).performClick();
    }

    /** The list as rows: P or C (parent or child view type) and the device model's number. */
    private static String shape(List<CardRecordInfo.Item> items) {
        StringBuilder s = new StringBuilder();
        for (CardRecordInfo.Item i : items) {
            // View type 1 is a child. `substring(1)` drops the leading "M" of the model, leaving
            // its number.
            s.append(s.length() > 0 ? " " : "").append(i.viewType == 1 ? 'C' : 'P').append(i.devicemodel.substring(1));
        }
        return s.toString();
    }
}
