/*
 * Boots the Spring application and scans all of com.af.v4.system, so components outside the
 * runtime package, such as the mappers, are registered.
 */
package com.af.v4.system.runtime;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 */
@SpringBootApplication(scanBasePackages = "com.af.v4.system")
public class SystemRuntimeApplication {

    public static void main(String[] args) {
        SpringApplication.run(SystemRuntimeApplication.class, args);
    }
}
