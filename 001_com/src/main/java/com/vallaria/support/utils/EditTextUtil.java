/*
 * Checks an EditText's current text against an optional regular expression.
 */
package com.vallaria.support.utils;

import android.text.TextUtils;
import android.widget.EditText;

public class EditTextUtil {
    /**
     * 验证 EditText的正则表达式
     *
     * @param editText 指定 EditText
     * @param regex    正则表达式
     * @return
     */
    public static boolean validEditText(EditText editText, String regex) {
        if (editText == null || editText.getText() == null || TextUtils.isEmpty(editText.getText().toString())) {
            return false;
        }
        if (!TextUtils.isEmpty(regex)) {
            // String.matches needs the whole text to match, so "abc" passes "[a-z]+" but "abc1"
            // fails.
            return editText.getText().toString().matches(regex);
        } else {
            // Any non-empty text passes when no pattern is given.
            return true;
        }
    }
}
