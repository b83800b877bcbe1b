/*
 * Hooks that AbsNavigationBar calls while it is being built: first the layout to inflate, then the
 * view setup.
 */
package com.example.srdlibrary.navigationbar;

public interface INavigationBar {
    //绑定布局
    int bindLayoutId();
    //给View添加一些效果
    void applyView();
}
