/*
 * Calls helper classes directly, outside any screen flow, and checks what each one returns or
 * shows. They cover permission checks, attribute reading of a shape image view, a popup menu,
 * storage sizes, an HTTP callback, phone masking, random numbers and the banner's view lookup.
 * Robolectric shadows set the device's answers before each call, so the expected numbers are known
 * in advance: install permission, granted permissions, storage state and StatFs block counts.
 * Tests that reach the network call signIn first and wait for replies with await.
 */
package com.valtalio.terminal;

import android.Manifest;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.BannerEntity;
import com.valtalio.terminal.model.ShopInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.AsyncCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.BaseImageView;
import com.valtalio.terminal.ui.CustomShapeImageView;
import com.valtalio.terminal.ui.PopMenuViewHolder;
import com.valtalio.terminal.ui.PopMenus;
import com.valtalio.terminal.ui.test.TmpMainActivity;
import com.valtalio.terminal.util.GsonUtil;
import com.valtalio.terminal.util.PermissionUtil;
import com.valtalio.terminal.util.PhoneNumberUtils;
import com.valtalio.terminal.util.SdCardUtil;
import com.valtalio.terminal.util.Utils;
import com.valtalio.terminal.view.banner.CustomBanner;
import com.valtalio.terminal.view.viewpagercopy.ViewPagerCopy;
import com.yanzhenjie.permission.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static com.valtalio.terminal.ShopJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: the shared helpers no screen calls yet, each doing what its code says. */
public class HelpersTest extends AppTestBase {

    /** Job 28: PermissionUtil opens the install settings; reports 1 for a granted permission, 0 for a refused one, then points to the settings. */
    @Test
    public void permissionUtilReportsGrantAndRefusal() {
        TmpMainActivity activity = start(TmpMainActivity.class);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);   // installs: their settings screen
        // With installs not allowed, checkInstallPkg returns false and starts the unknown-sources
        // settings for this package with request code 10003.
        assertFalse(PermissionUtil.with().checkInstallPkg(activity));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals("package:com.valtalio.terminal", asked.intent.getDataString());

        // The value starts at -1, so if it is left untouched the listener was not called.
        int[] status = {-1};
        PermissionUtil.with().setPermissionResultListener(s -> status[0] = s);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the listener receives 1 within the call, so no wait is
        // needed.
        PermissionUtil.with().checkPermission(activity, 7, Permission.CAMERA);
        assertEquals(1, status[0]);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Once the permission is denied, the same call reports 0.
        PermissionUtil.with().checkPermission(activity, 7, Permission.CAMERA);
        assertEquals(0, status[0]);

