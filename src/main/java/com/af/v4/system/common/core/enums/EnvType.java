/*
 * Environment kinds; Spring binds system.env-type to one by its constant name.
 */
package com.af.v4.system.common.core.enums;

/**
 * 环境类型
 */
public enum EnvType {
    DEV,
    PROD
}
