/*
 * Holds one shared, optional notification ringtone for code to set and read.
 */
package com.quasavio.ee

import android.media.Ringtone

object Assets {
  var notificationSound: Ringtone? = null
}
