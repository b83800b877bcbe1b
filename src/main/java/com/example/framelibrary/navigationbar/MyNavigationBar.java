package com.example.framelibrary.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.srdlibrary.navigationbar.AbsNavigationBar;
import com.pelnolia.cheza.chargingpile.R;

/**
 * The app's title bar (layout_navigation_bar): back icon nav_left, title nav_title and a right
 * entry right_text that shows an icon or a text. Built with MyNavigationBar.Builder; the bar goes
 * in as the first child of the screen's root layout unless a parent is given.
 */
public class MyNavigationBar extends AbsNavigationBar<MyNavigationBar.Builder.MyNavigationParmas> {

    public MyNavigationBar(Builder.MyNavigationParmas parmas) {
        super(parmas);
    }

    @Override
    public int bindLayoutId() {
        return R.layout.layout_navigation_bar;
    }

    /**
     * Runs from the base constructor, before this class's fields exist, so it works only from the
     * params.
     */
    @Override
    public void applyView() {
        final Builder.MyNavigationParmas p = getParmas();
        setTitle(R.id.nav_title, p.title);

        // The bar was added at index 0 of the parent, so the first match of each id is the bar's.
        View left = p.parent.findViewById(R.id.nav_left);
        if (left != null) {
            if (p.leftDefault) {
                left.setVisibility(View.VISIBLE);
                setOnClickListener(R.id.nav_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (p.context instanceof Activity) {
                            ((Activity) p.context).finish();
                        }
                    }
                });
            } else {
                left.setVisibility(View.INVISIBLE);
            }
        }

        View right = p.parent.findViewById(R.id.right_text);
        if (right instanceof TextView) {
            TextView rightText = (TextView) right;
            boolean hasIcon = p.rightIcon != 0;
            boolean hasText = !TextUtils.isEmpty(p.rightText);
            if (hasIcon) {
                rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, p.rightIcon, 0);
            }
            if (hasText) {
                rightText.setText(p.rightText);
            }
            rightText.setVisibility(hasIcon || hasText ? View.VISIBLE : View.INVISIBLE);
            if (p.rightClick != null) {
                rightText.setOnClickListener(p.rightClick);
            }
        }
    }

    public static class Builder extends AbsNavigationBar.Builder {
        private MyNavigationParmas params;

        public Builder(Context context) {
            this(context, null);
        }

        /**
         * parent null puts the bar into the first child of the Activity's content view.
         */
        public Builder(Context context, ViewGroup parent) {
            super(context, parent);
            params = new MyNavigationParmas(context, parent);
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * Shows the back icon; tapping it finishes the Activity.
         */
        public Builder setLeftDefaloutIcon() {
            params.leftDefault = true;
            return this;
        }

        /**
         * Drawable or mipmap shown on right_text.
         */
        public Builder setRightIcon(int rightIcon) {
            params.rightIcon = rightIcon;
            return this;
        }

        public Builder setRightText(String rightText) {
            params.rightText = rightText;
            return this;
        }

        public Builder setRightClick(View.OnClickListener rightClick) {
            params.rightClick = rightClick;
            return this;
        }

        @Override
        public MyNavigationBar build() {
            return new MyNavigationBar(params);
        }

        public static class MyNavigationParmas extends AbsNavigationParmas {
            public String title;
            public boolean leftDefault = false;
            public int rightIcon = 0;
            public String rightText;
            public View.OnClickListener rightClick;

            public MyNavigationParmas(Context context, ViewGroup parent) {
                super(context, parent);
            }
        }
    }
}
