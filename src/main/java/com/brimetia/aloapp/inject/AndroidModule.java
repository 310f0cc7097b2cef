package com.brimetia.aloapp.inject;

import android.content.Context;

import com.brimetia.aloapp.AppApplication;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The Android side of the graph: the application's Context, which the other modules and the
 * injected screens and services take.
 */
@Module(
        complete = false,
        library = true
)
public class AndroidModule {

    @Provides
    @Singleton
    Context provideContext() {
        return AppApplication.getInstance();
    }
}
