package com.example.srdlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog around one content view, built with CommentDialog.Builder. Child views are reached by id
 * through setOnClickListener.
 */
public class CommentDialog extends Dialog {
    private View contentView;

    private CommentDialog(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    /**
     * Sets the click listener of the child view with this id; an id not in the content is
     * ignored.
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = contentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static class Builder {
        private Context context;
        private View view;
        private boolean fromBottom = false;
        private boolean fullWidth = false;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Content inflated from a layout.
         */
        public Builder setView(int layoutId) {
            this.view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        /**
         * Content already inflated by the caller.
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * true puts the dialog at the bottom of the screen instead of the centre.
         */
        public Builder fromBottom(boolean fromBottom) {
            this.fromBottom = fromBottom;
            return this;
        }

        /**
         * The dialog spans the screen's width.
         */
        public Builder fullWidth() {
            this.fullWidth = true;
            return this;
        }

        /**
         * Whether the back key and a tap outside close the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        private CommentDialog create() {
            if (view == null) {
                throw new IllegalStateException("CommentDialog needs a view: call setView first");
            }
            CommentDialog dialog = new CommentDialog(context, view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // A plain white window has no frame padding, so the content can reach the edges.
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = fromBottom ? Gravity.BOTTOM : Gravity.CENTER;
                params.width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            return dialog;
        }

        /**
         * Creates the dialog, shows it and returns it.
         */
        public CommentDialog show() {
            CommentDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
