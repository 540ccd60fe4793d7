/*
 * Wraps the fragment's comment-widget click handler as a no-argument function that forwards each
 * call.
 */
package com.quasavio.ee.presentation.home

private class CommentWidgetClickAction(
    private val fragment: HomeFragment,
) : () -> Unit {

    override fun invoke() {
        fragment.onCommentWidgetClicked()
    }
}
