package com.valtalio.terminal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtalio.terminal.model.AreaInfo;
import com.valtalio.terminal.model.ShopInfo;
import com.valtalio.terminal.model.ShopInfoItem;
import com.valtalio.terminal.ui.DrawHookView;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.adpter.AreaBindingAdapter;
import com.valtalio.terminal.ui.adpter.BaseViewHolder;
import com.valtalio.terminal.ui.adpter.ShopAdapter;
import com.valtalio.terminal.ui.dialog.AreaBindingDialog;
import com.valtalio.terminal.ui.test.TmpMainActivity;
import com.valtalio.terminal.util.GsonUtil;
import com.valtalio.terminal.view.viewpagercopy.ViewPagerCopy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valtalio.terminal.ShopJobsTest.buy;
import static com.valtalio.terminal.ShopJobsTest.child;
import static com.valtalio.terminal.ShopJobsTest.rows;
import static com.valtalio.terminal.ShopJobsTest.shopList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the shop jobs: goods grouping, the buy dialog's checks and total, areas, the banner. */
public class ShopRulesTest extends AppTestBase {

    /** Job 10: a group header opens at the first goods and at every change of label, also back to an earlier one. */
    @Test
    public void shopGroupsOpenAtEveryLabelChange() {
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // The labels run a, a, b, a, so the last row returns to a label already seen but still
        // differs from the row just before it.
        list.setAdapter(new ShopAdapter(app, Arrays.asList(goods("a", 0), goods("a", 7), goods("b", 0), goods("a", 0)), null));
        // A row expects a header only when its label differs from the row before, or when it is
        // the first row.
        boolean[] header = {true, false, true, true};
        for (int i = 0; i < header.length; i++) {
            assertEquals("row " + i, header[i], row(list, i).findViewById(R.id.id_card_title) != null);
        }
        // The item at position 1 has a discount of 7. Its price line is price times minnum over
        // minnum: 9 × 2 = 18, giving "18元/2个".
        assertEquals("7", text(row(list, 1), R.id.id_product_discount_price));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.id_product_discount_price).getVisibility());
        assertEquals("18元/2个", text(row(list, 1), R.id.id_product_price));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.id_product_discount_price).getVisibility());
    }

    /** Jobs 10 and 11: a recycled goods row drops the last item's discount; a recycled area row reports no tick. */
    @Test
    public void recycledRowsShowOnlyTheirOwnItem() {
        Context app = RuntimeEnvironment.getApplication();
        ShopAdapter shop = new ShopAdapter(app, Arrays.asList(goods("a", 0), goods("a", 7), goods("a", 0)), null);
        BaseViewHolder goodsRow = shop.onCreateViewHolder(new FrameLayout(app), ShopInfoItem.VIEW_TYPE_GOODS);
        // One holder is bound first to the discounted item and then to a plain one. The discount
        // view must be hidden again, not left visible from the earlier bind.
        shop.onBindViewHolder(goodsRow, 1);
        shop.onBindViewHolder(goodsRow, 2);
        assertEquals(View.GONE, goodsRow.itemView.findViewById(R.id.id_product_discount_price).getVisibility());

        List<AreaInfo.Bean> reported = new ArrayList<>();
        // The listener records every tick change the adapter reports. Binding rows alone must
        // leave the list empty, including a row whose data is already checked.
        AreaBindingAdapter areas = new AreaBindingAdapter(app, (checked, bean) -> reported.add(bean));
        areas.setData(Arrays.asList(GsonUtil.getGson().fromJson(
                "[{region_name: '上海', isChecked: true}, {region_name: '安徽'}]", AreaInfo.Bean[].class)));
        AreaBindingAdapter.ViewHolder areaRow = areas.onCreateViewHolder(new FrameLayout(app), 0);
        areas.onBindViewHolder(areaRow, 0);
        areas.onBindViewHolder(areaRow, 1);
        assertTrue(reported.isEmpty());
    }

    /** Job 11: the success mark's second stroke starts where the first ends, also for an odd third of the radius. */
    @Test
    public void hookSecondStrokeStartsAtFirstEnd() {
        DrawHookView hook = new DrawHookView(RuntimeEnvironment.getApplication());
        hook.layout(0, 0, 100, 100);   // radius 45, a third 15: the first stroke ends at (16, 16)
        hook.startAnim();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Each draw advances the animation one frame. Because the second stroke moves one right
        // and one up per frame, line2_x + line2_y keeps its start sum of 16 + 16 = 32, whichever
        // frame it reached.
        for (int i = 0; i < 120; i++) hook.draw(canvas);
        // the second stroke rises from there, one right and one up a frame
        assertEquals(32, (int) field(DrawHookView.class, hook, "line2_x") + (int) field(DrawHookView.class, hook, "line2_y"));
    }

    /** Job 11: each missing value is refused with its toast and nothing is bought; the total follows price and quantity. */
    @Test
    public void buyDialogChecksEveryValueAndKeepsTotal() {
        signIn();
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = shopList(activity);
        Fragment shop = fragment(activity, "ShopFragment");
        // The order count taken here is compared at the end, to show that no refused confirm
        // placed an order.
        int orders = server.orders.size();

        buy(row(list, 2));   // 102: 30, discounted to 25
        View v = view(child(shop, "BuyDialog"));
        // The quantity starts at 1, so the total is the discounted 25. After one increase it is 2
        // × 25 = 50. The first text carries a 元 suffix that the recomputed one lacks.
        assertEquals("¥ 25元", text(v, R.id.id_sale_amount));
        click(v, R.id.id_num_increase);
        assertEquals("¥ 50", text(v, R.id.id_sale_amount));
        // Each confirm fills in one more field, so the checks show in order: account, then
        // password, then quantity. Clearing the quantity field makes the third check fail.
        confirm(v, "账号不能为空");
        type(v, R.id.id_edit_cardname, "rules-1");
        confirm(v, "密码不能为空");
        type(v, R.id.id_edit_cardpsd, "pw");
        type(v, R.id.id_edit_cardnum, "");
        confirm(v, "数量不能为空");
        click(v, R.id.id_cancel);

        buy(row(list, 5));   // 202: 60, at least 5
        DialogFragment buy = child(shop, "BuyDialog");
        View s = view(buy);
        // The minimum of 5 is the starting quantity, so 5 × 60 = 300. One decrease gives 4 × 60 =
        // 240, which confirm refuses as below the minimum.
        assertEquals("¥ 300元", text(s, R.id.id_sale_amount));
        type(s, R.id.id_edit_cardname, "rules-2");
        type(s, R.id.id_edit_cardpsd, "pw");
        click(s, R.id.id_num_decrease);
        assertEquals("¥ 240", text(s, R.id.id_sale_amount));
        confirm(s, "购买数量不低于  5");
        // Area binding is refused until an app is bound, even though the quantity is still under
        // the minimum.
        click(s, R.id.id_area_binding);
        assertEquals("请先绑定应用", ShadowToast.getTextOfLatestToast());
        // Typing a quantity recomputes the total as well: 6 × 60 = 360.
        type(s, R.id.id_edit_cardnum, "6");
        assertEquals("¥ 360", text(s, R.id.id_sale_amount));
        // With the account, password and quantity valid, the next checks in turn are platform, app
        // and area.
        confirm(s, "请选择使用平台");
        tap(s, R.id.rb_android);
        confirm(s, "请绑定应用");
        click(s, R.id.id_game_binding);
        RecyclerView gameList = view(child(buy, "GameBindingDialog")).findViewById(R.id.recycler_view);
        await(() -> rows(gameList) == 3);
        click(row(gameList, 0), R.id.id_game_title);
        assertEquals("绑定:全国", text(s, R.id.id_game_binding));
        confirm(s, "请绑定区域");
        // With a quantity under the minimum, the area button shows the minimum toast and opens no
        // area dialog.
        type(s, R.id.id_edit_cardnum, "4");
        click(s, R.id.id_area_binding);
        assertEquals("固定版5个起卖", ShadowToast.getTextOfLatestToast());
        assertNull(buy.getChildFragmentManager().findFragmentByTag("AreaBindingDialog"));
        // No step above reached the server's order list, and the confirm button is still usable.
        assertEquals(orders, server.orders.size());
        assertTrue(s.findViewById(R.id.id_confirm).isEnabled());
    }

    /** Job 11: six areas are refused; five come back as two-character names and ids in the order they were ticked. */
    @Test
    public void areaBindingTakesFiveInSelectionOrder() {
        signIn();
        TmpMainActivity activity = start(TmpMainActivity.class);
        String[] result = new String[2];
        AreaBindingDialog.newInstance("3002", "5").setListener((names, ids) -> {
            result[0] = names;
            result[1] = ids;
        }).show(activity.getSupportFragmentManager(), "AreaBindingDialog");
        DialogFragment areas = dialog(activity, "AreaBindingDialog");
        View v = view(areas);
        RecyclerView list = v.findViewById(R.id.recycler_view);
        await(() -> rows(list) == 6);
        assertEquals("上海市", text(row(list, 0), R.id.id_area_title));   // sorted: 上海 安徽 江苏 江西 浙江 福建

        // The rows are ticked from the bottom up, so the tick order is 福建, 浙江, 江西, 江苏, 安徽, 上海.
        for (int i = 5; i >= 0; i--) click(row(list, i), R.id.id_item);
        click(v, R.id.dialog_complete);
        // With six ticked, completing is refused: the dialog stays open and the listener is never
        // called.
        assertEquals("最大只能绑定5个区域", ShadowToast.getTextOfLatestToast());
        assertTrue(areas.isAdded());
        assertNull(result[0]);

        // Tapping 上海 again unticks it. The five left are reported in the order they were ticked,
        // not in list order.
        click(row(list, 0), R.id.id_item);
        click(v, R.id.dialog_complete);
        assertEquals("福建,浙江,江西,江苏,安徽", result[0]);
        assertEquals("35,33,36,32,34", result[1]);
        assertFalse(areas.isAdded());
    }

    /** Job 26: the banner's dot of the page shown is disabled; every 5 s the next page shows, after the last the first. */
    @Test
    public void bannerAdvancesEveryFiveSecondsAndWraps() {
        signIn();
        TmpMainActivity activity = start(TmpMainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The home feed has four rows, and the banner is row 0.
        await(() -> rows(list) == 4);
        View banner = row(list, 0);
        ViewPagerCopy pager = banner.findViewById(R.id.viewpager_banner);
        ViewGroup dots = banner.findViewById(R.id.dot_container);
        assertEquals(3, dots.getChildCount());
        // The sequence 0, 1, 2, 0 checks each page in turn and then the wrap back to the first
        // after the last.
        for (int page : new int[]{0, 1, 2, 0}) {
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) assertEquals("dot " + i, i != page, dots.getChildAt(i).isEnabled());
            // Moving the main looper's clock on by 5 seconds runs the banner's delayed page turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    static void confirm(View dialog, String toast) {
        // The toast record is cleared first, so an older toast cannot satisfy the check when the
        // click shows none.
        ShadowToast.reset();
        click(dialog, R.id.id_confirm);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The label is copied into every name field, so rows differ only by label and discount. A
     * positive discount also sets hasActivity to 1.
     */
    static ShopInfoItem goods(String label, int dsctPrice) {
        ShopInfoItem item = new ShopInfoItem();
        item.goods = new ShopInfo.Item();
        item.goods.label = item.goods.name = item.goods.pname = item.goods.psubName = label;
        item.goods.price = 9;
        item.goods.minnum = 2;
        item.goods.dsctPrice = dsctPrice;
        item.goods.hasActivity = dsctPrice > 0 ? 1 : 0;
        return item;
    }
}
