/*
 * Acts as a lazy provider of GetNeedSocketEventsFlow: invoking it performs a fresh Koin get
 * against the component's scope.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.GetNeedSocketEventsFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectGetNeedSocketEventsFlow(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<GetNeedSocketEventsFlow> {
    /**
     * The scope is chosen on every call, so a KoinScopeComponent's scope property is read at
     * invoke time; non-scoped components always use rootScope.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<GetNeedSocketEventsFlow>(qualifier, parameters)
}
