/*
 * Static access point to the two API clients, taken from IntelliJ's ServiceManager, with get()
 * returning the v1 client.
 */
package io.midemex.idea.plugin.service;

import com.intellij.openapi.components.ServiceManager;

public final class ApiService {

    private ApiService() {
    }

    public static AbstractApiService get() {
        return v1();
    }

    public static ApiV1Service v1() {
        return ServiceManager.getService(ApiV1Service.class);
    }

    public static ApiMeService me() {
        return ServiceManager.getService(ApiMeService.class);
    }
}
