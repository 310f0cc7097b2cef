package com.brimetia.aloapp;

public final class BuildConfig {
}
