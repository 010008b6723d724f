/*
 * Hosts two tabs, a main content fragment and the account fragment, in one container and switches
 * between them from a radio group. A fresh launch creates both fragments but adds only the main
 * one. A recreated activity takes the fragments back from the fragment manager. showFragment hides
 * the current fragment and adds or shows the chosen one in a single transaction. onKeyUp needs two
 * back presses within two seconds to close the activity.
 */
package com.valtalio.terminal.ui.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtalio.terminal.R;
import com.valtalio.terminal.ui.activity.BaseActivity;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

public class TmpMainActivity extends BaseActivity {
    RadioGroup mRadiogroup;
    RadioButton shopRadio, devicesRadio;

    TmpMainFragment mainFragment;
    TmpCenterFragment myCenterFragment;
    /**
     * The fragment now visible; showFragment hides it before showing the next one.
     */
    private Fragment showFg = null;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows it.
     */
    private long firstTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmp_main);
        StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimaryDark);
        mRadiogroup = findViewById(R.id.main_radiogroup);
        mRadiogroup.setOnCheckedChangeListener(new RadioCheckListener());

        shopRadio = findViewById(R.id.tab_shop);
        devicesRadio = findViewById(R.id.tab_devices);

        // Fragments are created on first launch. After recreation the ones that were added come
        // back under their tags, and the one left visible is the one shown.
        if (savedInstanceState == null) {
            mainFragment = TmpMainFragment.newInstance();
            myCenterFragment = TmpCenterFragment.newInstance();

            showFragment(mainFragment, "TmpMainFragment");
        } else {
            mainFragment = (TmpMainFragment) getSupportFragmentManager().findFragmentByTag("TmpMainFragment");
            myCenterFragment = (TmpCenterFragment) getSupportFragmentManager().findFragmentByTag("TmpCenterFragment");
            // The account fragment is added only when its tab is first chosen, so it may not have
            // been saved; a new instance is then made, and showFragment adds it later.
            if (myCenterFragment == null) {
                myCenterFragment = TmpCenterFragment.newInstance();
            }
            // No transaction is committed here; the fragment manager restores the hidden and shown
            // states, and this only records which fragment to hide on the next tab change.
            showFg = myCenterFragment.isAdded() && !myCenterFragment.isHidden() ? myCenterFragment : mainFragment;
        }

    }


    public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each tab id maps to a fragment and the tag it is added under, the same tags onCreate
            // uses to find them again.
            switch (checkedId) {
                case R.id.tab_home_page: //首页
                    showFragment(mainFragment, "TmpMainFragment");
                    break;
                case R.id.tab_my_center: //我的
                    showFragment(myCenterFragment, "TmpCenterFragment");
                    break;
            }
        }

    }


    private void showFragment(Fragment showFg, String tag) {
        if (null == showFg) {
            return;
        }

        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Adds the fragment only when it is neither attached nor already stored under its tag, so
        // a tab is never added twice; otherwise it is only shown.
        if (!showFg.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            if (this.showFg != null) {
                fragmentTransaction.hide(this.showFg).add(R.id.id_content, showFg, tag);
            } else {
                fragmentTransaction.add(R.id.id_content, showFg, tag);
            }
        } else {
            if (this.showFg != null) {
                fragmentTransaction.hide(this.showFg).show(showFg);
            } else {
                fragmentTransaction.show(showFg);
            }
        }
        // Updated after the transaction is built, so hide() above acts on the fragment that was
        // visible before.
        this.showFg = showFg;
        if (!isFinishing()) {
            // Allows a commit after state has been saved; nothing is committed while the activity
            // is finishing.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a press at 10,000 ms shows the hint and stores 10,000; a press at 11,500 ms
            // is 1,500 ms later and finishes the activity, while one at 12,500 ms would show the
            // hint again.
            if (secondTime - firstTime > 2000) {
                ToastUtil.show(this, "再按一次退出程序");
                firstTime = secondTime;
                return true;
            } else {
                this.finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }


}
