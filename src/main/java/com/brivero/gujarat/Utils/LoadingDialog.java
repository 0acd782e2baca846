/*
 * A non-cancelable dialog that shows the loading layout on a transparent window background, so
 * only the layout's own content is visible.
 */
package com.brivero.gujarat.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.brivero.gujarat.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    public void init() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.loading_layout, null));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
    }
}
