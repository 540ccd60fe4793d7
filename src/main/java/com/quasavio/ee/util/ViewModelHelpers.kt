/*
 * Builds ViewModelProvider factories from constructor lambdas that take zero to three arguments.
 * The versions that take arguments return a function; calling it binds the arguments and gives a
 * new factory. create ignores the requested class and casts the lambda's result, so ask a factory
 * only for the type its lambda builds.
 */
package com.quasavio.ee.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

fun <T : ViewModel> noArgsViewModelFactory(
    constructor: () -> T,
): ViewModelProvider.NewInstanceFactory =
    object : ViewModelProvider.NewInstanceFactory() {

        // Because of erasure, a wrong requested class fails with ClassCastException where the
        // caller uses the result, not here.
        @Suppress("UNCHECKED_CAST")
        override fun <V : ViewModel> create(modelClass: Class<V>): V {
            return constructor() as V
        }
    }

/**
 * Example: singleArgViewModelFactory(::ItemVm)(id) gives a factory that captures id and runs
 * ItemVm(id) each time create is called.
 */
fun <T : ViewModel, A : Any> singleArgViewModelFactory(
    constructor: (A) -> T,
): (A) -> ViewModelProvider.NewInstanceFactory =
    { arg: A ->
        object : ViewModelProvider.NewInstanceFactory() {

            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                return constructor(arg) as V
            }
        }
    }

fun <T : ViewModel, A : Any, B : Any> twoArgsViewModelFactory(
    constructor: (A, B) -> T,
): (A, B) -> ViewModelProvider.NewInstanceFactory =
    { arg1: A, arg2: B ->
        object : ViewModelProvider.NewInstanceFactory() {

            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(
                modelClass: Class<V>,
            ): V {
                return constructor(arg1, arg2) as V
            }
        }
    }

fun <T : ViewModel, A : Any, B : Any, C : Any> threeArgsViewModelFactory(
    constructor: (A, B, C) -> T,
): (A, B, C) -> ViewModelProvider.NewInstanceFactory =
    { arg1: A, arg2: B, arg3: C ->
        object : ViewModelProvider.NewInstanceFactory() {

            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                return constructor(arg1, arg2, arg3) as V
            }
        }
    }
