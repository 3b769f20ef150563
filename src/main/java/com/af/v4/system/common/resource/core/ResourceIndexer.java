/*
 * Reads a resource file from the classpath as UTF-8 text; resType and alias serve only to label
 * the failure message.
 */
package com.af.v4.system.common.resource.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * 资源索引
 */
public class ResourceIndexer {

    /**
     * 从类路径读取资源的源文件内容(UTF-8)
     */
    public static String getString(String resType, String alias, String path) {
        try (InputStream in = new ClassPathResource(path).getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file also ends up here, wrapped as unchecked, for example
            // "Logic[missing]读取失败：check/missing.logic".
            throw new UncheckedIOException(resType + "[" + alias + "]读取失败：" + path, e);
        }
    }
}
