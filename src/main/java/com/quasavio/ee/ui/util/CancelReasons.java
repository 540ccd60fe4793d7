/*
 * Supplies the fixed set of six cancel reasons, each pairing an id from 1 to 6 with an icon
 * drawable and a name string.
 */
package com.quasavio.ee.ui.util;

import com.quasavio.ee.R;
import com.quasavio.ee.models.CancelReason;

import java.util.Arrays;
import java.util.List;

public class CancelReasons {

    public static List<CancelReason> asList() {
        // Arrays.asList gives a fixed-size list backed by a new array on each call, so callers
        // cannot add or remove reasons.
        return Arrays.asList(
                new CancelReason(1, R.drawable.xx_wrongadre, com.quasavio.ee.core_ui.R.string.cancel_task_reason_1),
                new CancelReason(2, R.drawable.xx_toolong, com.quasavio.ee.core_ui.R.string.cancel_task_reason_2),
                new CancelReason(3, R.drawable.xx_pricesucks, com.quasavio.ee.core_ui.R.string.cancel_task_reason_3),
                new CancelReason(4, R.drawable.xx_carsucks, com.quasavio.ee.core_ui.R.string.cancel_task_reason_4),
                new CancelReason(5, R.drawable.xx_gotanother, com.quasavio.ee.core_ui.R.string.cancel_task_reason_5),
                new CancelReason(6, R.drawable.xx_misorder, com.quasavio.ee.core_ui.R.string.cancel_task_reason_6)
        );
    }

}
