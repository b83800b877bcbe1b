/*
 * Builds a navigation bar from a layout that a subclass supplies, and inserts it above the page
 * content. The constructor does all the setup: it takes the params, inflates the subclass's
 * layout, makes that view the first child of the parent, and then calls applyView. After that, the
 * setter methods find child views by id inside the inflated bar. If no parent is given, the first
 * child of the Activity's content frame is used, so the context must be an Activity in that case.
 */
package com.example.srdlibrary.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbsNavigationBar<P extends AbsNavigationBar.Builder.AbsNavigationParmas> implements INavigationBar {
    private P parmas;
    private View navigationView;

    /**
     * The superclass constructor calls bindLayoutId and applyView, so they run before the
     * subclass's own constructor body and field initializers.
     */
    public AbsNavigationBar(P parmas) {
        this.parmas = parmas;
        creatAndBindView();
    }

    public P getParmas() {
        return parmas;
    }

    //设置文本
    public void setTitle(int viewId, String text) {
        TextView textView = findViewById(viewId);
        // An unknown id, or null or empty text, leaves the view as it was.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }
    //设置图片
    public void setImageIcon(int iconId, int resId) {
        View view = findViewById(iconId);
        view.setBackgroundResource(resId);

    }

    //设置点击事件
    public void setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = findViewById(viewId);
        view.setOnClickListener(onClickListener);

    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast. A
     * mismatched type fails with ClassCastException at the assignment.
     */
    private <T extends View> T findViewById(int viewId) {
        return navigationView.findViewById(viewId);
    }


    //调用接口中的方法，创建view
    private void creatAndBindView() {
        // The fallback parent is the first child of android.R.id.content, found by casting
        // parmas.context to Activity. It is stored back into parmas, so later code sees the parent
        // that was actually used.
        if (parmas.parent==null){
            ViewGroup group = (ViewGroup) ((Activity) parmas.context).findViewById(android.R.id.content);
            parmas.parent = (ViewGroup) group.getChildAt(0);
        }
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view. The addView below then places it at index 0, ahead of the existing children.
        navigationView = LayoutInflater.from(parmas.context).inflate(bindLayoutId(), parmas.parent, false);
        parmas.parent.addView(navigationView,0);
        applyView();
    }
    public static abstract class Builder {
        AbsNavigationParmas P;

        public Builder(Context context, ViewGroup parent) {
            P = new AbsNavigationParmas(context, parent);
        }

        public abstract AbsNavigationBar build();

        public static class AbsNavigationParmas {
            //上下文
            public Context context;
            //父控件
            public ViewGroup parent;

            public AbsNavigationParmas(Context context, ViewGroup parent){
                this.context=context;
                this.parent=parent;
            }

        }
    }
}
