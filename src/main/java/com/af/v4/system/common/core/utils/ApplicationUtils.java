/*
 * Spring component exposing the configured environment kind, read once from system.env-type and
 * converted by constant name, such as DEV.
 */
package com.af.v4.system.common.core.utils;

import com.af.v4.system.common.core.enums.EnvType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 应用工具
 */
@Component
public class ApplicationUtils {

    @Value("${system.env-type}")
    private EnvType envType;

    public EnvType getEnvType() {
        return envType;
    }
}