        status[0] = -1;   // asked once and refused: no prompt any more, the settings dialog instead
        PermissionUtil.with().checkPermission(activity, 7, Permission.CAMERA);
        // The value stays -1 because the listener is not called this time; the dialog's message
        // names the camera permission.
        assertEquals(-1, status[0]);
        assertEquals("您拒绝了我们访问相机的权限，请在设置中授权",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Job 28: CustomShapeImageView reads each attribute at its index; unset corners and sides fall back. */
    @Test
    public void customShapeImageViewReadsItsAttributes() {
        // The attributes are given as strings and resolved as the view is built; shape circle ends
        // up stored as 2.
        CustomShapeImageView view = new CustomShapeImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shape, "circle")
                .addAttribute(R.attr.borderColor, "#ff0000")
                .addAttribute(R.attr.borderWidth, "3px")
                .addAttribute(R.attr.roundRadius, "8px")
                .addAttribute(R.attr.leftTopRadius, "2px")
                .addAttribute(R.attr.shadeWidth, "4px")
                .addAttribute(R.attr.shadeBottomWidth, "1px")
                .addAttribute(R.attr.onlyDrawBorder, "false")
                .build());
        // Parallel arrays: names[i] is a field and values[i] its expected value. The three unset
        // corner radii take roundRadius (8), and the unset left and right shades take shadeWidth
        // (4). Px sizes come through as plain ints, for example 3px as 3.
        String[] names = {"mShape", "borderColor", "borderWidth", "roundRadius", "leftTopRadius", "rightTopRadius",
                "rightBottomRadius", "leftBottomRadius", "shadeWidth", "shadeLeftWidth", "shadeRightWidth", "shadeBottomWidth", "onlyDrawBorder"};
        Object[] values = {2, 0xffff0000, 3, 8, 2, 8, 8, 8, 4, 4, 4, 1, false};
        for (int i = 0; i < names.length; i++) {
            // The fields are declared on BaseImageView, so they are read by reflection from that
            // class.
            assertEquals(names[i], values[i], field(BaseImageView.class, view, names[i]));
        }
    }

    /** Job 28: PopMenus shows the holder's view in a popup at the anchor and hides it again. */
    @Test
    public void popMenusShowsAndHidesPopup() {
        TmpMainActivity activity = start(TmpMainActivity.class);
        TextView content = new TextView(activity);
        content.setText("菜单");
        PopMenus menus = new PopMenus();
        // The holder is an anonymous subclass that adds nothing, and a tab view of TmpMainActivity
        // serves as the anchor.
        menus.showPopWindow(new PopMenuViewHolder(activity, content) { }, activity.findViewById(R.id.tab_my_center), activity);
        // The popup is taken from the application shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertSame(content, popup.getContentView());
        menus.hidePopWindow();
        assertFalse(popup.isShowing());
    }

    /** Job 28: SdCardUtil gives the app's external files folder and the card's sizes from its blocks. */
    @Test
    public void sdCardUtilGivesFolderAndSizes() {
        File dir = SdCardUtil.getExternalFilesDir(RuntimeEnvironment.getApplication());
        assertTrue(dir.isDirectory());
        // The folder matches what Context.getExternalFilesDir(null) gives.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir);

        // The storage is set to mounted first, so that the card path and size calls see a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String card = SdCardUtil.getSDCardPath();
        // The card has 1000 total, 500 free and 400 available blocks of 4096 bytes. So the total
        // size is 1000*4096 and the available size 400*4096, while getFreeBytes on a path under
        // the card gives 396*4096, four blocks fewer than available.
        ShadowStatFs.registerStats(card, 1000, 500, 400);   // blocks of ShadowStatFs.BLOCK_SIZE (4096)
        assertEquals(1000L * 4096, SdCardUtil.getAllSize(card));
        assertEquals(400L * 4096, SdCardUtil.getAvailaleSize(card));
        assertEquals(396L * 4096, SdCardUtil.getFreeBytes(card + "Download"));
        assertEquals(1000L * 4096, SdCardUtil.getSDCardAllSize());
    }

    /** Job 28: AsyncCallback parses a reply into its class and reports a refused request. */
    @Test
    public void asyncCallbackParsesReplyAndReportsFailure() {
        // signIn provides the session that the shop-info request needs.
        signIn();
        AtomicReference<Object> got = new AtomicReference<>();
        AsyncCallback<ShopInfo> callback = new AsyncCallback<ShopInfo>(ShopInfo.class) {
            @Override
            public void onSuccess(ShopInfo result) {
                got.set(result);
            }

            @Override
            public void onError(MyException e) {
                got.set(e);
            }
        };
        HttpUtil.get(Api.getUrlShopInfo(), callback);
        await(() -> got.get() != null);
        // The reply is parsed into ShopInfo, and the server's shop data holds five products.
        assertEquals(5, ((ShopInfo) got.get()).getData().products.size());
        got.set(null);
        // An unknown call gets a Not Found reply, which reaches onError as a MyException carrying
        // that text.
        HttpUtil.get(Api.URL + "nosuchcall.do", callback);
        await(() -> got.get() != null);
        assertEquals("Not Found", ((MyException) got.get()).getErrMsg());
    }

    /** Job 28: PhoneNumberUtils shows a phone number masked, any other name as it is. */
    @Test
    public void phoneNumberUtilsMasksOnlyPhones() {
        TextView name = new TextView(RuntimeEnvironment.getApplication());
        // A number starting with 1 is shown as its first three digits, four stars and its last
        // four. One starting with 2 is shown as it is, and hidePhoneNumber2 returns a seven-digit
        // string unchanged.
        PhoneNumberUtils.setUserName("13800000001", name);
        assertEquals("138****0001", name.getText().toString());
        PhoneNumberUtils.setUserName("23800000001", name);
        assertEquals("23800000001", name.getText().toString());
        assertEquals("1380000", PhoneNumberUtils.hidePhoneNumber2("1380000"));
    }

    /** Job 28: Utils masks the 4th to 7th characters and draws 6-digit random numbers. */
    @Test
    public void utilsMasksPhoneAndDrawsSixDigits() {
        // An 11-character string gets its 4th to 7th characters starred, while a 6-character one
        // comes back unchanged.
        assertEquals("138****0001", Utils.getPhone("13800000001"));
        assertEquals("123456", Utils.getPhone("123456"));
        // Each of 200 draws must fall in 100000 to 999999, the range of six-digit numbers.
        for (int i = 0; i < 200; i++) {
            int r = Utils.getRandom();
            assertTrue(String.valueOf(r), r >= 100000 && r <= 999999);
        }
    }

    /**
     * Job 28: CustomBanner.setContainerActivity finds the banner views in an activity. No activity's own layout
     * includes include_banner; TmpMainActivity holds it as its home list's first row.
     */
    @Test
    public void customBannerFindsViewsInActivity() {
        signIn();
        TmpMainActivity activity = start(TmpMainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The test waits until the home list has its four rows; row 0 holds the banner views.
        await(() -> rows(list) == 4);
        View row = row(list, 0);
        // A banner built in code and given the activity finds its views in the activity's window,
        // so binding it fills row 0's views. Two empty entries parsed from JSON are enough to
        // count pages and dots.
        CustomBanner banner = new CustomBanner(activity);
        banner.setContainerActivity(activity);
        banner.bindBannerItem(Arrays.asList(GsonUtil.getGson().fromJson("[{}, {}]", BannerEntity[].class)));
        ViewGroup dots = row.findViewById(R.id.dot_container);
        assertEquals(2, dots.getChildCount());
        // There is one dot per entry: dot 0 is disabled and dot 1 enabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        // The pager in the row has one page per entry.
        assertEquals(2, ((ViewPagerCopy) row.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
    }
}
