package com.example.ingenicopcl;

public final class R {
    private R() {}
}
