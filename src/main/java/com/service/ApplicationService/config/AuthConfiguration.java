package com.service.ApplicationService.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

// ERP credentials, sent with HTTP Basic authentication on every ERP call
@Configuration
public class AuthConfiguration {

    /**
     * Neither property has a default, so the context fails to start unless both are set.
     */
    @Value("${api.username}")
    private String username;

    @Value("${api.password}")
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
