package com.midero.homeschool.view
