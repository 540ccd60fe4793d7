package com.quasavio.ee.util

/**
 * Network state source handed to the legacy services. App provides an instance with no members
 * of its own; no caller reads anything from it yet.
 */
interface NetStateProvider
