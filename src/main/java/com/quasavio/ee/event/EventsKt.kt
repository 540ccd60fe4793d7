package com.quasavio.ee.event
