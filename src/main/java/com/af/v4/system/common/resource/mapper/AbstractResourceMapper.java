/*
 * Binds a list of resources under a configuration key once, at construction, and indexes them by
 * alias in registration order. Subclasses fix the key, the element type and the resource-type
 * label.
 */
package com.af.v4.system.common.resource.mapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;

/**
 * 资源映射，从配置中读取已注册的资源
 */
public abstract class AbstractResourceMapper<T extends AbstractResourceMapper.CommonResource> {

    private final Map<String, T> map = new LinkedHashMap<>();

    protected AbstractResourceMapper(Environment environment, String key, Class<T> type) {
        // An absent key binds nothing and gives an empty map. A repeated alias keeps its first
        // position but holds the later resource.
        Binder.get(environment).bind(key, Bindable.listOf(type)).orElse(List.of())
                .forEach(resource -> map.put(resource.getAlias(), resource));
    }

    /**
     * 资源类型
     */
    public abstract String getResType();

    /**
     * 全部资源，别名到资源，按注册顺序
     */
    public Map<String, T> getAllMap() {
        // Returns the internal map itself, not a copy.
        return map;
    }

    public T getValue(String alias) {
        // Returns null for an unknown alias.
        return map.get(alias);
    }

    /**
     * 通用资源：别名和路径
     */
    public static class CommonResource {

        /**
         * Binder fills these through the setters as a JavaBean; path stays null when only alias is
         * configured.
         */
        private String alias;
        private String path;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
