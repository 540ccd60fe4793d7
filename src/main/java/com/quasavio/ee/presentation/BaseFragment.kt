/*
 * Gives subclasses the app-wide service provider, the host MainActivity and that activity's
 * navigation controller, both of which are null when the host is not a MainActivity. After the
 * view is created it listens on the parent fragment manager for each key in fragmentResultKeys,
 * tied to the view lifecycle, and passes matching results to onFragmentResult.
 */
package com.quasavio.ee.presentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.quasavio.ee.App
import com.quasavio.ee.business.ServiceProvider
import com.quasavio.ee.core_ui.fragments.OsBackPressHandler
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.presentation.activity.openDrawer

abstract class BaseFragment : Fragment(), OsBackPressHandler {

    protected val serviceProvider: ServiceProvider
        get() = App.serviceProvider

    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    val navController: NavigationController?
        get() = mainActivity?.navController

    protected open val fragmentResultKeys: List<String> = emptyList()

    fun openDrawer() {
        mainActivity?.openDrawer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentResultKeys.forEach { key ->
            parentFragmentManager.setFragmentResultListener(key, viewLifecycleOwner) { requestKey, bundle ->
                if (fragmentResultKeys.contains(requestKey)) {
                    onFragmentResult(requestKey, bundle)
                }
            }
        }
    }

    /**
     * Returns false by default, so back presses go unhandled unless a subclass overrides it.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    protected open fun onFragmentResult(key: String, result: Bundle) { }
}
