/*
 * Reports whether the default locale lays text out right to left, by asking TextUtils for that
 * locale's layout direction.
 */
package com.quamelio.android.chat;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LiveChat
{
    /** True when the app's locale is written right to left. */
    public static boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
