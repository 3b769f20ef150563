/*
 * Integration test that runs the built jar as a separate process against a local version service
 * that reports the jar's own version, and expects a clean start with no warnings.
 */
package com.af.v4.system.runtime.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Starts the packaged jar, whose manifest carries the version, against the version service.
 */
class PackagedJarIT {

    @Test
    void knownLatestVersionStartsWithoutNotice() throws Exception {
        Path jar;
        try (Stream<Path> files = Files.list(Path.of("target"))) {
            // Takes the first jar listed in target; Files.list defines no order if several jars
            // exist.
            jar = files.filter(p -> p.toString().endsWith(".jar")).findFirst().orElseThrow();
        }
        String version;
        try (JarFile file = new JarFile(jar.toFile())) {
            version = file.getManifest().getMainAttributes().getValue("Implementation-Version");
        }
        try (VersionStub stub = new VersionStub(version)) {
            Process app = new ProcessBuilder(VersionStub.JAVA, "-jar", jar.toString(), stub.url)
                    .redirectErrorStream(true).start();
            // Reads all output before waitFor so a full pipe cannot stall the child; stderr is
            // merged into it.
            String output = new String(app.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertThat(app.waitFor()).isZero();
            // With no resources configured, the Logic check counts zero.
            assertThat(output).contains("SystemV4 版本：V" + version, "Logic语法检查完成，共 0 个,正确 0 个,错误 0 个")
                    .doesNotContain("WARN");
        }
    }
}
