/*
 * At startup, and only in the DEV environment, this logs the framework version and any update
 * notice, then parses every registered Logic and SQL resource and stops startup if any of them
 * fails. checkAll runs once as the @PostConstruct hook and calls checkGrammar first with the logic
 * mapper, then with the SQL mapper. Each call returns its error count and appends one detail line
 * per failure to the shared static ERROR_ARRAY. If there are any errors, checkAll logs a banner,
 * the counts, a random quote and every collected detail, then throws; otherwise it logs a success
 * banner and a random tip.
 */
package com.af.v4.system.runtime.service;

import com.af.v4.system.common.core.enums.EnvType;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.core.utils.ApplicationUtils;
import com.af.v4.system.common.expression.core.Program;
import com.af.v4.system.common.liuli.utils.LiuLiUtil;
import com.af.v4.system.common.plugins.core.CommonTools;
import com.af.v4.system.common.resource.core.ResourceIndexer;
import com.af.v4.system.common.resource.mapper.AbstractResourceMapper;
import com.af.v4.system.common.resource.mapper.LogicMapper;
import com.af.v4.system.common.resource.mapper.SqlMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 资源检查服务 <br>
 * <p>
 * 在启动时进行资源检查
 */
@Service
public class ResCheckService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResCheckService.class);

    /**
     * 记录检查错误
     */
    private static final List<String> ERROR_ARRAY = new ArrayList<>();

    /**
     * Quotes for the failure report; one entry is picked by an index drawn from 0 to length - 1,
     * so adding or removing entries needs no other change.
     */
    private static final String[] sentence = new String[] {
            "软件开发往往是这样：最开始的90%代码占用了开始的90%的开发时间；剩下10%代码同样需要90%的开发时间。",
            "这不是一个bug，这只是一个未列出来的特性。",
            "作为一个程序员，郁闷的事情是，⾯对一个代码块，却不敢去修改。更糟糕的是，这个代码块还是⾃⼰写的。",
            "在系统测试阶段查找并修复 Bug，花费的时间和工作量是让开发者自己找 Bug 的三倍。在正式上线后查找并修复 Bug，花费的时间和工作量是系统测试阶段的十倍。因此一定要让开发者自己做单元测试。",
            "不要站着调试。站着会让你的耐心减半，而且你需要集中所有精力。",
            "测试可以发现bug的存在，但不能证明bug不存在。",
            "新系统的每个新用户都会发现一类新的Bug。",
            "修复损坏的程序的第一步就是让它不断失败。",
            "有两种方法能写出没有错误的程序；但只有第三种好用。",
            "代码写的越急，程序跑得越慢。",
            "在所有的程序错误中，80%是语法错误，剩下20%里，80%是简单的逻辑错误，再剩下4%里，80%是指针错误，只有余下的0.8%才是困难的问题。"};

    /**
     * Tips for the success path, picked the same way as the sentence quotes.
     */
    private static final String[] prompt = {
            "生产环境下关闭Hibernate的自动建表，这是一个基本常识，好在我们已经这么做了。",
            "如何优雅的写Logic？使用Logic for IDEA提示插件，获得更智能的开发体验。",
            "不用怀念V3，往前走，别回头。",
            "将Logic文件像Java一样按照不同模块不同作用存放，这样的项目层级结构会更清晰。",
            "当你写出了超过150行的复杂SQL，尝试离开位置，到外面透透气，回来再想想，有没有更好的解决办法呢。",
            "如果你需要实现的业务涉及到使用新的框架、技术或者依赖，请与研发组确认，不要自己尝试增加任何依赖。",
            "如何成为一名好的程序员？偷懒吧，「懒」是程序员应有的美德，学着用软件工程思想来减少自己的重复低效工作。",
            "后端接口超过10秒就必须优化了，对于大量数据处理的业务，尝试用MQ，异步或者任务调度框架。",
            "代码可以重构，但重构前一定要备份，一定要备份，一定要备份。"};

    /**
     * Both mappers are passed to checkGrammar, and the order of those calls decides the order of
     * entries in ERROR_ARRAY.
     */
    private final SqlMapper sqlMapper;
    private final LogicMapper logicMapper;
    private final ApplicationUtils applicationUtils;
    private final LiuLiUtil liuLiUtil;

    public ResCheckService(SqlMapper sqlMapper, LogicMapper logicMapper, ApplicationUtils applicationUtils, LiuLiUtil liuLiUtil) {
        this.sqlMapper = sqlMapper;
        this.logicMapper = logicMapper;
        this.applicationUtils = applicationUtils;
        this.liuLiUtil = liuLiUtil;
    }


    /**
     * 检查所有资源
     */
    @PostConstruct
    public void checkAll() {
        // Every environment other than DEV returns here before the version lookup, so no resource
        // is parsed and startup is never blocked by this check.
        EnvType envType = applicationUtils.getEnvType();
        if (EnvType.DEV != envType) {
            LOGGER.info("==================跳过资源检查==================");
            return;
        }

        // 请求流梨的服务，获取最新版本号
        String nowVersion = ResCheckService.class.getPackage().getImplementationVersion();
        // The version comes from the Implementation-Version entry in the jar manifest; it is null
        // when the class is loaded without one.
        LOGGER.info("SystemV4 版本：V" + nowVersion);
        // The result is read through its hasUpdate and msg keys; a warning is logged only when an
        // update is reported, and startup continues either way.
        JSONObject result = liuLiUtil.checkV4Version(nowVersion);
        if (result.getBoolean("hasUpdate")) {
            LOGGER.warn(result.getString("msg"));
        }

        LOGGER.info("==================开始资源强制检查==================");
        int grammarErrorLogicNums = 0;
        int grammarErrorSQLNums = 0;

        // The counts are kept apart so that the report names Logic and SQL failures separately;
        // both checks run in full even if the first one finds errors.
        grammarErrorLogicNums += this.checkGrammar(logicMapper);
        grammarErrorSQLNums += this.checkGrammar(sqlMapper);

        // For example, 2 Logic errors and 0 SQL errors give throwError = true and a msg that holds
        // only the Logic line with "共有2项错误".
        boolean throwError = false;
        String msg = "检查结果：";
        if (grammarErrorLogicNums > 0) {
            throwError = true;
            msg += "\n * >>>ERROR: Logic强制检查未通过，共有" + grammarErrorLogicNums + "项错误";
        }
        if (grammarErrorSQLNums > 0) {
            throwError = true;
            msg += "\n * >>>ERROR: SQL强制检查未通过，共有" + grammarErrorSQLNums + "项错误";
        }

        if (throwError) {
            String errorWelcome = "/***\n" +
                    " * _ooOoo_\n" +
                    " * o8888888o\n" +
                    " * 88\" . \"88\n" +
                    " * (| -_- |)\n" +
                    " *  O\\ = /O\n" +
                    " * ___/`---'\\____\n" +
                    " * .   ' \\\\| |// `.\n" +
                    " * / \\\\||| : |||// \\\n" +
                    " * / _||||| -:- |||||- \\\n" +
                    " * | | \\\\\\ - /// | |\n" +
                    " * | \\_| ''\\---/'' | |\n" +
                    " * \\ .-\\__ `-` ___/-. /\n" +
                    " * ___`. .' /--.--\\ `. . __\n" +
                    " * .\"\" '< `.___\\_<|>_/___.' >'\"\".\n" +
                    " * | | : `- \\`.;`\\ _ /`;.`/ - ` : | |\n" +
                    " * \\ \\ `-. \\_ __\\ /__ _/ .-` / /\n" +
                    " * ======`-.____`-.___\\_____/___.-`____.-'======\n" +
                    " * `=---='\n" +
                    " * .............................................\n" +
                    " * 佛曰：bug泛滥，我已瘫痪！\n";

            // The quote is appended to msg before msg goes into the banner, so it appears after
            // the counts in the single error log entry.
            msg += "\n * >>> 至理名言：" + sentence[CommonTools.getRandomNumber(0, sentence.length - 1)];
            errorWelcome += "\n * " + msg + "\n";
            LOGGER.error(errorWelcome);
            // ERROR_ARRAY holds the details from both checkGrammar calls, numbered from 1 in the
            // order they were added (Logic entries first).
            for (int i = 0; i < ERROR_ARRAY.size(); i++) {
                LOGGER.error(" * " + (i + 1) + ". " + ERROR_ARRAY.get(i));
            }
            LOGGER.error("==================资源强制检查完成==================\n");
            // There is a one-second pause after the report is logged and before the exception is
            // thrown. If the thread is interrupted, a RuntimeException is thrown instead of the
            // ServiceException, so startup is still stopped.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Throwing from a @PostConstruct method makes Spring fail the creation of this bean,
            // which stops the application context from starting.
            throw new ServiceException("语法检查未通过，程序已强制中止");
        } else {
            String successWelcome = "/***\n" +
                    " *                    _ooOoo_\n" +
                    " *                   o8888888o\n" +
                    " *                   88\" . \"88\n" +
                    " *                   (| -_- |)\n" +
                    " *                    O\\ = /O\n" +
                    " *                ____/`---'\\____\n" +
                    " *              .   ' \\\\| |// `.\n" +
                    " *               / \\\\||| : |||// \\\n" +
                    " *             / _||||| -:- |||||- \\\n" +
                    " *               | | \\\\\\ - /// | |\n" +
                    " *             | \\_| ''\\---/'' | |\n" +
                    " *              \\ .-\\__ `-` ___/-. /\n" +
                    " *           ___`. .' /--.--\\ `. . __\n" +
                    " *        .\"\" '< `.___\\_<|>_/___.' >'\"\".\n" +
                    " *       | | : `- \\`.;`\\ _ /`;.`/ - ` : | |\n" +
                    " *         \\ \\ `-. \\_ __\\ /__ _/ .-` / /\n" +
                    " * ======`-.____`-.___\\_____/___.-`____.-'======\n" +
                    " *                    `=---='\n" +
                    " *\n" +
                    " * .............................................\n" +
                    " *          佛祖保佑             永无BUG\n" +
                    " */";
            LOGGER.info(successWelcome);
            // Only the success path shows a tip; the failure path uses a sentence quote instead.
            LOGGER.info("小提示：" + prompt[CommonTools.getRandomNumber(0, prompt.length - 1)]);
        }

    }

    /**
     * 检查资源语法，返回错误数
     */
    private int checkGrammar(AbstractResourceMapper<? extends AbstractResourceMapper.CommonResource> mapper) {
        // The map is used only to iterate over its keys and to get its size; each resource object
        // is fetched again through mapper.getValue(key).
        Map<String, ?> resMap = mapper.getAllMap();
        // AtomicInteger is used because the lambda below cannot reassign local ints; i starts at 1
        // so the progress label reads like "(1/10)".
        AtomicInteger i = new AtomicInteger(1);
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger error = new AtomicInteger(0);

        // The size is read once and reused in every progress label and in the summary.
        int size = resMap.size();
        LOGGER.info("检查" + mapper.getResType() + "语法，共 " + size + " 个...");

        resMap.forEach((key, value) -> {
            String index = "(" + i + "/" + size + ")";
            AbstractResourceMapper.CommonResource commonResource = mapper.getValue(key);

            String alias = commonResource.getAlias();
            String path = commonResource.getPath();
            // A resource with no path is counted as an error with an "未配置" entry, and no source
            // lookup or parse is tried.
            if (path == null) {
                ERROR_ARRAY.add(mapper.getResType() + "[" + alias + "]未配置" + index);
                error.set(error.get() + 1);
            } else {
                try {
                    String source = ResourceIndexer.getString(mapper.getResType(), alias, path);
                    Program program = new Program(source);
                    // The inner catch handles parse failures as compile errors. Any
                    // RuntimeException from ResourceIndexer.getString or the Program constructor
                    // reaches the outer catch and is reported as a missing source file.
                    try {
                        program.parse();
                        success.addAndGet(1);
                    } catch (RuntimeException e) {
                        ERROR_ARRAY.add(alias + "[" + path + "]编译错误，" + e.getMessage());
                        error.addAndGet(1);
                    }
                } catch (RuntimeException e) {
                    ERROR_ARRAY.add("未找到" + mapper.getResType() + ":" + alias + "[" + path + "]的源文件");
                    error.addAndGet(1);
                }
            }
            // i is increased for every entry, whether it passed or failed, so the labels stay in
            // step with the iteration.
            i.addAndGet(1);
        });
        // For example, 10 resources with 1 failure give "共 10 个,正确 9 个,错误 1 个", and this is logged
        // at error level.
        String resultMsg = mapper.getResType() + "语法检查完成，共 " + size + " 个," + "正确 " + success.get() + " 个," + "错误 " + error.get() + " 个";
        if (error.get() > 0) {
            LOGGER.error(resultMsg);
        } else {
            LOGGER.info(resultMsg);
        }
        // Only the count is returned; the details stay in ERROR_ARRAY for checkAll to print.
        return error.get();
    }
}
