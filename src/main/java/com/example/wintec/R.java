package com.example.wintec;

public final class R {
    private R() {}
}
