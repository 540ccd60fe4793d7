package com.quasavio.ee.shared.account.domain.model
