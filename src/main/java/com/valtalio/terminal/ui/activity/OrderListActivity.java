/*
 * Shows the order list layout with no behavior of its own, extending AppCompatActivity directly
 * rather than BaseActivity.
 */
package com.valtalio.terminal.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valtalio.terminal.R;

public class OrderListActivity extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_order_list);
   }
}
