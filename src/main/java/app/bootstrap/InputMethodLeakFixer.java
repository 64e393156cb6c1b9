/*
 * Releases views of a given context that the system input method manager still holds in private
 * fields, by reading them through reflection and nulling the matching ones. Which fields are tried
 * depends on the SDK level and, on newer levels, on a brand check.
 */
package app.bootstrap;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

/**
 * @Description : InputMethodManager leak fixer
 */
public class InputMethodLeakFixer {

    /**
     * Only a field whose view's getContext() is this exact context instance is cleared, so views
     * owned by other contexts stay set.
     */
    public static void fixInputMethodLeak(@NonNull Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] arr;
        // Level 23 and below use different field names from later levels.
        if (Build.VERSION.SDK_INT <= 23) {
            arr = new String[]{"mCurRootView", "mLastSrvView"};
        } else {
            if (BrandChecker.isBrand("HUAWEI")) {
                arr = new String[]{"mServedView", "mNextServedView", "mLastSrvView"};
            } else {
                arr = new String[]{"mServedView", "mNextServedView"};
            }
        }

        for (String param : arr) {
            try {
                // getDeclaredField searches only the runtime class of imm, so a name missing on
                // this build throws and is handled below.
                Field f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == context) {
                        f.set(imm, null);
                    }
                }
            } catch (Throwable t) {
                // Each failure is printed and swallowed per field, so the loop still tries the
                // remaining names.
                t.printStackTrace();
            }
        }

    }

}
