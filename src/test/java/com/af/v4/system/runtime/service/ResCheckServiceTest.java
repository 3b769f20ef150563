/*
 * Starts the whole application in-process with command-line properties and checks the logged
 * outcome of the start-up version lookup and the resource checks in the development setting, plus
 * the path that skips both under PROD.
 */
package com.af.v4.system.runtime.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.runtime.SystemRuntimeApplication;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.NestedExceptionUtils;

/**
 * Captures stdout and stderr so each test can search the log text through CapturedOutput.
 */
@ExtendWith(OutputCaptureExtension.class)
class ResCheckServiceTest {

    @Test
    void devStartWithGoodResourcesPassesAndWarnsOfNewerRelease(CapturedOutput output) throws Exception {
        try (VersionStub stub = new VersionStub("1.0")) {
            // stub.url is already a full --system.liuli-url argument; the context is closed at
            // once because only start-up logging matters.
            SpringApplication.run(SystemRuntimeApplication.class, stub.url,
                    "--resource.logic[0].alias=good", "--resource.logic[0].path=check/good.logic",
                    "--resource.sql[0].alias=good", "--resource.sql[0].path=check/good.sql").close();
        }
        // Started from the classes folder the version is unknown, which the version service counts as older.
        assertThat(output).contains("SystemV4 版本：Vnull").containsPattern("WARN .*发现新版本 V1.0");
        // Comparing indexOf positions proves the Logic summary is logged before the SQL one, and
        // isPositive also rules out -1 for a missing line.
        assertThat(output.toString().indexOf("Logic语法检查完成，共 1 个,正确 1 个,错误 0 个"))
                .isPositive().isLessThan(output.toString().indexOf("SQL语法检查完成，共 1 个,正确 1 个,错误 0 个"));
        assertThat(output).contains("佛祖保佑", "小提示：");
    }

    @Test
    void devStartWithBrokenResourcesListsEachAndAborts(CapturedOutput output) throws Exception {
        try (VersionStub stub = new VersionStub("1.0")) {
            assertThatThrownBy(() -> SpringApplication.run(SystemRuntimeApplication.class, stub.url,
                    "--resource.logic[0].alias=none",
                    "--resource.logic[1].alias=missing", "--resource.logic[1].path=check/missing.logic",
                    "--resource.logic[2].alias=bad", "--resource.logic[2].path=check/bad.logic",
                    "--resource.sql[0].alias=good", "--resource.sql[0].path=check/good.sql"))
                    .satisfies(e -> assertThat(NestedExceptionUtils.getMostSpecificCause(e))
                            .isInstanceOf(ServiceException.class).hasMessage("语法检查未通过，程序已强制中止"));
        }
        // All three errors are listed and numbered, while the good SQL resource is still checked
        // and counted.
        assertThat(output).contains("Logic语法检查完成，共 3 个,正确 0 个,错误 3 个",
                "SQL语法检查完成，共 1 个,正确 1 个,错误 0 个", "Logic强制检查未通过，共有3项错误",
                " * 1. Logic[none]未配置(1/3)",
                " * 2. 未找到Logic:missing[check/missing.logic]的源文件",
                " * 3. bad[check/bad.logic]编译错误，第 2 行：'(' 未闭合");
        // The passing SQL resource produces no failure block.
        assertThat(output).doesNotContain("SQL强制检查未通过");
    }

    /**
     * A PROD start must neither check resources nor contact the version service, even when an
     * alias lacks a path.
     */
    @Test
    void otherEnvironmentSkipsCheckAndVersionLookup(CapturedOutput output) throws Exception {
        // Nothing listens at the version service address, so asking it would fail the start.
        SpringApplication.run(SystemRuntimeApplication.class, "--system.env-type=PROD",
                "--system.liuli-url=http://localhost:" + VersionStub.freePort() + "/version",
                "--resource.logic[0].alias=none").close();
        // The missing version banner shows the lookup never ran.
        assertThat(output).contains("跳过资源检查").doesNotContain("SystemV4 版本", "开始资源强制检查");
    }
}
