package com.sytetor.ms_amap;

public final class R {
    private R() {
    }
}
