/*
 * Hosts four tab fragments inside R.id.id_content and switches between them by hide and show, so
 * each keeps its state once added. showFg tracks the visible fragment; showFragment adds a
 * fragment under its tag the first time and only shows it afterwards. On start the activity asks
 * the server for a newer version and offers an update dialog. MainFragment can switch to the
 * devices tab with a filter through toDevicesPage, and Back must be pressed twice within 2 seconds
 * to finish.
 */
package com.valtalio.terminal.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.VersionInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.dialog.DialogUtils;
import com.valtalio.terminal.ui.fragment.DevicesFragment;
import com.valtalio.terminal.ui.fragment.MainFragment;
import com.valtalio.terminal.ui.fragment.MyCenterFragment;
import com.valtalio.terminal.ui.fragment.ShopFragment;
import com.valtalio.terminal.util.DeviceUtil;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

public class MainActivity extends BaseActivity implements MainFragment.OnInteraction {
   RadioGroup mRadiogroup;
   RadioButton shopRadio;
   RadioButton devicesRadio;

   MainFragment mainFragment;
   DevicesFragment devicesFragment;
   ShopFragment shopFragment;
   MyCenterFragment myCenterFragment;

   /**
    * The visible fragment; null until the first showFragment, which is why each branch checks it
    * before hiding.
    */
   private Fragment showFg = null;
   /**
    * Time of the last Back press that showed the exit hint; starting at 0 makes the first press
    * always show it.
    */
   private long firstTime = 0;

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimaryDark);

      mRadiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
      mRadiogroup.setOnCheckedChangeListener(new RadioCheckListener());
      shopRadio = (RadioButton) findViewById(R.id.tab_shop);
      devicesRadio = (RadioButton) findViewById(R.id.tab_devices);

      // On a first start all four tabs are created but only the home tab is added; each of the
      // others is added when its radio button is first checked.
      if (savedInstanceState == null) {
         mainFragment = MainFragment.newInstance();
         devicesFragment = DevicesFragment.newInstance();
         myCenterFragment = MyCenterFragment.newInstance();
         shopFragment = ShopFragment.newInstance();
         showFragment(mainFragment, "TmpMainFragment");
      } else {
         // Recreated: the tabs that were added come back under their tags, and the one left
         // visible is the one shown; a tab never opened is made new.
         FragmentManager fragmentManager = getSupportFragmentManager();
         mainFragment = (MainFragment) fragmentManager.findFragmentByTag("TmpMainFragment");
         devicesFragment = (DevicesFragment) fragmentManager.findFragmentByTag("DevicesFragment");
         shopFragment = (ShopFragment) fragmentManager.findFragmentByTag("ShopFragment");
         myCenterFragment = (MyCenterFragment) fragmentManager.findFragmentByTag("TmpCenterFragment");
         if (devicesFragment == null) devicesFragment = DevicesFragment.newInstance();
         if (shopFragment == null) shopFragment = ShopFragment.newInstance();
         if (myCenterFragment == null) myCenterFragment = MyCenterFragment.newInstance();
         for (Fragment fragment : new Fragment[] {mainFragment, devicesFragment, shopFragment, myCenterFragment}) {
            if (fragment.isAdded() && !fragment.isHidden()) showFg = fragment;
         }
      }

      checkVersion();
   }

   @Override public void toDevicesPage(String tag, String value) {
      Bundle arguments = new Bundle();
      arguments.putString(DevicesFragment.ARGS_TAG, tag);
      arguments.putString(DevicesFragment.ARGS_VALUE, value);
      // The filter travels as arguments, so a devices tab added later reads it on creation; an
      // already added tab is told to reload through filterLoadDevices. Checking the radio button
      // fires the listener, which shows the tab.
      devicesFragment.setArguments(arguments);
      devicesRadio.setChecked(true);
      if (devicesFragment.isAdded()) {
         devicesFragment.filterLoadDevices();
      }
   }

   private void showFragment(Fragment fragment, String name) {
      if (fragment == null) return;

      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // Checks the tag as well as isAdded, so a fragment the manager already holds under this name
      // is shown rather than added a second time.
      boolean isAddFragment = !fragment.isAdded()
         && fragmentManager.findFragmentByTag(name) == null;
      if (isAddFragment) {
         // If fragment not added and tag not existed, first hide `showFg`, then add fragment.
         if (showFg != null) {
            transaction.hide(showFg).add(R.id.id_content, fragment, name);
         } else {
            transaction.add(R.id.id_content, fragment, name);
         }
      } else {
         // Fragment already added or the same tag's fragment already exists
         if (showFg != null) {
            transaction.hide(showFg).show(fragment);
         } else {
            transaction.show(fragment);
         }
      }
      // Set before the commit, so showFg names the new fragment even when the transaction is
      // skipped because the activity is finishing.
      showFg = fragment;

      // Commit transactions.
      if (!isFinishing()) {
         // commitAllowingStateLoss lets a tab switch after onSaveInstanceState go through instead
         // of throwing, though that change is then not saved.
         transaction.commitAllowingStateLoss();
      }
   }

   public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
         // These tags must match the ones used to find the fragments again when onCreate restores
         // them.
         switch (checkedId) {
            case R.id.tab_home_page:
               showFragment(mainFragment, "TmpMainFragment");
               break;
            case R.id.tab_devices:
               showFragment(devicesFragment, "DevicesFragment");
               break;
            case R.id.tab_shop:
               showFragment(shopFragment, "ShopFragment");
               break;
            case R.id.tab_my_center:
               showFragment(myCenterFragment, "TmpCenterFragment");
               break;
         }
      }
   }

   void checkVersion() {
      HttpUtil.get(Api.getUrlCheckVersion(), new HandlerCallback<VersionInfo>(VersionInfo.class) {
         @Override
         public void onSuccess(final VersionInfo resInfo) {
            if (resInfo != null && resInfo.getData() != null) {
               // The dialog appears only when newVersion is "1" and the installed version code is
               // lower than the server's, e.g. 12 against 13; 13 against 13 shows nothing.
               if ("1".equals(resInfo.getData().newVersion)) {
                  if (DeviceUtil.getVersionCode() < resInfo.getData().versionCode) {
                     DialogUtils.showUpdateInfoDialog(false, MainActivity.this,
                        resInfo.getData().downloadUrl, resInfo.getData().tips,
                        resInfo.getData().versionName);
                  }
               }
            }
         }

         @Override
         public void onError(MyException error) {
         }
      });
   }

   @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         long secondTime = System.currentTimeMillis();

         // Trace: a press at 5000 ms with firstTime 0 has a gap over 2000, so it shows the hint,
         // stores 5000 and consumes the event; a press at 6500 has a gap of 1500, so it finishes
         // and falls through to super.
         if (secondTime - firstTime > 2000) {
            ToastUtil.show(MainActivity.this, "再按一次退出程序");
            firstTime = secondTime;
            return true;
         } else {
            finish();
         }
      }
      return super.onKeyUp(keyCode, event);
   }
}
