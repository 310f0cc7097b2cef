/*
 * Supplies GreetService and UserSettingService as singletons, each created by Retrofit from its
 * interface. The Retrofit instance itself has to come from another module, which complete = false
 * allows.
 */
package com.brimetia.aloapp.inject;

import com.brimetia.aloapp.data.greet.service.GreetService;
import com.brimetia.aloapp.data.user.service.UserSettingService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@Module(
        complete = false,
        library = true
)
public class ServiceModule {
    @Provides
    @Singleton
    GreetService provideGreetService(Retrofit retrofit) {
        // The returned proxy sends its calls through this Retrofit instance's base URL and
        // converters.
        return retrofit.create(GreetService.class);
    }

    @Provides
    @Singleton
    UserSettingService provideUserSettingService(Retrofit retrofit) {
        return retrofit.create(UserSettingService.class);
    }
}
