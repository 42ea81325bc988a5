package com.ixdalio.rx.activity
