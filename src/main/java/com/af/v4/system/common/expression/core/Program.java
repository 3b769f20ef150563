/*
 * Checks source text for structure only: brackets ()[]{} must close in nesting order and quoted
 * strings must end, or parse throws a RuntimeException naming the line. Bracket characters inside
 * strings are ignored.
 */
package com.af.v4.system.common.expression.core;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 程序 <br>
 * <p>
 * 替身：真正的Logic编译器不在本项目中。这里只检查结构：括号 ()[]{} 按顺序闭合，
 * 字符串字面量('…' 或 "…"，\ 转义)闭合；不符合时抛出 RuntimeException，消息说明错误及所在行。
 */
public class Program {

    private static final String OPEN = "([{";
    private static final String CLOSE = ")]}";

    private final String source;

    public Program(String source) {
        this.source = source;
    }

    public void parse() {
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '"' || c == '\'') {
                // The start index is kept for the error line; after the inner loop, the outer i++
                // steps past the closing quote.
                int start = i++;
                while (i < source.length() && source.charAt(i) != c) {
                    i += source.charAt(i) == '\\' ? 2 : 1;
                }
                if (i >= source.length()) {
                    throw error("字符串未闭合", start);
                }
            } else if (OPEN.indexOf(c) >= 0) {
                open.push(i);
            } else if (CLOSE.indexOf(c) >= 0) {
                // Kinds match by position: in "(]", '(' is OPEN index 0 and ']' is CLOSE index 1,
                // so it fails.
                if (open.isEmpty() || OPEN.indexOf(source.charAt(open.peek())) != CLOSE.indexOf(c)) {
                    throw error("'" + c + "' 不匹配", i);
                }
                open.pop();
            }
        }
        if (!open.isEmpty()) {
            // Reports the innermost unclosed opener, which is the stack top.
            throw error("'" + source.charAt(open.peek()) + "' 未闭合", open.peek());
        }
    }

    private RuntimeException error(String message, int index) {
        long line = source.substring(0, index).chars().filter(c -> c == '\n').count() + 1;
        return new RuntimeException("第 " + line + " 行：" + message);
    }
}
