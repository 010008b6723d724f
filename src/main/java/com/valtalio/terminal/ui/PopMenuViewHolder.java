/*
 * Base for popup menu contents: it holds the view that PopMenus shows and the context it was built
 * with.
 */
package com.valtalio.terminal.ui;

import android.content.Context;
import android.view.View;

public abstract class PopMenuViewHolder {
    //外部用来设置点击事件的子View
    protected View view;
    //popWindow上下文
    protected Context context;


    public PopMenuViewHolder(Context context, View view) {
        this.view = view;
        this.context = context;

    }

}
