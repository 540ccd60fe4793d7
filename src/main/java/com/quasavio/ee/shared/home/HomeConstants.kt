/*
 * Declares empty nested Text, Image and Icon objects as constant namespaces.
 */
package com.quasavio.ee.shared.home

object HomeConstants {
    object Text

    object Image

    object Icon
}
