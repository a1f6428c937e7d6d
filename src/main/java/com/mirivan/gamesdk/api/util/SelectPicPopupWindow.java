/*
 * The popup is focusable and has a background drawable, so the back key and a touch outside close
 * it. Cancel closes it directly, but camera and gallery only call the caller's listener, which
 * must call dismiss itself. Layout and ids are found by name through MResource.
 */
package com.mirivan.gamesdk.api.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The avatar picker: camera, gallery or cancel, at the bottom of the screen. The two choices go to
 * the caller's listener, which tells them apart by id (fh_camer_btn, fh_photo_btn). It wraps a
 * PopupWindow rather than extending it, because the class path's hidden
 * showAtLocation(IBinder, ...) makes a subclass's call ambiguous.
 */
public class SelectPicPopupWindow {
    private PopupWindow mPopupWindow;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        View menuView = LayoutInflater.from(context).inflate(
                MResource.getIdByName(context, "layout", "fh_select_pic_layout"), null);
        menuView.findViewById(MResource.getIdByName(context, "id", "fh_camer_btn")).setOnClickListener(itemsOnClick);
        menuView.findViewById(MResource.getIdByName(context, "id", "fh_photo_btn")).setOnClickListener(itemsOnClick);
        menuView.findViewById(MResource.getIdByName(context, "id", "fh_cancel_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
